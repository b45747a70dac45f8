/*
 * Static helpers for the result page: launching an app or the wireless settings, estimating an
 * expandable time from battery level, screen brightness and a random factor, counting running
 * processes, storing per-package click details in the "new_result_page" preferences file, and
 * opening a store page with a URL-encoded referrer. jumpToInstall builds its link through
 * getPlayUrl and getEncodedReferrer and falls back to startBrowser, which opens only market-style
 * URLs. The battery fields and the random factor are static state shared by every caller in the
 * process.
 */
package com.duapps.resultcard.ui;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.duapps.scene.DuSceneLibrary;
import com.duapps.utils.LogHelper;
import com.duapps.utils.PackageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class NewResPageUtils {

	/**
	 * Last battery level and scale read, both starting at 0; kept between calls, so a missing
	 * battery broadcast reuses the previous values.
	 */
	private static int mBatteryLevel = 0;

	private static int mBatteryScale = 0;

	private static final String PREFS_FILE = "new_result_page";

	/**
	 * Base value that getExpandableTime scales by the three factors.
	 */
	private static final int TOTAL_EXPANDABLE_TIME = 16620;

	/**
	 * Each click key is this prefix followed by the package name, so every package has its own
	 * entry.
	 */
	private static final String MAIN_RECMD_CLICK_TIMESTAMP = "click_timestamp_";

	private static final String MAIN_RECMD_CLICK_ENTRY = "click_entry_";

	private static final String MAIN_RECMD_CLICK_GUIDE_SID = "click_guide_sid_";

	/**
	 * The key is this text followed directly by the package name.
	 */
	private static final String MAIN_RECMD_CLICK_SOURCE = "click_source";

	/**
	 * Picked once when the class loads: 85 plus 0 to 14, so 85 to 99, the same for every call in
	 * the process.
	 */
	private static float mRandomValue = 85 + new Random().nextInt(15);


	/**
	 * Starts the package's launcher activity. Any failure, including a package with no launcher
	 * activity, is silently ignored. NEW_TASK allows starting from a non-activity context.
	 */
	protected static void startApplication(Context context, String pkg) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			// Adding CLEAR_TASK to NEW_TASK starts the app in a freshly cleared task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	protected static void openNet(Context ctx) {
		Intent intent;
		// Above API 10 the generic wireless settings action is used; older versions name the
		// settings activity explicitly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Checking first avoids an ActivityNotFoundException when nothing handles the intent; in
		// that case the intent is only logged.
		if (isActivityAvailable(ctx, intent)) {
			ctx.startActivity(intent);
		} else {
			LogHelper.d("DuScene", intent.toString() + " unavailable");
		}
	}

	protected static boolean isActivityAvailable(Context ctx, Intent intent) {
		List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	public static double getExpandableTime(ContentResolver cr) {
		// Example: random value 90, battery at 55% giving 0.65, brightness 200 giving 78% and so
		// 0.95: 16620 × 0.9 × 0.65 × 0.95 ≈ 9236.6.
		return (double) TOTAL_EXPANDABLE_TIME * ((mRandomValue / 100) * getBatteryLevel() * getBrightness(cr));
	}

	private static float getBatteryLevel() {
		// A null receiver returns the current sticky battery broadcast without registering
		// anything.
		Intent battery = DuSceneLibrary.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			mBatteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			mBatteryScale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		}
		int percent = 0;
		// A scale of 0 leaves percent at 0, which maps to the lowest factor 0.15.
		if (mBatteryScale != 0) {
			percent = mBatteryLevel * 100 / mBatteryScale;
		}
		float result;
		// Ten-point bands map to 0.15 through 0.95 in steps of 0.1, and above 90 to 1.0; for
		// example level 55 of scale 100 gives 55 and 0.65.
		if (percent <= 10) {
			result = 0.15f;
		} else if (percent <= 20) {
			result = 0.25f;
		} else if (percent <= 30) {
			result = 0.35f;
		} else if (percent <= 40) {
			result = 0.45f;
		} else if (percent <= 50) {
			result = 0.55f;
		} else if (percent <= 60) {
			result = 0.65f;
		} else if (percent <= 70) {
			result = 0.75f;
		} else if (percent <= 80) {
			result = 0.85f;
		} else if (percent <= 90) {
			result = 0.95f;
		} else {
			result = 1.0f;
		}
		return result;
	}

	private static float getBrightness(ContentResolver cr) {
		float result;
		// The setting ranges 0 to 255 and reads as 0 when missing; for example 128 gives 50
		// percent and a factor of 0.85.
		int curBrightnessValue = Settings.System.getInt(
				cr, Settings.System.SCREEN_BRIGHTNESS, 0);
		int percent = curBrightnessValue * 100 / 255;
		if (percent <= 20) {
			result = 0.75f;
		} else if (percent <= 40) {
			result = 0.8f;
		} else if (percent <= 60) {
			result = 0.85f;
		} else if (percent <= 80) {
			result = 0.95f;
		} else {
			result = 1.0f;
		}
		return result;
	}

	protected static int getRandomNum(int min, int max) {
		Random random = new Random();
		// Example for min 2, max 10: nextInt(10) gives 0 to 9, modulo 9 gives 0 to 8, plus 2 gives
		// 2 to 10. max must be positive for nextInt.
		return (random.nextInt(max) % (max - min + 1) + min);
	}

	protected static int getCountOfBackgroundApps(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
		// A null process list is replaced by a random count from 2 to 10.
		return info != null ? info.size() : getRandomNum(2, 10);
	}


	/**
	 * 设置主推点击时间
	 */
	public static void setMainRecmdClickTime(Context context, String key, long clickTime) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// apply writes the value asynchronously; the getter with the same key returns 0 until one
		// is stored.
		preferences.edit().putLong(MAIN_RECMD_CLICK_TIMESTAMP + key, clickTime).apply();
	}

	/**
	 * 获取主推点击时间，没有则返回0
	 */
	public static long getMainRecmdClickTime(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return preferences.getLong(MAIN_RECMD_CLICK_TIMESTAMP + key, 0);
	}

	/**
	 * 设置主推点击入口
	 */
	public static void setMainRecmdClickEntry(Context context, String pkg, String entry) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		preferences.edit().putString(MAIN_RECMD_CLICK_ENTRY + pkg, entry).apply();
	}

	/**
	 * 获取主推点击入口
	 */
	public static String getMainRecmdClickEntry(Context context, String pkg) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// An empty string is returned when no entry was stored for the package.
		return preferences.getString(MAIN_RECMD_CLICK_ENTRY + pkg, "");
	}

	/**
	 * 设置主推引导样式id
	 */
	public static void setMainRecmdClickGuideSid(Context context, String pkg, int sid) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		preferences.edit().putInt(MAIN_RECMD_CLICK_GUIDE_SID + pkg, sid).apply();
	}

	/**
	 * 获取主推引导样式id
	 */
	public static int getMainRecmdClickGuideSid(Context context, String pkg) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return preferences.getInt(MAIN_RECMD_CLICK_GUIDE_SID + pkg, 0);
	}

	/**
	 * 设置主推点击源
	 */
	public static void setRecomdClickSource(Context context, String pkg, String sourceId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		preferences.edit().putString(MAIN_RECMD_CLICK_SOURCE + pkg, sourceId).apply();
	}

	/**
	 * 获取主推点击源
	 */
	public static String getRecomdClickSource(Context context, String pkg) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return preferences.getString(MAIN_RECMD_CLICK_SOURCE + pkg, "");
	}

	public static String getEncodedReferrer(Context context, String sourceMedia, String bdct) {
		String sourcePackage = context.getPackageName();
		// pid and utm_source both carry this app's package name.
		String pid = sourcePackage;
		String encodedReferrer;
		try {
			// The whole query is encoded once so it fits as a single referrer value; medium
			// "duscene" and bdct "a" give
			// utm_source%3D<package>%26utm_medium%3Dduscene%26pid%3D<package>%26bdct%3Da.
			encodedReferrer = URLEncoder.encode(
					String.format("utm_source=%s&utm_medium=%s&pid=%s&bdct=%s",
							sourcePackage, sourceMedia, pid, bdct), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogHelper.e("getEncodedReferrer: ", "UnsupportedEncodingException: ", e);
			// UTF-8 is a charset every Java platform must support; this branch hand-encodes only
			// the = and & separators.
			encodedReferrer = "utm_source%3D" + sourcePackage + "%26utm_medium%3D" + sourceMedia + "%26pid%3D" + pid + "%26bdct%3D" + bdct;
		}
		return encodedReferrer;
	}

	public static String getPlayUrl(Context context, String pkg, String sourceMedia, String bdct) {
		String referrer = getEncodedReferrer(context, sourceMedia, bdct);
		return String.format("https://play.google.com/store/apps/details?id=%s&referrer=%s",
				pkg, referrer);
	}

	public static void jumpToInstall(Context context, String pkg, String sourceMedia, String bdct) {
		String url = getPlayUrl(context, pkg, sourceMedia, bdct);
		LogHelper.d("jumpToInstall", "Google Market Url: " + url);

		// The Play Store app is targeted when installed; failing to start it, or its absence,
		// falls back to startBrowser.
		if (PackageUtils.isPkgInstalled(context, "com.android.vending")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage("com.android.vending");
				context.startActivity(intent);
			} catch (Exception e) {
				startBrowser(context, url);
			}
		} else {
			startBrowser(context, url);
		}
	}

	protected static void startBrowser(Context context, String url) {
		if (isMarketUrl(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PackageManager pManager = context.getPackageManager();
			ResolveInfo defaultInfo = pManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// With no resolvable activity at all, nothing is started.
			if (defaultInfo != null) {
				// The system resolver means there is no default handler, so use the first match
				if ("android".equals(defaultInfo.activityInfo.packageName)) {
					List<ResolveInfo> infos = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					intent.setPackage(infos.get(0).activityInfo.packageName);
				}
				context.startActivity(intent);
			}
		}
	}

	public static boolean isMarketUrl(String url) {
		// Null or blank input is rejected, and the prefix check is case-sensitive.
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		if (url.startsWith("http://market.")
				|| url.startsWith("https://market.")
				|| url.startsWith("https://play.")
				|| url.startsWith("http://play.")
				|| url.startsWith("market:")) {
			return true;
		}
		return false;
	}


}
