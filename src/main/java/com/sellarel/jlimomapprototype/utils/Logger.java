/*
 * Writes info-level log lines under the JLimo tag unless a tag is given. String.valueOf turns a
 * null message into the text "null".
 */
package com.sellarel.jlimomapprototype.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "JLimo";

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        print(TAG, msg);
    }
}
