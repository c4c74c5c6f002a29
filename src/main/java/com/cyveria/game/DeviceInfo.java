/*
 * Gathers version and device strings from the package manager and android.os.Build for reports.
 * Failures become fixed values instead of exceptions: "?" for a failed version-name lookup, -1 for
 * a missing package, and an empty string or false while AppContext has no context. The version
 * code feeds getCodeSuffix and the version name leads getDeviceSummary.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App version and device details for reports. The forms without a Context use
 * AppContext.getContext() and give a neutral value while it is null.
 */
class DeviceInfo {

    public static int getVersionCode(Context context) {
        // Reuses getPackageVersion with the app's own package name.
        return getPackageVersion(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any exception from the lookup yields "?".
            return "?";
        }
    }

    /**
     * Put in front of the version name: "d" for a debuggable build, else nothing.
     */
    public static String getBuildTag() {
        return isDebug() ? "d" : "";
    }

    /**
     * Appended to every error code: "v" and the version code.
     */
    public static String getCodeSuffix() {
        Context context = AppContext.getContext();
        // Example: version code 57 gives "v57"; without a context it is empty, so error codes can
        // still be built.
        return (context != null) ? "v" + getVersionCode(context) : "";
    }

    /**
     * The version name, then the device summary.
     */
    public static String getDeviceSummary(Context context) {
        // The version name and the summary are joined by one space.
        return getVersionName(context) + " " + getDeviceSummary();
    }

    // e.g. "Google Pixel 7, Android 14 (34)"
    public static String getDeviceSummary() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static String describe(Context context) {
        return getDeviceSummary(context);
    }

    // key=value lines
    public static String getDeviceInfo() {
        // One field per line as key=value, separated by \n with no trailing newline.
        return "man=" + Build.MANUFACTURER + "\nmod=" + Build.MODEL + "\ndev=" + Build.DEVICE
                + "\nprod=" + Build.PRODUCT + "\nrel=" + Build.VERSION.RELEASE
                + "\nsdk=" + Build.VERSION.SDK_INT + "\nbuild=" + Build.DISPLAY;
    }

    public static String getAppName() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        // loadLabel gives the manifest label, or falls back to the package name when there is
        // none.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isDebug() {
        Context context = AppContext.getContext();
        // FLAG_DEBUGGABLE reflects android:debuggable in the manifest; without a context the
        // answer is false.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The version code of an installed package, or -1 when it is not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data, only the basic info that holds versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
