package com.duapps.scene;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Set-up of the result-page library: an app calls init once, from its Application.
 */
public class DuSceneLibrary {
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(sAppContext));
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
