/*
 * Sends show and click events for a recommended app under the pasta_recmd key, with the page key
 * added to each event. Both public methods feed one private builder, and the context comes from
 * DuSceneLibrary rather than from the caller.
 */
package com.duapps.report;

import com.duapps.scene.DuSceneLibrary;
import com.duapps.utils.StatsReportHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show and click reports of a recommended app on the Pasta channel, with the page it shows on.
 */
public class PastaReport {
    private static final String KEY = "pasta_recmd";

    public static void reportShow(String pkg, int sid, String pageKey, String entry) {
        report("show", pkg, sid, pageKey, entry);
    }

    public static void reportClick(String pkg, int sid, String pageKey, String entry) {
        report("click", pkg, sid, pageKey, entry);
    }

    private static void report(String action, String pkg, int sid, String pageKey, String entry) {
        try {
            JSONObject value = new JSONObject().put("action", action).put("pkg", pkg).put("sid", sid)
                    .put("page", pageKey).put("entry", entry);
            // DuSceneLibrary.init must have run first for getAppContext to be set, although
            // StatsReportHelper.getInstance returns its single instance whatever context it gets.
            StatsReportHelper.getInstance(DuSceneLibrary.getAppContext()).reportEvent(KEY, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
