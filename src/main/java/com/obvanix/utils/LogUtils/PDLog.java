/*
 * Writes to android.util.Log under the fixed PDSDK tag at debug, info and error levels; the error
 * overloads also take a bare code or an exception.
 */
package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class PDLog {
    private static final String TAG = "PDSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(int code) {
        // The code follows a fixed label in the message.
        Log.e(TAG, "错误码：" + code);
    }

    public static void e(Exception e) {
        // The exception's text becomes the message and the exception itself goes along too, so
        // logcat also prints its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
