/*
 * Forwards info messages with their tag to Android's Log.i.
 */
package com.zenlavik.util;

import android.util.Log;

/**
 * The camera SDK's log.
 */
public final class FNLog {
    private FNLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
