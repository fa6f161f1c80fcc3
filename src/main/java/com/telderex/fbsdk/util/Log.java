/*
 * Tags every message with FbSdk and passes it to android.util.Log at debug, info or error level;
 * one error variant also logs a throwable.
 */
package com.telderex.fbsdk.util;

public class Log {
    private static final String TAG = "FbSdk";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable e) {
        android.util.Log.e(TAG, message, e);
    }
}
