/*
 * Thin wrappers that send debug and info messages to the Android log.
 */
package com.elvefen.operation;

import android.util.Log;

public class OpLog {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
