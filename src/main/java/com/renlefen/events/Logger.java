/*
 * Sends SDK diagnostics to the Android log: each overload formats or joins its text and ends in
 * the priority/tag/string variant, which prints only while EventsSdk reports debug enabled.
 */
package com.renlefen.events;

import android.util.Log;

class Logger {
    private static final String TAG = "EventsSdk";

    public static void log(String tag, String string) {
        log(Log.DEBUG, tag, string);
    }

    public static void log(String tag, String format, Object... args) {
        String string = String.format(format, args);
        log(Log.DEBUG, tag, string);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    public static void log(int priority, String tag, String format, Object... args) {
        String string = String.format(format, args);
        log(priority, tag, string);
    }

    public static void log(int priority, String tag, String string) {
        if(EventsSdk.isDebugEnabled()) {
            // The caller's tag goes into the message text, so every line shares the one fixed log
            // tag.
            Log.println(priority, TAG, tag + ":" + string);
        }
    }
}
