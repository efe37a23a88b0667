/*
 * Builds one OkHttpClient lazily with double-checked locking and hands it out through
 * provideOkHttpClient. Its interceptor asks TokenManager on each request rather than once, so a
 * token saved or cleared after startup takes effect on the next call.
 */
package com.dorrezo.reader.api;

import android.text.TextUtils;

import com.dorrezo.reader.utils.TokenManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the app's single OkHttpClient. Every request carries the saved token, when there is one,
 * as its Authorization header.
 */
public class OkHttpManager {
    /**
     * volatile, so a thread that sees a non-null INSTANCE also sees the fully built client.
     */
    private static volatile OkHttpManager INSTANCE;

    private final OkHttpClient client;

    public static OkHttpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (OkHttpManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two clients.
                if (INSTANCE == null) {
                    INSTANCE = new OkHttpManager();
                }
            }
        }
        return INSTANCE;
    }

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String token = TokenManager.getToken();
                        // A null or empty token sends the request unchanged; header replaces any
                        // Authorization value already set.
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder().header("Authorization", token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    public OkHttpClient provideOkHttpClient() {
        return client;
    }
}
