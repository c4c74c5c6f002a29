/*
 * Keeps the unlock code in a volatile static field. It is read once from a private
 * SharedPreferences file and written back on each set. Values are checked with isValidCode both on
 * load and on set, and anything invalid is held and saved as null.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference store for the unlock code.
 * Only codes that pass isValidCode (non-null, at most 32 chars,
 * matching KX[[A-Z][0-9]\-]+) are kept.
 */
public class UnlockCodeStore
{
    private static volatile String unlockCode;
    private static boolean loaded;

    public static void loadOnce()
    {
        if(!loaded)
        {
            Context context = AppContext.getContext();
            loadFromPrefs(context);
            loaded = true;
        }
    }

    public static String getUnlockCode()
    {
        return unlockCode;
    }

    public static void setUnlockCode(String code)
    {
        String s = code;
        // An invalid code replaces any stored one with null, so the stored code is cleared.
        if(!isValidCode(s))
        {
            s = null;
        }
        unlockCode = s;
        Context context = AppContext.getContext();
        saveToPrefs(context);
    }

    public static boolean isValidCode(String s)
    {
        boolean flag = false;
        if(s != null)
        {
            int i = s.length();
            // Codes longer than 32 characters fail before the pattern is tried.
            if(i <= 32)
            {
                // The class is a union of A-Z, 0-9 and the hyphen, and matches needs the whole
                // string. So KX-12AB passes, while kx12 and KX alone fail.
                String s1 = "KX[[A-Z][0-9]\\-]+";
                boolean globMatch = s.matches(s1);
                if(globMatch)
                {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private static void loadFromPrefs(Context context)
    {
        String s = "specialcode_unlock_prefs";
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedpreferences = context.getSharedPreferences(s, 0);
        String s2 = "mUnlockCode";
        String s3 = sharedpreferences.getString(s2, null);
        String s4 = s3;
        boolean flag = isValidCode(s3);
        if(!flag)
        {
            s4 = null;
        }
        unlockCode = s4;
    }

    private static void saveToPrefs(Context context)
    {
        SharedPreferences sharedpreferences = context.getSharedPreferences("specialcode_unlock_prefs", 0);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        String s = unlockCode;
        // Putting null removes the key, so a cleared code reads back as null.
        editor.putString("mUnlockCode", s);
        // commit writes synchronously, and its result is not checked.
        editor.commit();
    }
}
