/*
 * Glide module that sets app-wide defaults: images decode as RGB_565 unless a request asks
 * otherwise, and the memory cache and bitmap pool take Glide's device-based sizes, each capped.
 */
package com.calbenor.android.base.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * Application RequestOptions
 */
public class GlideOptionModule extends AppGlideModule {
  private static final int SIZE_1M = 1024 * 1024;
  private static final int SIZE_5M = 5 * 1024 * 1024;

  @Override
  public boolean isManifestParsingEnabled() {
    // Returning false stops Glide from scanning the manifest for older module declarations, so
    // modules declared there are not applied.
    return false;
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // Example of the cap: a calculated size of 8 MB becomes 5 MB, while 3 MB is kept as is.
    MemorySizeCalculator builderResolver = new MemorySizeCalculator.Builder(context).build();
    int customLruCacheSize = builderResolver.getMemoryCacheSize();
    int customBitmapPoolSize = builderResolver.getBitmapPoolSize();

    RequestOptions requestOptions =
        new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565);
    builder
        .setDefaultRequestOptions(requestOptions)
        // Both caches are capped at 5 MB.
        .setMemoryCache(new LruResourceCache(Math.min(customLruCacheSize, SIZE_5M)))
        .setBitmapPool(new LruBitmapPool(Math.min(customBitmapPoolSize, SIZE_5M)));
  }
}
