/*
 * Static holder for resources and locale facts. init caches the Resources object, reads the
 * language code from a string resource and probes the default locale's decimal separator. The
 * getters return those cached values.
 */
package com.cyveria.game;

import android.content.res.Resources;

import com.cyveria.rollajoint.R;

public class Strings {
	private static Resources resources;
	private static String language;
	private static boolean isEnglish;
	private static boolean usesCommaDecimal;

	/**
	 * Must run before getString() or any getter is used.
	 */
	public static void init() {
		resources = AppContext.getContext().getResources();
		// getString reads the resources field, so resources must be set on the line before.
		language = getString(R.string.sys_app_lang);
		isEnglish = language.equals("en");
		// Formats 1.1 in the default locale and checks character index 1. For example, "1,1" means
		// a comma decimal separator.
		String formatted = String.format("%.1f", Float.valueOf(1.1f));
		usesCommaDecimal = (formatted.charAt(1) == ',');
	}

	public static String getLanguage() {
		return language;
	}

	public static boolean isEnglishLocale() {
		return isEnglish;
	}

	public static boolean getUsesCommaDecimal() {
		return usesCommaDecimal;
	}

	public static String getString(int id) {
		// toString() drops any styling spans from the resource text.
		return resources.getText(id).toString();
	}
}
