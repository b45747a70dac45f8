/*
 * Robolectric tests of the charging screensaver code: ChargeCleaner's list of battery-using apps
 * and its cleanup with a three-hour wait, and CommonRippleTextView's touch ripple, guide ripple
 * and disabled mode. setUp clears the sInstance field of three singletons by reflection before
 * each test. The ripple tests attach the view to an activity and pause the Choreographer. They
 * then step the main looper in 10 ms slices, so frames advance only as far as runFrames drives
 * them and a drawing can be recorded mid-animation.
 */
package com.renlefen.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.renlefen.TestSupport.RecordingCanvas;
import com.renlefen.screensaver.ui.CommonRippleTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensaverTest {
    private Application app;
    private ActivityManager am;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(ActivityManager.class);
        // The singletons keep the context of the test that made them: each test starts them anew.
        for (Class<?> type : new Class<?>[]{ChargeCleaner.class, ChargingManager.class, ChargingConfigs.class}) {
            // Each of the three classes must have a field named sInstance. If one is renamed,
            // every test here fails with NoSuchFieldException.
            java.lang.reflect.Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String... pkgs) {
        // The first name becomes the process name and all the names form its package list. The pid
        // is fixed at 1.
        return new ActivityManager.RunningAppProcessInfo(pkgs[0], 1, pkgs);
    }

    @Test
    public void batteryUsingAppsLeaveOutThisAppAndSystemApps() throws Exception {
        install("com.example.game", 0);
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
        // Four processes: a normal app, this app, a system app, and a process named
        // com.example.gone that also lists com.example.game. The expected result keeps game once
        // and gone, and drops this app and the system app. It has one icon, because only
        // com.example.game is installed.
        shadowOf(am).setProcesses(List.of(process("com.example.game"), process(app.getPackageName()),
                process("com.android.phone"), process("com.example.gone", "com.example.game")));
        List<String> pkgs = new ArrayList<>();
        List<Drawable> icons = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        ChargeCleaner.getInstance(app).getUseBatteryAppsAsync((strs, drawables) -> {
            pkgs.addAll(strs);
            icons.addAll(drawables);
            done.countDown();
        });

        // The callback may run on another thread, so the test blocks on the latch for up to five
        // seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("com.example.game", "com.example.gone"), pkgs);
        assertEquals(1, icons.size());
    }

    @Test
    public void cleanupKillsListedAppsAndWaitsThreeHours() {
        ChargeCleaner cleaner = ChargeCleaner.getInstance(app);
        // A fresh cleaner allows manual cleanup. Any cleanup, even of an empty list that returns
        // 0, then blocks the next manual one.
        assertTrue(cleaner.allowManualCleanup());
        assertEquals(0, cleaner.autoCleanUpWithProtectTime(Collections.emptyList()));
        assertFalse(cleaner.allowManualCleanup());

        // The result counts the packages handed over for killing. The shadow keeps only the last
        // background package killed, here the second.
        assertEquals(2, cleaner.autoCleanUpWithProtectTime(List.of("com.example.a", "com.example.b")));
        assertEquals("com.example.b", shadowOf(am).getBackgroundPackage());

        // Backdating the stored time by four hours, past the three-hour wait, allows manual
        // cleanup again while charge cleanup still stays off.
        app.getSharedPreferences("charging_configs", 0).edit()
                .putLong("anim_last_show_time", System.currentTimeMillis() - 4 * 60 * 60 * 1000).commit();
        assertTrue(cleaner.allowManualCleanup());
        assertFalse(cleaner.allowChargeClean());
    }

    private CommonRippleTextView attachedRippleView(int[] clicks) {
        // Raw attributes: a 6px corner radius, background 0x2000FF00 and ripple colour 0xFFFF0000.
        CommonRippleTextView view = new CommonRippleTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.TBRippleCornerRadius, "6px")
                .addAttribute(R.attr.TBRippleBackground, "#2000FF00")
                .addAttribute(R.attr.TBRippleColor, "#FFFF0000")
                .build());
        view.setOnClickListener(v -> clicks[0]++);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The 200 by 100 layout puts the view's centre at (100, 50), which the guide ripple test
        // expects.
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Frames wait for the clock from here, so that a ripple can be seen half-way.
        ShadowChoreographer.setPaused(true);
        return view;
    }

    private static void runFrames(int millis) {
        // Each pass idles the main looper for 10 ms, so runFrames(100) runs ten steps of frames
        // and timers.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void touchDrawsRippleAndTheClickRunsOnceWhenItEnds() {
        int[] clicks = {0};
        CommonRippleTextView view = attachedRippleView(clicks);
        // The touch lands at (50, 40). After 100 ms the ripple has only partly grown.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 40, 0));
        runFrames(100);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        // The background is one round rect in the background colour. The ripple is a circle
        // centred on the touch, with a positive radius and the ripple colour compared as a float.
        assertEquals(List.of(0x2000FF00), canvas.roundRectColors);
        float[] circle = canvas.circles.get(0);
        assertEquals(50f, circle[0], 0f);
        assertEquals(40f, circle[1], 0f);
        assertTrue(circle[2] > 0);
        assertEquals((float) 0xFFFF0000, circle[3], 0f);

        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The click waits for the ripple to end: there is none right after the up event and one
        // after another 400 ms. By then no circle is drawn.
        assertEquals(0, clicks[0]);
        runFrames(400);
        assertEquals(1, clicks[0]);
        RecordingCanvas after = new RecordingCanvas();
        view.draw(after);
        assertTrue(after.circles.isEmpty());
    }

    @Test
    public void guideRippleStartsAtCentreAndDisabledRippleClicksAtOnce() {
        int[] clicks = {0};
        CommonRippleTextView view = attachedRippleView(clicks);
        // The guide ripple needs no touch and starts at the view's centre, (100, 50) for a 200 by
        // 100 view.
        view.startGuideRipple();
        runFrames(100);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(100f, canvas.circles.get(0)[0], 0f);
        assertEquals(50f, canvas.circles.get(0)[1], 0f);

        // Once the ripple is disabled, performClick reaches the listener at once with no frames
        // run, and no circle is drawn.
        view.disableRipple();
        view.performClick();
        assertEquals(1, clicks[0]);
        RecordingCanvas disabled = new RecordingCanvas();
        view.draw(disabled);
        assertTrue(disabled.circles.isEmpty());
    }
}
