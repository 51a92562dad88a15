/*
 * Each call to execute runs one OkHttp GET, and all requests share a single client that is built
 * on first use. The answer is read on OkHttp's thread and then posted to the main thread. There,
 * deliver hands it on only if that call is still the current one and has not been cancelled. The
 * current call is the only shared state and is guarded by the request's lock.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One GET request to the app's API (URLs from AppUtils.buildUrl). The body, or the failure, is
 * handed to the listener on the main thread. A request object may be executed again; a new
 * execute or cancel drops the answer of the call before it.
 */
public class ApiRequest {
    public static final UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor();
    public static final LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
    private static OkHttpClient client;

    public final ResponseListener listener;
    /** Set by callers that need a context when the answer arrives; held weakly. */
    public WeakReference<Context> context;
    /** Caller's labels for telling its requests apart in the listener. */
    public String type;
    public String tag;
    private Call call;

    public ApiRequest(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Built once, on first use, under the class lock, so concurrent requests share one client and
     * its connection pool.
     */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(userAgentInterceptor)
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return client;
    }

    public void execute(String url) {
        // Cancelling first means each request has only one current call; deliver then drops the
        // earlier call's answer.
        cancel();
        Call started = client().newCall(new Request.Builder().url(url).get().build());
        synchronized (this) {
            call = started;
        }
        started.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the body on every path. A non-2xx status becomes an
                // IOException such as "HTTP 404 for <url>", and a null body is delivered as an
                // empty string.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliver(c, null, new IOException("HTTP " + response.code() + " for " + url));
                    } else {
                        deliver(c, body == null ? "" : body.string(), null);
                    }
                } catch (IOException e) {
                    deliver(c, null, e);
                }
            }
        });
    }

    public void load(String url) {
        execute(url);
    }

    public void cancel() {
        Call running;
        synchronized (this) {
            running = call;
            call = null;
        }
        if (running != null) {
            running.cancel();
        }
    }

    private void deliver(Call c, String body, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                // Stale or cancelled answers stop here. Clearing call afterwards makes a later
                // cancel do nothing and lets the next execute start fresh.
                if (call != c || c.isCanceled()) {
                    return;
                }
                call = null;
            }
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onResponseReceived(this, body);
            } else {
                listener.onRequestFailed(this, error);
            }
        });
    }
}
