/*
 * Failure category for a request; errorCode starts at 0, ERROR_UNKNOWN, until an executor assigns
 * one.
 */
package com.renlefen.events;

public class RequestError {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_UNEXPECTED = 1;
    public static final int ERROR_NO_CONNECTION = 2;
    public static final int ERROR_SERVER = 3;
    public int errorCode;

    public int getErrorCode() {
        return this.errorCode;
    }
}
