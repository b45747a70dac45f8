/*
 * Outcome of a request: a null error means success, otherwise it holds the failure.
 */
package com.renlefen.events;

public class Response {
    private RequestError error;

    public void setError(RequestError error) {
        this.error = error;
    }

    public RequestError getError() {
        return this.error;
    }
}
