/*
 * Passes warnings straight to android.util.Log; DEBUG is fixed at false as a compile-time
 * constant.
 */
package com.renlefen.screensaver.utils;

import android.util.Log;

public class LogHelper {
    public static final boolean DEBUG = false;

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
