/*
 * Posts a request's JSON parameters to its path over HTTP and reports the outcome as a Response.
 * execute blocks the calling thread for the whole exchange. It records an error code for no
 * connection, a non-2xx status or an I/O failure. It then posts the callback to the main looper
 * and also returns the Response directly. hasConnection checks the active network through the
 * SDK's application context.
 */
package com.renlefen.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

class OkhttpRequestExecutor implements RequestExecutor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Connect and write may each wait 10 seconds and read 30, so one execute can block for tens of
     * seconds.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    @Override
    public Response execute(final Request request) {
        Logger.log(TAG, "Http request executing");
        final Response response  = new Response();
        if(hasConnection()) {
            RequestBody body = RequestBody.create(JSON, request.getParameters().toString());
            final okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                    .url(request.getPath())
                    .post(body)
                    .build();
            okhttp3.Response httpResponse = null;
            try {
                httpResponse = client.newCall(httpRequest).execute();
                // Only 2xx counts as success: 204 passes, while 301 or 500 records ERROR_SERVER;
                // the response body is never read.
                if(httpResponse.code() < 200 || httpResponse.code() >= 300) {
                    RequestError requestError = new RequestError();
                    requestError.errorCode = RequestError.ERROR_SERVER;
                    response.setError(requestError);
                    Logger.log(TAG, "Http request error: %d", httpResponse.code());
                }
            } catch (IOException e) {
                Logger.log(TAG, "Http request failed unexpectedly", e);
                RequestError requestError = new RequestError();
                requestError.errorCode = RequestError.ERROR_UNEXPECTED;
                response.setError(requestError);
            } finally {
                // Closing releases the connection; httpResponse stays null when the call threw,
                // hence the check.
                if(httpResponse != null) {
                    httpResponse.close();
                }
            }
        } else {
            RequestError requestError = new RequestError();
            requestError.errorCode = RequestError.ERROR_NO_CONNECTION;
            response.setError(requestError);
            Logger.log(TAG, "Http request error: No connection");
        }

        // The callback is posted for every outcome, including no connection, whenever one is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(request.getCallback() != null) {
                    request.getCallback().onCompleted(response);
                }
            }
        });
        Logger.log(TAG, "execute request " + (response.getError() == null ? "success" : "failed") + " " + request.getParameters().toString());
        return response;
    }

    private boolean hasConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) EventsSdk.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network or it is not yet CONNECTED, for example while
        // still CONNECTING.
        return activeNetwork != null &&
                NetworkInfo.State.CONNECTED == activeNetwork.getState();
    }
}
