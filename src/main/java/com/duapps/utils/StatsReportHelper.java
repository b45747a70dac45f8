/*
 * Logs each report at debug level, then hands it to EventsSdk.logEvent under its key.
 */
package com.duapps.utils;

import android.content.Context;

import com.renlefen.events.EventsSdk;

import org.json.JSONObject;

/**
 * Sends the library's reports as events through the events SDK.
 */
public class StatsReportHelper {
    private static final StatsReportHelper sInstance = new StatsReportHelper();

    /**
     * The context is ignored; every caller shares the one instance created when the class loads.
     */
    public static StatsReportHelper getInstance(Context context) {
        return sInstance;
    }

    public void reportEvent(String key, JSONObject value) {
        LogHelper.d("StatsReportHelper", key + " " + value);
        EventsSdk.logEvent(key, value);
    }
}
