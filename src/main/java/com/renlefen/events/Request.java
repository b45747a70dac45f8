/*
 * Describes one request: a target path, a JSON parameters object and an optional completion
 * callback, run through whichever RequestExecutor EventsSdk supplies.
 */
package com.renlefen.events;

import org.json.JSONObject;

public class Request {
    public static Request newRequest(String path, Callback callback) {
        return new Request(path, callback);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    private String path;
    private JSONObject parameters;
    private Callback callback;

    public Request(String path, Callback callback) {
        this.path = path;
        // Starts empty, so getParameters is non-null unless setParameters is given null.
        parameters = new JSONObject();
        setCallback(callback);
    }

    /**
     * Runs on the current thread; the shown executors also post the callback to the main thread,
     * so the result arrives twice.
     */
    public final Response executeAndWait() {
        Utility.notNull(this, "request");
        return EventsSdk.getRequestExecutor().execute(this);
    }

    public final String getPath() {
        return path;
    }

    public final void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }

    public final JSONObject getParameters() {
        return parameters;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
