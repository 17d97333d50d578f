// Stand-in for com.androidnetworking.common.ANRequest (library not served): builds an OkHttp
// request, runs it on OkHttp's threads and hands the parsed JSON or the error to the main thread;
// a cancelled request hands on nothing.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Calls whose answer has not reached the main thread yet.
    private static final Set<Call> PENDING = Collections.synchronizedSet(new HashSet<>());
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public static class Builder {
        private final Request.Builder request;
        private String body;

        public Builder(String url, String body) {
            this.request = new Request.Builder().url(url);
            this.body = body;
        }

        public Builder addStringBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public Builder setPriority(Priority priority) {
            // Ignored here: requests run in arrival order, while the library orders its queue by
            // priority.
            return this;
        }

        public ANRequest build() {
            if (body != null) {
                request.post(RequestBody.create(MediaType.get("text/plain; charset=utf-8"), body));
            }
            return new ANRequest(request.build());
        }
    }

    public static void cancel(Object tag) {
        synchronized (PENDING) {
            for (Call call : PENDING) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    private void execute(Consumer<String> onBody, Consumer<ANError> onError) {
        Call pending = CLIENT.newCall(request);
        PENDING.add(pending);
        pending.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> {
                    PENDING.remove(call);
                    if (!call.isCanceled()) onError.accept(new ANError(e));
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                MAIN.post(() -> {
                    PENDING.remove(call);
                    if (call.isCanceled()) return;
                    if (response.isSuccessful()) {
                        onBody.accept(body);
                    } else {
                        // The status code and body reach the caller only inside the message; the
                        // library's ANError carries them as errorCode and errorBody.
                        onError.accept(new ANError("HTTP " + response.code() + ": " + body));
                    }
                });
            }
        });
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(body -> {
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                listener.onError(new ANError(e));
                return;
            }
            listener.onResponse(json);
        }, listener::onError);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        execute(body -> {
            JSONArray json;
            try {
                json = new JSONArray(body);
            } catch (JSONException e) {
                listener.onError(new ANError(e));
                return;
            }
            listener.onResponse(json);
        }, listener::onError);
    }
}
