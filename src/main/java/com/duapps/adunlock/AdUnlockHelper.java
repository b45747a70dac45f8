package com.duapps.adunlock;

import android.content.Context;

import com.duapps.resultcard.EntranceType;

public class AdUnlockHelper {
    private static final String PREFS_FILE = "ad_unlock";
    private static final String KEY_SHOW = "ad_unlock_show_";

    /**
     * Whether the ad-unlock entry may show on the page: its switch in the preferences, or
     * defaultValue when none is stored.
     */
    public static boolean canAdUnlockShow(Context context, EntranceType type, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                .getBoolean(KEY_SHOW + type.getKey(), defaultValue);
    }
}
