/*
 * Robolectric tests of the ad layer. setUp writes ads for sids 7, 8 and 9 into a temporary JSON
 * file, names that file in a system property and initialises AdPlatform. Each test then gets ads
 * through AdUtils or AdPlatform and watches an AdListener that appends one string per callback to
 * the shared events list. Loads finish on another thread and report through the main looper, so
 * tests wait with runMainUntil before asserting on the recorded strings.
 */
package com.renlefen.ads;

import static com.renlefen.TestSupport.runMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.renlefen.common.utils.AdUtils;
import com.renlefen.common.utils.ChannelUtils;
import com.renlefen.common.utils.ProcessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback records one line, so tests can count and match calls. The loaded line adds "on
     * main" only when it runs on the main looper's thread.
     */
    private final AdListener listener = new AdListener() {
        @Override
        public void onError(DuNativeAd ad, AdError adError) {
            events.add("error " + adError.getErrorCode() + " " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            events.add("loaded " + ad.getTitle() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        @Override
        public void onClick(DuNativeAd ad) {
            events.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File ads = folder.newFile("ads.json");
        String ad = "{\"title\":\"T%1$d\",\"shortDesc\":\"D%1$d\",\"iconUrl\":\"http://x/i%1$d.png\","
                + "\"imageUrl\":\"http://x/c%1$d.png\",\"ratings\":4.5,\"source\":\"S%1$d\",\"channelType\":2%2$s}";
        String json = "{\"7\":" + String.format(ad, 7, ",\"callToAction\":\"Install\"") + ",\"8\":" + String.format(ad, 8, "")
                + ",\"9\":" + String.format(ad, 9, "") + "}";
        Files.write(ads.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The ad loader finds the ads file through this system property, so it must be set before
        // any load.
        System.setProperty("jinghai.ads", ads.getPath());
        AdPlatform.init(app, "{}");
    }

    @Test
    public void loadsOneAdPerSidWithItsData() throws Exception {
        // getAd returns the same object for a repeated sid and a different one for each sid.
        // Before fill, nothing is cached, so total is 0 and the cache and real source are null.
        DuNativeAd ad = AdUtils.getAd(app, 7);
        DuNativeAd other = AdUtils.getAd(app, 8);
        assertSame(ad, AdUtils.getAd(app, 7));
        assertNotSame(ad, other);
        assertEquals(0, ad.getTotal());
        assertNull(ad.getCacheAd());
        assertNull(ad.getRealSource());
        ad.setMobulaAdListener(listener);
        other.setMobulaAdListener(listener);
        ad.fill();
        other.fill();
        // The two loads may call back in either order. The wait ends once both lines have arrived.
        runMainUntil(() -> events.size() == 2);

        assertTrue(events.containsAll(List.of("loaded T7 on main", "loaded T8 on main")));
        assertTrue(ad.isAdLoaded());
        assertEquals(1, ad.getTotal());
        assertSame(ad, ad.getCacheAd());
        assertEquals("D7", ad.getShortDesc());
        assertEquals("http://x/i7.png", ad.getIconUrl());
        assertEquals("http://x/c7.png", ad.getImageUrl());
        assertEquals(4.5f, ad.getRatings(), 0f);
        assertEquals("S7", ad.getSource());
        // channelType 2 in the JSON maps to CHANNEL_TYPE_FB. Sid 8 has no callToAction and gets
        // Download instead.
        assertEquals(DuNativeAd.CHANNEL_TYPE_FB, ad.getAdChannelType());
        assertEquals("Install", ad.getCallToAction());
        assertEquals("Download", other.getCallToAction());
        assertEquals("T8", other.getRealSource().getAdTitle());
        assertTrue(ad.toString().endsWith("#sid-7"));

        // clearCache drops the loaded data, returning the ad to its state before fill.
        ad.clearCache();
        assertFalse(ad.isAdLoaded());
        assertEquals(0, ad.getTotal());
        assertNull(ad.getCacheAd());
    }

    @Test
    public void unknownSidEndsInErrorWithCodeAsMessage() throws Exception {
        // Sid 404 is not in the file, so the load ends in onError. Only the match between the code
        // and the message is checked, not the code itself.
        DuNativeAd ad = AdPlatform.createNativeAd(app, 404);
        ad.setMobulaAdListener(listener);
        ad.load();
        runMainUntil(() -> !events.isEmpty());

        // The event reads "error <code> <message>", so splitting on spaces puts the code in slot 1
        // and the message in slot 2.
        String[] error = events.get(0).split(" ");
        assertEquals("error", error[0]);
        assertEquals(error[1], error[2]);
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void tapOnRegisteredViewReachesListenersUntilUnregistered() throws Exception {
        DuNativeAd ad = AdUtils.getAd(app, 9);
        ad.setMobulaAdListener(listener);
        ad.fill();
        // The wait covers both isAdLoaded and the loaded event, so the view is registered only
        // after the data has arrived.
        runMainUntil(() -> ad.isAdLoaded() && !events.isEmpty());
        View view = new View(app);
        ad.registerViewForInteraction(view);
        view.performClick();
        runMainUntil(() -> events.contains("click"));
        // A listener taken away before the posted click runs gets nothing, and nothing fails.
        view.performClick();
        // The second tap's callback is still queued at this point. It must find no listener, which
        // keeps the click count at 1.
        ad.setMobulaAdListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(events, "click"));

        // getRealSource gives the underlying NativeAd. It takes its own AdDataCallBack and a list
        // of clickable views that can differ from the registered view.
        NativeAd nativeAd = ad.getRealSource();
        final int[] adClicks = {0};
        nativeAd.setMobulaAdListener(new AdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
            }

            @Override
            public void onAdClick() {
                adClicks[0]++;
            }

            @Override
            public void onAdError(AdError error) {
            }
        });
        View button = new View(app);
        nativeAd.registerViewForInteraction(view, Collections.singletonList(button));
        button.performClick();
        runMainUntil(() -> adClicks[0] == 1);

        // After unregisterView, the button's tap reaches no callback, so the count stays at 1 even
        // after the looper idles.
        nativeAd.unregisterView();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adClicks[0]);
    }

    @Test
    public void hidesViewOnlyForEmptyUrl() {
        View shown = new View(app);
        View hidden = new View(app);
        // hideViewIfUrlEmpty returns true and sets GONE only for an empty URL. A non-empty URL
        // leaves the view VISIBLE.
        assertFalse(AdUtils.hideViewIfUrlEmpty(shown, "http://x/i.png"));
        assertTrue(AdUtils.hideViewIfUrlEmpty(hidden, ""));
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, hidden.getVisibility());
        assertNotNull(AdPlatform.getAdSidsProvider(app));
    }

    @Test
    public void readsChannelAndMainProcess() {
        Bundle metaData = new Bundle();
        metaData.putString("JinghaiChannel", "store42");
        // Robolectric's package info is edited in place, so ChannelUtils reads the channel from
        // the application meta-data under the key set here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("store42", ChannelUtils.getChannel(app));

        ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
        // The process list is replaced so that this pid's process name equals the package name.
        // The same pid with a ":remote" suffix then makes isMainProcess return false.
        shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        assertTrue(ProcessUtils.isMainProcess(app));
        shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null)));
        assertFalse(ProcessUtils.isMainProcess(app));
    }
}
