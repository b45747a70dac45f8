/*
 * Decides whether the calling process is the app's main process by comparing its name in the
 * running-process list with the package name.
 */
package com.renlefen.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
				if (appProcess.pid == android.os.Process.myPid()) {
					if (context.getPackageName().equals(appProcess.processName)) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		// Reached when the list is null or has no entry for this pid, in which case the process is
		// treated as main.
		return true;
	}
}
