/*
 * Builds a JSON event for a recommended app's show or click, carrying the action, package, sid and
 * entry, and sends it under the mobula_recmd key through StatsReportHelper. Both public methods
 * feed one private builder and differ only in the action string.
 */
package com.duapps.report;

import android.content.Context;

import com.duapps.utils.StatsReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show and click reports of a recommended app on the Mobula channel.
 */
public class MobulaReport {
    private static final String KEY = "mobula_recmd";

    public static void reportShow(Context context, String pkg, int sid, String entry) {
        report(context, "show", pkg, sid, entry);
    }

    public static void reportClick(Context context, String pkg, int sid, String entry) {
        report(context, "click", pkg, sid, entry);
    }

    private static void report(Context context, String action, String pkg, int sid, String entry) {
        // A JSONException is only printed, so the event is dropped and the caller never sees a
        // failure.
        try {
            JSONObject value = new JSONObject().put("action", action).put("pkg", pkg).put("sid", sid).put("entry", entry);
            StatsReportHelper.getInstance(context).reportEvent(KEY, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
