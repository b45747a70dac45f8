/*
 * Lazily created singleton on the application context. It loads icons for up to eight packages
 * from ChargingManager on a background pool, and it kills the background processes of given
 * packages. allowManualCleanup and autoCleanUpWithProtectTime share the last-animation time in
 * ChargingConfigs. A cleanup stamps the current time, and a manual one is allowed again only after
 * three hours or if the clock moved back.
 */
package com.renlefen.screensaver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.renlefen.screensaver.utils.LogHelper;
import com.renlefen.screensaver.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ChargeCleaner {
    private static final String TAG = "ChargeCleaner";
    /**
     * minimum time since the last cleanup animation before a manual cleanup is allowed
     */
    public static final long MANUAL_CLEANUP_INTERVAL = 3 * 60 * 60 * 1000; // 3 hours
    private static final String PERMISSION_KILL = "android.permission.KILL_BACKGROUND_PROCESSES";
    // 返回如图标的个数
    private static final int APPS_ICON_NUM = 8;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ChargeCleaner sInstance;
    private Context mContext;

    public static ChargeCleaner getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChargeCleaner.class) {
                if (sInstance == null) {
                    // Only the application context is kept, so the singleton holds no
                    // shorter-lived context.
                    sInstance = new ChargeCleaner(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void getUseBatteryAppsAsync(final IGetUseBatteryAppsCallBack call) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //在后台进行读取
                //满足条件的apps pkg
                List<String> packages = ChargingManager.getInstance(mContext).getRunningAppsPkg();
                List<Drawable> icons = new ArrayList<>();
                PackageManager pm = mContext.getPackageManager();
                // Caps icon lookups at APPS_ICON_NUM: 11 packages give 8 lookups, 5 give 5;
                // packages itself is passed on uncapped.
                int size = packages.size() > APPS_ICON_NUM ? APPS_ICON_NUM : packages.size();
                for (int i = 0; i < size; i++) {
                    String pkg = packages.get(i);
                    Drawable drawable = getAppIcon(pm, pkg);
                    // Packages without a resolvable icon are skipped, so icons may be shorter and
                    // its indexes need not match packages.
                    if (drawable != null) {
                        icons.add(drawable);
                    }
                }
                if (call != null) {
                    // Invoked on the pool thread, not the main thread.
                    call.onGetUseBatteryAppsAsync(packages, icons);
                }
            }
        });

    }

    //根据包名获取应用的图标
    public Drawable getAppIcon(PackageManager pm, String packageName) {
        // Stays null when the package is not installed, since NameNotFoundException is swallowed.
        Drawable icon = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            icon = ai.loadIcon(pm);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    private ChargeCleaner(Context context) {
        mContext = context;
    }

    public boolean allowChargeClean() {
        return false;
    }

    public boolean allowManualCleanup() {
        long sinceLastShow = System.currentTimeMillis() - ChargingConfigs.getInstance(mContext).getAnimLastShowTime();
        // Last shown 4 hours ago gives 14,400,000 ms, above 10,800,000, so cleanup is allowed; 1
        // hour ago is not; a negative gap also allows it.
        return sinceLastShow < 0 || sinceLastShow > MANUAL_CLEANUP_INTERVAL;
    }

    public int autoCleanUpWithProtectTime(List<String> pkgs) {
        // Stamped before cleaning, so the manual interval counts from this call even if nothing is
        // killed.
        ChargingConfigs.getInstance(mContext).setAnimLastShowTime();
        return autoCleanup(pkgs);
    }

    private int autoCleanup(List<String> pkgs) {
        int cleanupNum = 0;
        if (pkgs != null && !pkgs.isEmpty()) {
            PackageManager pm = mContext.getPackageManager();
            int hasPermission = pm.checkPermission(PERMISSION_KILL, mContext.getPackageName());
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                if (LogHelper.DEBUG) {
                    LogHelper.w(TAG, "permission KILL_BACKGROUND_PROCESSES is not granted");
                }
                // Without the permission nothing is killed, yet the full package count is
                // returned.
                cleanupNum = pkgs.size();
            } else {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Each package is tried on its own; one that throws is printed and not counted.
                for (String pkgName : pkgs) {
                    try {
                        am.killBackgroundProcesses(pkgName);
                        cleanupNum++;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cleanupNum;
    }

    public interface IGetUseBatteryAppsCallBack {
        void onGetUseBatteryAppsAsync(List<String> packages, List<Drawable> icons);
    }

}
