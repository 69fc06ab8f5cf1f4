package com.solrorex.netUtils;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit instance for the back end whose base URL (ending in "/") is the system
 * property solrorex.base_url. The instance is rebuilt when that property changes. Callbacks run on the
 * main thread, as Retrofit does on a device.
 */
public class RetrofitClient {
    public static final String BASE_URL_PROPERTY = "solrorex.base_url";

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    /**
     * The method is synchronized, so concurrent callers never build two instances at once.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        // retrofitBaseUrl is set whenever retrofit is, so it is non-null here once a first
        // instance exists.
        if (retrofit == null || !retrofitBaseUrl.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
