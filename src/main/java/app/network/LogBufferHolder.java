/*
 * Built once when the class loads. It shares ApiRequest's logging interceptor instance but not its
 * user agent interceptor.
 */
package app.network;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of the push registration: its requests go into the same log buffer (the last
 * ten requests) as the API requests'.
 */
public final class LogBufferHolder {
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ApiRequest.loggingInterceptor)
            .build();

    private LogBufferHolder() {
    }
}
