/*
 * Keeps charging settings in a private SharedPreferences file behind a lazily created singleton;
 * the time the cleanup animation was last shown is the one value stored here.
 */
package com.renlefen.screensaver;

import android.content.Context;
import android.content.SharedPreferences;

public class ChargingConfigs {
    private static final String PREFS_FILE = "charging_configs";
    private static final String KEY_ANIM_LAST_SHOW_TIME = "anim_last_show_time";
    private static volatile ChargingConfigs sInstance;
    private final SharedPreferences mPrefs;

    /**
     * Double-checked locking on the volatile field creates a single instance, built from the
     * application context rather than the caller's context.
     */
    public static ChargingConfigs getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChargingConfigs.class) {
                if (sInstance == null) {
                    sInstance = new ChargingConfigs(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ChargingConfigs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Time of the last cleanup animation, 0 when there was none.
     */
    public long getAnimLastShowTime() {
        return mPrefs.getLong(KEY_ANIM_LAST_SHOW_TIME, 0);
    }

    public void setAnimLastShowTime() {
        // Stores the current wall-clock time in milliseconds; apply writes the value to disk
        // asynchronously.
        mPrefs.edit().putLong(KEY_ANIM_LAST_SHOW_TIME, System.currentTimeMillis()).apply();
    }
}
