/*
 * Keeps one lazily created instance that builds Retrofit clients: each provideRetrofit call pairs
 * the given OkHttpClient with the base URL from NetworkUtils, an RxJava call adapter and the
 * custom Gson converter factory.
 */
package com.dorrezo.reader.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;
import com.dorrezo.reader.utils.NetworkUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitManager {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile RetrofitManager INSTANCE;

    public static RetrofitManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RetrofitManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RetrofitManager();
                }
            }
        }
        return INSTANCE;
    }

    private RetrofitManager() {
    }

    public Retrofit provideRetrofit(OkHttpClient client) {
        // serializeNulls makes Gson write null fields as JSON null instead of leaving them out of
        // request bodies.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        return new Retrofit.Builder()
                .baseUrl(NetworkUtils.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(SpecialGsonConverterFactory.create(gson))
                .build();
    }
}
