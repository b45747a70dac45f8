/*
 * Robolectric tests of the result card and its helpers, covering the card's views, the shimmer
 * drawing, the reports, and the intents started on clicks. Each test starts a mock events server
 * that answers every request with a default success, then sets up the ad platform, events SDK and
 * scene library against it. Reports are checked by reading the JSON batches the events SDK posts.
 * awaitReport moves those events into a shared list and removes each match, so a test can also
 * assert that nothing else was reported. Package manager, connectivity, battery and process state
 * are set through Robolectric shadows before the code under test reads them.
 */
package com.duapps.resultcard.ui;

import static com.renlefen.TestSupport.runMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.resultcard.EntranceType;
import com.duapps.scene.DuSceneLibrary;
import com.duapps.scene.R;
import com.renlefen.TestSupport.RecordingCanvas;
import com.renlefen.ads.AdPlatform;
import com.renlefen.ads.DuNativeAd;
import com.renlefen.common.utils.AdUtils;
import com.renlefen.events.EventsSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ResultCardTest {
    private static final String COOLER = "com.renlefen.cooler";
    @Rule
    public MockWebServer server = new MockWebServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Events taken from the server but not yet matched. One batch can carry several events, so
     * unmatched ones wait here for later awaitReport calls.
     */
    private final List<JSONObject> reports = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every request gets a default response, so each send succeeds and the events SDK deletes
        // its kept events.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        // As an app sets the library up.
        AdPlatform.init(app, "{}");
        // With the events URL on the mock server, every report arrives as a request the test can
        // take.
        EventsSdk.sdkInitialize(app, server.url("/events").toString());
        DuSceneLibrary.init(app);
    }

    /** Waits until the events server has received a report with the given name and action. */
    private JSONObject awaitReport(String name, String action) throws Exception {
        // Loops until a match: it first scans events already received, then blocks for the next
        // request. takeRequest returns null after 10 seconds, so a report that never comes ends
        // the test with an exception instead of a hang.
        while (true) {
            for (JSONObject report : reports) {
                if (report.getString("name").equals(name) && report.getJSONObject("params").getString("action").equals(action)) {
                    // The method returns right after this removal, so the for-each never advances
                    // past the changed list.
                    reports.remove(report);
                    return report.getJSONObject("params");
                }
            }
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            // Each body is one batch from the SDK: an object whose events array holds a name and
            // params for every event, including kept ones sent again.
            JSONArray events = new JSONObject(request.getBody().readUtf8()).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                reports.add(events.getJSONObject(i));
            }
        }
    }

    private static String fileUrl(String drawable) {
        // Resolved against the working directory, so the image loader reads a real PNG from the
        // project's drawables.
        return "file://" + new File("src/main/res/drawable/" + drawable + ".png").getAbsolutePath();
    }

    private static int bitmapWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        // -1 stands for a view with no bitmap yet, which lets the wait loops poll until the image
        // loader has set one.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void adCardShowsTheAdAndReportsShowAndClick() throws Exception {
        File ads = folder.newFile("ads.json");
        // The ad data for sid 31 goes into a temp file named by the jinghai.ads property. The
        // title, description and button text checked below come from it.
        Files.write(ads.toPath(), ("{\"31\":{\"title\":\"Cool game\",\"shortDesc\":\"Play it\",\"callToAction\":\"Get\","
                + "\"iconUrl\":\"" + fileUrl("new_res_page_booster") + "\",\"imageUrl\":\"" + fileUrl("app_icon_cooler") + "\"}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("jinghai.ads", ads.getPath());
        DuNativeAd ad = AdUtils.getAd(app, 31);
        ad.fill();
        // Loading is asynchronous, and the card needs a loaded ad, so the test waits on isAdLoaded
        // first.
        runMainUntil(ad::isAdLoaded);

        Activity activity = Robolectric.setupActivity(Activity.class);
        NewResAdView card = new NewResAdView(activity, EntranceType.CHARGE_CLEAN, ad.getRealSource());
        activity.setContentView(card);
        ImageView icon = card.findViewById(R.id.toolbox_normal_listitem_icon);
        ImageView cover = card.findViewById(R.id.toolbox_normal_list_item_image);
        // The icon and cover URLs point at different drawables. Waiting on both widths checks that
        // each image went to its own view and that both loads finished.
        runMainUntil(() -> bitmapWidth(icon) == 96 && bitmapWidth(cover) == 48);

        assertEquals("Cool game", ((TextView) card.findViewById(R.id.toolbox_normal_listitem_name)).getText().toString());
        assertEquals("Play it", ((TextView) card.findViewById(R.id.toolbox_normal_listitem_des)).getText().toString());
        TextView button = card.findViewById(R.id.toolbox_normal_listitem_free_btn);
        assertEquals("Get", button.getText().toString());
        RecordingCanvas canvas = new RecordingCanvas();
        // The shimmer layout draws its band as a rect with a shader, so a recorded shader shows
        // the sweep is running once the card is attached.
        card.findViewById(R.id.shimmer_container).draw(canvas);
        assertFalse(canvas.rectShaders.isEmpty());
        // sh is the action that BaseCardView.reportShow passes to reportAdBehavior.
        assertEquals(1, awaitReport("ds_srp_ad", "sh").getInt("adview"));

        button.performClick();
        // Idling the main looper lets the work posted by the click run before the click report is
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject click = awaitReport("ds_srp_ad", "cl");
        assertEquals("chargeclean", click.getString("page"));
        assertEquals("", click.getString("adsrc"));
        assertEquals(1, click.getInt("adview"));
        assertFalse(click.getBoolean("hasAdUnlock"));
        // No other event may be left: every event taken from the server was matched by a check
        // above.
        assertTrue(reports.isEmpty());
    }

    /** A card without an ad, once its show reports are sent; a tap on it sends the click reports. */
    private NewResAdView coolerCard() throws Exception {
        // With a null ad the card shows its no-ad form, whose title is the cooler app's.
        NewResAdView card = new NewResAdView(Robolectric.setupActivity(Activity.class), EntranceType.CHARGE_CLEAN, null);
        assertEquals("X Cooler", ((TextView) card.findViewById(R.id.toolbox_normal_listitem_name)).getText().toString());
        // The show events of both channels are awaited and removed here, so the reports list holds
        // only what the tap sends.
        awaitReport("mobula_recmd", "show");
        awaitReport("pasta_recmd", "show");
        return card;
    }

    private void addActivityFor(String action, String scheme) {
        // The class name ends with the action's length, so each action gets its own handler
        // activity: the VIEW action, 26 characters, gives Main26, and the wireless-settings
        // action, 34 characters, gives Main34.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main" + action.length());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // startActivity resolves implicit intents only to activities that declare DEFAULT, so the
        // filter needs that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void coolerCardOpensStoreWhenOnlineAndNotInstalled() throws Exception {
        // An https VIEW handler lets the store link open; the cooler is not installed and the
        // network stays at its default active state.
        addActivityFor(Intent.ACTION_VIEW, "https");
        coolerCard().performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        // The data must be the Play URL built for medium duscene and tag a, whose full form
        // playUrlsAndMarketLinks checks.
        assertEquals(NewResPageUtils.getPlayUrl(app, COOLER, "duscene", "a"), started.getDataString());
        // A time above 0 is stored only on this store path; the launch and offline tests expect 0.
        assertTrue(NewResPageUtils.getMainRecmdClickTime(app, COOLER) > 0);
        assertEquals("duscenecoolerin", NewResPageUtils.getMainRecmdClickEntry(app, COOLER));
        assertEquals(0, NewResPageUtils.getMainRecmdClickGuideSid(app, COOLER));
        assertEquals("chargeclean", NewResPageUtils.getRecomdClickSource(app, COOLER));
        // The Mobula entry tells the paths apart: duscenecoolerin here, duscenecoolerop when the
        // cooler is installed.
        assertEquals("duscenecoolerin", awaitReport("mobula_recmd", "click").getString("entry"));
        assertEquals("chargeclean", awaitReport("pasta_recmd", "click").getString("page"));
    }

    @Test
    public void coolerCardLaunchesInstalledCooler() throws Exception {
        PackageInfo cooler = new PackageInfo();
        cooler.packageName = COOLER;
        // With the cooler installed, the card takes the launch path instead of the store path.
        shadowOf(app.getPackageManager()).installPackage(cooler);
        // As in an app's manifest: the launcher activity has MAIN and LAUNCHER, not DEFAULT.
        ComponentName main = new ComponentName(COOLER, COOLER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        coolerCard().performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(COOLER, started.getPackage());
        // The started intent is checked by resolving it with MATCH_DEFAULT_ONLY to the cooler's
        // Main activity.
        assertEquals(main.getClassName(), app.getPackageManager()
                .resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // Launching stores no click time, unlike the store path.
        assertEquals(0, NewResPageUtils.getMainRecmdClickTime(app, COOLER));
        assertEquals("duscenecoolerop", awaitReport("mobula_recmd", "click").getString("entry"));
        awaitReport("pasta_recmd", "click");
    }

    @Test
    public void coolerCardOpensNetworkSettingsWhenOffline() throws Exception {
        addActivityFor(Settings.ACTION_WIRELESS_SETTINGS, null);
        NewResAdView card = coolerCard();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The connected network is saved so it can be restored before the second tap.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, NetworkUtils.isNetworkAvailable gives false and the card takes
        // its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        card.performClick();

        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The offline path also shows the no-network toast and stores no click time.
        assertEquals(app.getString(R.string.ds_ad_nonetwork_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, NewResPageUtils.getMainRecmdClickTime(app, COOLER));
        // The offline click's reports are kept, and go with the next tap's once online.
        shadowOf(cm).setActiveNetworkInfo(network);
        card.performClick();
        // Each of the two taps yields one Mobula and one Pasta click report, so each kind is
        // awaited twice.
        for (int i = 0; i < 2; i++) {
            awaitReport("mobula_recmd", "click");
            awaitReport("pasta_recmd", "click");
        }
    }

    private double expandableTime(int level, int scale, int brightness) {
        // Level and scale go in a sticky battery broadcast and brightness goes in system settings;
        // both are set before the estimate is read.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        return NewResPageUtils.getExpandableTime(app.getContentResolver());
    }

    @Test
    public void expandableTimeFollowsBatteryAndBrightness() {
        double full = expandableTime(95, 100, 255);
        // 16620 × 0.849 is about 14110 and 16620 × 0.991 about 16470, so the full-battery value
        // must fall between them.
        assertTrue(full > 16620 * 0.849 && full < 16620 * 0.991);
        // Dividing by the full value cancels the base. Level 45 at brightness 128 must give 0.55 ×
        // 0.85 = 0.4675 of it, and scale 0 with brightness 0 must give 0.15 × 0.75 = 0.1125.
        assertEquals(0.55 * 0.85, expandableTime(45, 100, 128) / full, 1e-6);
        assertEquals(0.15 * 0.75, expandableTime(45, 0, 0) / full, 1e-6);
    }

    @Test
    public void playUrlsAndMarketLinks() {
        // The referrer is URL-encoded once: = becomes %3D and & becomes %26. utm_source and pid
        // both carry the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + COOLER + "&referrer=utm_source%3D" + app.getPackageName()
                        + "%26utm_medium%3Dduscene%26pid%3D" + app.getPackageName() + "%26bdct%3Da",
                NewResPageUtils.getPlayUrl(app, COOLER, "duscene", "a"));
        assertTrue(NewResPageUtils.isMarketUrl("market://details?id=x"));
        assertTrue(NewResPageUtils.isMarketUrl("http://play.google.com/x"));
        assertFalse(NewResPageUtils.isMarketUrl("https://example.com/"));
        // A blank string is not a market link.
        assertFalse(NewResPageUtils.isMarketUrl(" "));

        addActivityFor(Intent.ACTION_VIEW, "https");
        NewResPageUtils.startBrowser(app, "https://example.com/");
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package makes jumpToInstall send the intent to that package.
        shadowOf(app.getPackageManager()).installPackage(store);
        NewResPageUtils.jumpToInstall(app, COOLER, "duscene", "a");
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());

        // Two processes, a and b, each with a null package list, must count as two background
        // apps.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("a", 1, null), new ActivityManager.RunningAppProcessInfo("b", 2, null)));
        assertEquals(2, NewResPageUtils.getCountOfBackgroundApps(app));
    }
}
