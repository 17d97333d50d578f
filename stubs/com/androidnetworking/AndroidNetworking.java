// Stand-in for the Fast Android Networking library (com.androidnetworking), which is not served:
// the entry points the app calls, doing real HTTP through OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, null);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, "");
    }

    // Cancels the requests with this tag; their listeners are not called.
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
