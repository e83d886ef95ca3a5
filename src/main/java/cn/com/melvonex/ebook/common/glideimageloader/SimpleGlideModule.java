/*
 * Glide module, enabled in the manifest, that sets app-wide Glide defaults and loads network
 * images through OkHttp3. Bitmaps are decoded as RGB_565. The disk cache is moved to
 * ENV.imageCacheFile and kept in a static field for other code. The memory cache and bitmap pool
 * are set to 1.2 times Glide's computed defaults.
 */
package cn.com.melvonex.ebook.common.glideimageloader;

import android.content.Context;

import cn.com.melvonex.ebook.config.ENV;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

/**
 * Glide 配置常用配置项，如：图片格式、缓存设置等。
 * 需要指定开启后，才能生效。
 */
public class SimpleGlideModule extends OkHttpGlideModule {

    /**
     * Null until Glide calls applyOptions; read it only after Glide has started.
     */
    public static DiskCache cache;

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        // 设置默认格式RGB_565
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

        // 缓存图片默认路径是：/sdcard/Android/data/<packate name>/cache/image_manager_disk_cache
        // 更改缓存图片路径
        cache = DiskLruCacheWrapper.get(ENV.imageCacheFile, 1024 * 1024 * 1024);
        // The factory returns the one shared instance, capped at 1024 * 1024 * 1024 =
        // 1,073,741,824 bytes (1 GiB).
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return cache;
            }
        });

        // 内存、BitmapPool
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        // The defaults depend on the device's memory class and screen size.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Example: a default of 20,000,000 bytes becomes 24,000,000; the cast drops any fraction.
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.2);
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.2);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

}
