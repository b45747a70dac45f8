/*
 * Robolectric tests of the events SDK against a MockWebServer. setUp points EventsSdk at the
 * server's /events URL, and the post helper sends a one-field JSON body and blocks until the
 * Response arrives. The tests cover the POST itself, the error code for each kind of failure, mock
 * and debug modes, the resending of failed logged events and Java serialization of
 * PersistedEvents. tearDown turns mock and debug mode off again, since both are set through static
 * calls on EventsSdk.
 */
package com.renlefen.events;

import static com.renlefen.TestSupport.runMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EventsSdkTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private Application app;
    private String url;
    private int callbacks;
    /**
     * Counts callback runs. The callback is delivered through the main looper, so the count
     * changes only when that looper is idled.
     */
    private final Request.Callback callback = response -> callbacks++;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        url = server.url("/events").toString();
        EventsSdk.sdkInitialize(app, url);
    }

    @After
    public void tearDown() {
        EventsSdk.setMockRequests(false);
        EventsSdk.setDebugEnabled(false);
    }

    private Response post(String path) throws Exception {
        Request request = Request.newRequest(path, callback);
        request.setParameters(new JSONObject().put("a", 1));
        // executeAndWait returns the response on this thread while the callback is still queued
        // for the main looper.
        return request.executeAndWait();
    }

    @Test
    public void postsParametersAsJsonAndCallsBackOnceOnMain() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        Response response = post(url);

        assertNull(response.getError());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("/events", recorded.getPath());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
        // The body is exactly the parameters object, with nothing wrapped around it.
        assertEquals("{\"a\":1}", recorded.getBody().readUtf8());
        assertEquals(0, callbacks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks);
    }

    @Test
    public void failuresGiveTheirErrorCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        // A 503 status maps to ERROR_SERVER.
        assertEquals(RequestError.ERROR_SERVER, post(url).getError().getErrorCode());

        // With the server shut down the connection fails, and this maps to ERROR_UNEXPECTED rather
        // than to a missing network.
        server.shutdown();
        assertEquals(RequestError.ERROR_UNEXPECTED, post(url).getError().getErrorCode());

        // With no active network info, the same post fails with ERROR_NO_CONNECTION.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(RequestError.ERROR_NO_CONNECTION, post(url).getError().getErrorCode());
        shadowOf(Looper.getMainLooper()).idle();
        // Each failed post still calls back once, which gives three.
        assertEquals(3, callbacks);
    }

    @Test
    public void mockedRequestsMakeNoHttpCallAndOnlyDebugModeLogs() throws Exception {
        EventsSdk.setMockRequests(true);
        // In mock mode nothing reaches the server, yet the callback still runs. Only the second
        // post, made with debug on, writes a log line, at DEBUG level under the EventsSdk tag.
        post(url);
        EventsSdk.setDebugEnabled(true);
        post(url);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, server.getRequestCount());
        assertEquals(2, callbacks);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventsSdk");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
    }

    @Test
    public void failedEventsAreKeptAndSentWithTheNext() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(200));
        // The three events are logged with no explicit send. The first two uploads get 500, and
        // the third request carries all three events, so failed events are kept and sent with the
        // next one.
        EventsSdk.logEvent("first", new JSONObject().put("n", 1));
        EventsSdk.logEvent("second", null);
        EventsSdk.logEvent("third", new JSONObject());

        server.takeRequest(5, TimeUnit.SECONDS);
        server.takeRequest(5, TimeUnit.SECONDS);
        // Requests are taken in arrival order. The third body holds an events array whose entries
        // have a name and optional params.
        JSONArray events = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getJSONArray("events");
        assertEquals(3, events.length());
        assertEquals("first", events.getJSONObject(0).getString("name"));
        assertEquals(1, events.getJSONObject(0).getJSONObject("params").getInt("n"));
        // The second event was logged with null params and is sent without a params key.
        assertFalse(events.getJSONObject(1).has("params"));
        assertEquals("third", events.getJSONObject(2).getString("name"));
        // The files directory must end up empty after the successful send. Polling is used because
        // this can happen after the server has already seen the request.
        runMainUntil(() -> app.getFilesDir().list().length == 0);
    }

    @Test
    public void persistedEventsSurviveSerialization() throws Exception {
        PersistedEvents persisted = new PersistedEvents();
        persisted.addEvents(List.of(new AppEvent("a", new JSONObject().put("k", "v")), new AppEvent("b", null)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(persisted);
        }
        // Both events are compared by their JSON text after the round trip, which covers a params
        // object and a null params.
        PersistedEvents read = (PersistedEvents) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(2, read.getEvents().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(persisted.getEvents().get(i).toJSONObject().toString(), read.getEvents().get(i).toJSONObject().toString());
        }
    }
}
