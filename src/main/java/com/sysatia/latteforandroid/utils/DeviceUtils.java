/*
 * Reads the Android ID from secure settings, prints it to standard output, then returns it.
 */
package com.sysatia.latteforandroid.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    public static String getDeviceID(Context context) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        System.out.println("Device ID: " + deviceID);
        return deviceID;
    }
}
