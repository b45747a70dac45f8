/*
 * Runs a Request and yields its Response; TAG prefixes implementations' log lines.
 */
package com.renlefen.events;

public interface RequestExecutor {
    String TAG = "RequestExecutor";
    Response execute(final Request request);
}
