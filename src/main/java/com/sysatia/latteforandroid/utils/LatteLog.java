package com.sysatia.latteforandroid.utils;

import android.util.Log;

public class LatteLog {

    /**
     * Logging is on by default and stays on until setDebuggable(false) is called.
     */
    private static boolean debuggable = true;
    /**
     * The same prefix is used as the tag for every log level, which makes the messages easy to
     * filter.
     */
    private static String TAG = "LATTE_LOG: ";

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        LatteLog.debuggable = debuggable;
    }

    /**
     * Muestra un mensaje en un registro del tipo info.
     *
     * @param message nuevo mensaje a mostrar
     */
    public static void infoMessage(String message) {
        // Every method checks the flag, so turning it off silences all output from this class.
        if (LatteLog.isDebuggable())
            Log.i(TAG, message);
    }

    /**
     * Muestra un mensaje en un registro del tipo error.
     *
     * @param error nuevo mensaje a mostrar
     */
    public static void errorMessage(String error) {
        if (LatteLog.isDebuggable())
            Log.e(TAG, error);
    }

    /**
     * Muestra un mensaje en un registro del tipo warning.
     *
     * @param warning nuevo mensaje a mostrar
     */
    public static void warningMessage(String warning) {
        if (LatteLog.isDebuggable())
            Log.w(TAG, warning);
    }

}
