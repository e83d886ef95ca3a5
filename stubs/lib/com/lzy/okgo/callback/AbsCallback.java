package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Part of the OkGo 2.x replacement written for this app: the callback of a request.
 * onBefore runs on the thread that calls execute, before the request is built (headers may still
 * be changed); convertSuccess runs on a worker thread; every other method runs on the main thread.
 */
public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    /** Turns the response into the result; an exception makes the request fail (onError). */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** The result read from the cache (see CacheMode). */
    public void onCacheSuccess(T t, Call call) {
    }

    /** response is null when no response arrived. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** No usable cache (see CacheMode). */
    public void onCacheError(Call call, Exception e) {
    }

    /** Called once when the request and any cache reading are over: t on success, e on failure. */
    public void onAfter(T t, Exception e) {
    }

    /** Download progress (FileCallback); progress is 0..1, networkSpeed in bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
