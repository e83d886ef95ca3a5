package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cache.CacheStore;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Part of the OkGo 2.x replacement written for this app (see {@link OkGo}): the request builder
 * shared by GET and POST. Setters return the request itself; {@link #execute(AbsCallback)} sends it
 * through OkHttp and serves the cache as its {@link CacheMode} says.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    /** Text params, in insertion order; a key may carry several values. */
    protected final LinkedHashMap<String, List<String>> urlParams = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private Object tag;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;
    private long cacheTime = CacheStore.NEVER_EXPIRE;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    public BaseRequest(String url) {
        this.url = url;
    }

    /** The tag that {@link OkGo#cancelTag(Object)} cancels by. */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R removeHeader(String key) {
        headers.remove(key);
        return (R) this;
    }

    /** Adds a param; isReplace (default true) replaces the earlier values of the key. */
    public R params(String key, String value, boolean... isReplace) {
        List<String> values = urlParams.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            urlParams.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** The key the cache keeps this request's body under; by default the URL with its params. */
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** How long a cached body may be served, in milliseconds; -1 (the default): always. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime < 0 ? CacheStore.NEVER_EXPIRE : cacheTime;
        return (R) this;
    }

    /** Connect timeout of this request only, in milliseconds. */
    public R connTimeOut(long connTimeOut) {
        this.connectTimeout = connTimeOut;
        return (R) this;
    }

    public R readTimeOut(long readTimeOut) {
        this.readTimeout = readTimeOut;
        return (R) this;
    }

    public R writeTimeOut(long writeTimeOut) {
        this.writeTimeout = writeTimeOut;
        return (R) this;
    }

    /** A request builder with this request's URL, method and body (headers and tag are added after). */
    protected abstract Request.Builder generateRequest() throws Exception;

    /** The URL with the params as its query. */
    protected HttpUrl urlWithParams() {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) throw new IllegalArgumentException("bad url: " + url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
            for (String value : e.getValue()) builder.addQueryParameter(e.getKey(), value);
        }
        return builder.build();
    }

    /**
     * Calls onBefore, then sends the request. The callback's results come on the main thread:
     * onSuccess or onError for the network, onCacheSuccess or onCacheError for the cache, then
     * onAfter. Requests cancelled through their tag call back nothing more.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        final Call call;
        try {
            if (cacheKey == null) cacheKey = urlWithParams().toString();
            Request.Builder builder = generateRequest();
            for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
            builder.tag(tag);
            call = client().newCall(builder.build());
        } catch (Exception e) {
            sendError(callback, null, null, e);
            return;
        }
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST || cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            if (readCache(callback, call) && cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) return;
        }
        call.enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) return;
                if (e instanceof SocketTimeoutException && retries < OkGo.getInstance().getRetryCount()) {
                    retries++;
                    c.clone().enqueue(this);
                    return;
                }
                sendError(callback, c, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    int code = response.code();
                    if (code == 404 || code >= 500) {
                        response.close();
                        throw new IllegalStateException("server error " + code);
                    }
                    byte[] body = null;
                    MediaType type = null;
                    if (usesCache()) {
                        // The body is read once here so that it can be both converted and cached.
                        ResponseBody raw = response.body();
                        type = raw.contentType();
                        body = raw.bytes();
                        response = response.newBuilder().body(ResponseBody.create(type, body)).build();
                    }
                    T data = callback.convertSuccess(response);
                    if (usesCache()) {
                        try {
                            CacheStore.put(cacheKey, type, body);
                        } catch (Exception e) {
                            OkGo.getInstance().logFailure(c, e);
                        }
                    }
                    if (!c.isCanceled()) sendSuccess(callback, data, c, response);
                } catch (Exception e) {
                    if (!c.isCanceled()) sendError(callback, c, response, e);
                }
            }
        });
    }

    private boolean usesCache() {
        return cacheMode != CacheMode.NO_CACHE && cacheMode != CacheMode.DEFAULT;
    }

    private OkHttpClient client() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeout <= 0 && readTimeout <= 0 && writeTimeout <= 0) return client;
        OkHttpClient.Builder builder = client.newBuilder();
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (writeTimeout > 0) builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Serves the cached body through the callback's converter: onCacheSuccess, or onCacheError
     * when there is no usable cache. Returns whether onCacheSuccess was sent.
     */
    private <T> boolean readCache(final AbsCallback<T> callback, final Call call) {
        final boolean last = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE;
        Exception error;
        try {
            Response cached = CacheStore.get(cacheKey, cacheTime, call.request());
            if (cached != null) {
                final T data = callback.convertSuccess(cached);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheSuccess(data, call);
                        if (last || cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) callback.onAfter(data, null);
                    }
                });
                return true;
            }
            error = new IllegalStateException("no cache for this key, or it has expired");
        } catch (Exception e) {
            error = e;
        }
        final Exception e = error;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCacheError(call, e);
                if (last) callback.onAfter(null, e);
            }
        });
        return false;
    }

    private <T> void sendSuccess(final AbsCallback<T> callback, final T data, final Call call, final Response response) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, call, response);
                callback.onAfter(data, null);
            }
        });
    }

    private <T> void sendError(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        OkGo.getInstance().logFailure(call, e);
        final boolean readCache = cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && call != null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                if (!readCache) callback.onAfter(null, e);
            }
        });
        if (readCache) readCache(callback, call);
    }

    private static void post(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }
}
