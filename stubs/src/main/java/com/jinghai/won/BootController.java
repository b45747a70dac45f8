package com.jinghai.won;

import android.content.Context;

/**
 * Stand-in for the Jinghai ad SDK's boot controller (the SDK is served by no registry). It only
 * records the application context, which JDn needs before it loads an ad.
 */
public class BootController {

    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
