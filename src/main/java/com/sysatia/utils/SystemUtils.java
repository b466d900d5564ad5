/*
 * Static helpers for vibration, one-time flags and the app's version info. Each first-time check
 * reads a boolean from SecurePrefManager under its own key with a default of true, and writes
 * false when it read true. Each returns true on its first call for a key and false after that. The
 * version getters read the package's own PackageInfo and return 0 or an empty string if the
 * package is not found.
 */
package com.sysatia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import com.dalnonor.secureprefmanager.SecurePrefManager;

public class SystemUtils {

    public static void vibrate(Context context, long duration) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, passed straight to Vibrator.vibrate(long).
        v.vibrate(duration);
    }

    public static boolean isFirstTime(Context context) {
        // On a fresh install the key is absent, so the default true is returned and false is
        // stored; the next call reads false and writes nothing.
        boolean bool = SecurePrefManager.with(context).get("firstTime").defaultValue(true).go();
        if (bool) {
            SecurePrefManager.with(context).set("firstTime").value(false).go();
        }
        return bool;
    }

    public static boolean isSolitaireChallengeFirstTime(Context context) {
        boolean bool = SecurePrefManager.with(context).get("firstTimeForSolitaire").defaultValue(true).go();
        if (bool) {
            SecurePrefManager.with(context).set("firstTimeForSolitaire").value(false).go();
        }
        return bool;
    }

    public static boolean isSearchUserChallengeFirstTime(Context context) {
        boolean bool = SecurePrefManager.with(context).get("firstTimeForSearchUser").defaultValue(true).go();
        if (bool) {
            SecurePrefManager.with(context).set("firstTimeForSearchUser").value(false).go();
        }
        return bool;
    }

    public static boolean isFacebookChallengeFirstTime(Context context) {
        boolean bool = SecurePrefManager.with(context).get("firstTimeForFacebookChallenge").defaultValue(true).go();
        if (bool) {
            SecurePrefManager.with(context).set("firstTimeForFacebookChallenge").value(false).go();
        }
        return bool;
    }

    public static boolean isRandomChallengeFirstTime(Context context) {
        boolean bool = SecurePrefManager.with(context).get("firstTimeForRandomChallenge").defaultValue(true).go();
        if (bool) {
            SecurePrefManager.with(context).set("firstTimeForRandomChallenge").value(false).go();
        }
        return bool;
    }

    public static int getVersionCodeApp(Context context) {
        // Stays 0 if the package lookup throws, so 0 is also the failure value.
        int vCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vCode;
    }

    public static String getVersionNameApp(Context context) {
        // Stays empty if the package lookup throws.
        String vName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vName;
    }

}
