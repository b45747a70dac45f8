/*
 * Queues each logged event on one background thread. That thread merges the event with any events
 * kept in a file under the app's files directory and posts the whole batch, as a JSON array under
 * "events", to the URL given to sdkInitialize. A successful send deletes the file and a failed one
 * rewrites it with the full batch, so kept events are retried only when the next event is logged.
 * sdkInitialize must run before the first queued send runs, because the send reads
 * applicationContext and eventsUrl. getRequestExecutor returns the mocked executor while the mock
 * flag is set, and the other one otherwise.
 */
package com.renlefen.events;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Entry point of the events SDK. Events go to the URL given to sdkInitialize; those that fail to
 * send are kept on disk and sent again with the next event.
 */
public final class EventsSdk {
    private static final String TAG = "EventsSdk";
    private static final String PERSISTED_EVENTS_FILE = "persisted_events";
    private static final RequestExecutor OKHTTP_EXECUTOR = new OkhttpRequestExecutor();
    private static final RequestExecutor MOCKED_EXECUTOR = new MockedRequestExecutor();
    /**
     * One thread, so that sends and the file of kept events never overlap.
     */
    private static final Executor EVENTS_THREAD = Executors.newSingleThreadExecutor();

    /**
     * These are volatile so that values set on a caller's thread are seen by the events thread.
     */
    private static volatile Context applicationContext;
    private static volatile String eventsUrl;
    private static volatile boolean debugEnabled;
    private static volatile boolean mockRequests;

    private EventsSdk() {
    }

    public static void sdkInitialize(Context context, String eventsUrl) {
        applicationContext = context.getApplicationContext();
        EventsSdk.eventsUrl = eventsUrl;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setMockRequests(boolean mock) {
        mockRequests = mock;
    }

    public static RequestExecutor getRequestExecutor() {
        return mockRequests ? MOCKED_EXECUTOR : OKHTTP_EXECUTOR;
    }

    public static void logEvent(String name, JSONObject params) {
        // The event and its params text are built on the caller's thread, since AppEvent stores
        // params.toString(). Later changes to the JSONObject do not reach the queued copy.
        final AppEvent event = new AppEvent(name, params);
        EVENTS_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                sendEvents(event);
            }
        });
    }

    private static void sendEvents(AppEvent event) {
        // The file is read and written only on EVENTS_THREAD, so no two sends touch it at once.
        File file = new File(applicationContext.getFilesDir(), PERSISTED_EVENTS_FILE);
        PersistedEvents persistedEvents = readEvents(file);
        // Example: two events kept from failed sends plus this one make a batch of three, all
        // posted in one request.
        persistedEvents.addEvents(Collections.singletonList(event));
        JSONObject parameters = new JSONObject();
        try {
            JSONArray events = new JSONArray();
            for (AppEvent appEvent : persistedEvents.getEvents()) {
                events.put(appEvent.toJSONObject());
            }
            parameters.put("events", events);
        } catch (JSONException e) {
            // An encoding failure is only logged, and the request is still made with whatever
            // parameters were built.
            Logger.log(TAG, "Events not encoded", e);
        }
        Request request = Request.newRequest(eventsUrl, null);
        request.setParameters(parameters);
        // Any error in the response keeps the whole batch, this event included, for the next send.
        if (request.executeAndWait().getError() == null) {
            file.delete();
        } else {
            writeEvents(file, persistedEvents);
        }
    }

    private static PersistedEvents readEvents(File file) {
        // A missing file, or one that cannot be read back as PersistedEvents, gives an empty
        // batch; this send then deletes or overwrites that file.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (PersistedEvents) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Logger.log(TAG, "Kept events not read", e);
            }
        }
        return new PersistedEvents();
    }

    private static void writeEvents(File file, PersistedEvents persistedEvents) {
        // FileOutputStream truncates the file, so the file then holds exactly this batch; a write
        // failure is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(persistedEvents);
        } catch (IOException e) {
            Logger.log(TAG, "Events not kept", e);
        }
    }
}
