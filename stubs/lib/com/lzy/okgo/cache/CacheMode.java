package com.lzy.okgo.cache;

/**
 * Cache modes of the OkGo 2.x replacement written for this app (see {@link com.lzy.okgo.OkGo}).
 * The cache keeps the last successful response body per cache key.
 */
public enum CacheMode {
    /** No cache (this replacement does not implement HTTP 304 revalidation). */
    DEFAULT,
    /** No cache. */
    NO_CACHE,
    /** Request; if the request fails, serve the cache (onCacheSuccess, or onCacheError when none). */
    REQUEST_FAILED_READ_CACHE,
    /** Serve the cache if there is one and send no request; otherwise request. */
    IF_NONE_CACHE_REQUEST,
    /** Serve the cache first (or onCacheError when none), then request anyway. */
    FIRST_CACHE_THEN_REQUEST
}
