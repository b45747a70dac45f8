/*
 * Stands in for a network executor without any I/O: each call builds a Response, randomly marks it
 * failed, posts the callback to the main looper and returns that same Response at once.
 */
package com.renlefen.events;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

class MockedRequestExecutor implements RequestExecutor {
    private Random random = new Random();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public Response execute(final Request request) {
        int roll = random.nextInt(100);
        // The roll is 0..99, so values 0 to 19 fail: about one request in five gets
        // ERROR_UNEXPECTED.
        boolean hasError = roll < 20;
        final Response response = new Response();
        if(hasError) {
            RequestError requestError = new RequestError();
            requestError.errorCode = RequestError.ERROR_UNEXPECTED;
            response.setError(requestError);
        }
        // The callback runs later on the main thread, after execute has already returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(request.getCallback() != null) {
                    request.getCallback().onCompleted(response);
                }
            }
        });
        Logger.log(TAG, "execute request " + (hasError ? "failed" : "success") + " " + request.getParameters().toString());
        return response;
    }
}
