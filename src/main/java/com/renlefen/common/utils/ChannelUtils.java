/*
 * Reads the JinghaiChannel string from the app's own manifest metadata, returning null if the
 * package, the metadata or the key is missing.
 */
package com.renlefen.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {

	public static String getChannel(Context context) {
		ApplicationInfo appInfo = null;
		try {
			// GET_META_DATA is needed for metaData to be filled in.
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return appInfo != null && appInfo.metaData != null
				? appInfo.metaData.getString("JinghaiChannel") : null;

	}


}
