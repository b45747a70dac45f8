/*
 * Static entry point: init starts BootController with the given context, and the factory methods
 * build the Jinghai native-ad and sid-provider implementations.
 */
package com.renlefen.ads;

import android.content.Context;
import android.content.Intent;

import com.jinghai.won.BootController;

public class AdPlatform {

    public static void setEnvironment(String env) {

    }


	public static void init(final Context appContext, final String configJson) {
	   BootController.init(appContext);
	}

    public static void onPackageAddReceived(Context context, Intent intent) {

    }

	/**
	 * Each call returns a new instance; AdUtils.getAd is what reuses one ad per sid.
	 */
	public static DuNativeAd createNativeAd(Context context, int sid) {
		return new JinghaiDuNativeAd(context, sid);
	}

	public static DuNativeAd createNativeAd(Context context, int sid, int cacheSize) {
		return new JinghaiDuNativeAd(context, sid, cacheSize);
	}

	public static AdSidsProvider getAdSidsProvider(Context context) {
		return new JinghaiAdSidsProvider(context);
	}

}
