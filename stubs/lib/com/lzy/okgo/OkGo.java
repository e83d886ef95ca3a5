package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A small replacement, written for this app, of the OkGo 2.x HTTP client (that library is not
 * served by any registry). It keeps only the members the app calls and hands the HTTP work to
 * OkHttp 3: one shared client, requests tagged so that {@link #cancelTag(Object)} can cancel them,
 * and callbacks delivered on the main thread through {@link #getDelivery()}.
 */
public class OkGo {

    /** Default connect, read and write timeout, in milliseconds. */
    public static final long DEFAULT_MILLISECONDS = 60000;

    private static Application context;

    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private long connectTimeout = DEFAULT_MILLISECONDS;
    private long readTimeout = DEFAULT_MILLISECONDS;
    private long writeTimeout = DEFAULT_MILLISECONDS;
    /** Times a request that timed out is sent again. */
    private int retryCount = 3;
    private Interceptor logInterceptor;
    private Logger logger;
    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    private static class Holder {
        private static final OkGo INSTANCE = new OkGo();
    }

    public static OkGo getInstance() {
        return Holder.INSTANCE;
    }

    /** Must be called once from Application.onCreate: the context serves the cache and the callbacks. */
    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("OkGo.init(Application) has not been called");
        return context;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Main-thread handler on which every callback is delivered. */
    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Logs each request and response line (and, when isLogException is set, request failures)
     * to the java.util.logging logger named tag, at the given level.
     */
    public OkGo debug(String tag, final Level level, boolean isLogException) {
        final Logger log = Logger.getLogger(tag);
        logger = isLogException ? log : null;
        logInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                log.log(level, "--> " + request.method() + " " + request.url());
                long start = System.nanoTime();
                Response response = chain.proceed(request);
                long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                log.log(level, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
                return response;
            }
        };
        rebuild();
        return this;
    }

    public OkGo setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        rebuild();
        return this;
    }

    public OkGo setReadTimeOut(long readTimeOut) {
        this.readTimeout = readTimeOut;
        rebuild();
        return this;
    }

    public OkGo setWriteTimeOut(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        rebuild();
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must be >= 0");
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Logs a failed request when debug(..., true) was set. */
    public void logFailure(Call call, Exception e) {
        if (logger != null) {
            logger.log(Level.WARNING, "request failed: " + (call == null ? "" : call.request().url()), e);
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            if (logInterceptor != null) builder.addInterceptor(logInterceptor);
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /** The settings changed: the next request builds a client from them, sharing the old one's dispatcher. */
    private synchronized void rebuild() {
        if (okHttpClient == null) return;
        OkHttpClient.Builder builder = okHttpClient.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        builder.interceptors().clear();
        if (logInterceptor != null) builder.addInterceptor(logInterceptor);
        okHttpClient = builder.build();
    }

    /** Cancels every queued or running request made with this tag; cancelled requests call back nothing. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        OkHttpClient client = getOkHttpClient();
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
