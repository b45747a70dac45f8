/*
 * A lazily created singleton bound to the application context. It collects the packages of running
 * processes from ActivityManager, then leaves out this app and any package that PackageManager
 * flags as a system app. The result keeps the order in which packages first appear.
 */
package com.renlefen.screensaver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ChargingManager {
    private static volatile ChargingManager sInstance;
    private final Context mContext;

    /**
     * Double-checked locking on the volatile field builds a single instance; the application
     * context is kept, not the caller's context.
     */
    public static ChargingManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChargingManager.class) {
                if (sInstance == null) {
                    sInstance = new ChargingManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private ChargingManager(Context context) {
        mContext = context;
    }

    /**
     * Packages of the running app processes that use battery, each once, leaving out this app and
     * system apps.
     */
    public List<String> getRunningAppsPkg() {
        List<String> pkgs = new ArrayList<>();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and the empty list is returned then.
        if (processes == null) {
            return pkgs;
        }
        PackageManager pm = mContext.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process with no package list adds nothing.
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                // Several processes can share a package, so contains skips repeats. It is checked
                // first, so the PackageManager lookup in isSystemApp runs only for packages not
                // yet listed.
                if (!pkgs.contains(pkg) && !pkg.equals(mContext.getPackageName()) && !isSystemApp(pm, pkg)) {
                    pkgs.add(pkg);
                }
            }
        }
        return pkgs;
    }

    private static boolean isSystemApp(PackageManager pm, String pkg) {
        try {
            return (pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
