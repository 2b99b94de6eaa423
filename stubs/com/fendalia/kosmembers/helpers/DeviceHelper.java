// Stand-in for the unavailable com.fendalia.kosmembers helper library: only the two calls that
// the app makes, built from android.os.Build.
package com.fendalia.kosmembers.helpers;

import android.os.Build;

public class DeviceHelper {
    /**
     * For example "14 (SDK 34)".
     */
    public static String androidVersion() {
        return Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Manufacturer and model, for example "Google Pixel 7".
     */
    public static String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
