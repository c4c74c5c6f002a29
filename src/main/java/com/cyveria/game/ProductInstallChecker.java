/*
 * Reports whether a product code, such as the one an advert campaign stores, names an installed
 * app. The codes "n", "b", "r" and "wf" each map to one package, checked through
 * DeviceInfo.getPackageVersion, where -1 means not installed. A null code, or any other code
 * including a different case, gives false.
 */
package com.cyveria.game;

import android.content.Context;

class ProductInstallChecker {
    public static boolean isProductInstalled(Context context, String product) {
        boolean isInstalled = true;
        if (product == null) {
            isInstalled = false;
        }
        else if (product.equals("n")) {
            if (DeviceInfo.getPackageVersion(context, "com.cyveria.nosecandy") == -1) {
                isInstalled = false;
            }
        }
        else if (product.equals("b")) {
            if (DeviceInfo.getPackageVersion(context, "com.cyveria.smokeabowl") == -1) {
                isInstalled = false;
            }
        }
        else if (product.equals("r")) {
            if (DeviceInfo.getPackageVersion(context, "com.cyveria.rollajoint") == -1) {
                isInstalled = false;
            }
        }
        else if (product.equals("wf")) {
            if (DeviceInfo.getPackageVersion(context, "com.code4mobile.android.weedfarmer") == -1) {
                isInstalled = false;
            }
        }
        else {
            isInstalled = false;
        }
        return isInstalled;
    }
}
