/*
 * Wrapper that sends every message to Android's debug log level under the given tag.
 */
package com.zenvono.pay.util;

import android.util.Log;

/**
 * 日志
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
