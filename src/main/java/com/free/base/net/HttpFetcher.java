/*
 * Runs GET requests on OkHttp's own threads and posts each outcome back to the main looper, so
 * callbacks may touch views.
 */
package com.free.base.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET through OkHttp; the body of a successful answer, or the error, is handed to
 * the callback on the main thread.
 */
public class HttpFetcher {
    /**
     * One shared client for all fetches, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface FetchCallback {
        void onSuccess(String response);

        void onFailure(String errorMessage);
    }

    public static void fetchAsync(String url, FetchCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback receives the exception's string form, or "null" when there is none.
                mainHandler.post(() -> callback.onFailure(String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked, so a failed answer still
                    // reports its body, e.g. a 404 gives "HTTP 404: " followed by the body text.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callback.onSuccess(body));
                    } else {
                        mainHandler.post(() -> callback.onFailure("HTTP " + response.code() + ": " + body));
                    }
                } catch (IOException e) {
                    // A read error is routed through the same failure path, so the caller always
                    // gets exactly one callback.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection however the body read ended.
                    response.close();
                }
            }
        });
    }
}
