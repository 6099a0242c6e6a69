/*
 * Stand-in for Firebase Performance's OkHttp wrapper (not served): the call is handed on to OkHttp
 * as it is, without performance tracing.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
