package com.quaroto.memoryusageplus.util;

import android.util.Log;

/**
 * Logs at error level through android.util.Log.
 */
public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
