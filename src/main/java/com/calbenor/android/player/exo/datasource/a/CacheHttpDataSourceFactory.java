/*
 * Plugs into ExoPlayer's HttpDataSource creation so that each source it creates reads from the
 * local cache. The default request properties passed in are not used, matching CacheHttpDataSource
 * ignoring request properties.
 */
package com.calbenor.android.player.exo.datasource.a;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class CacheHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return createCacheDataSource(defaultRequestProperties);
    }

    protected CacheHttpDataSource createCacheDataSource(
            HttpDataSource.RequestProperties defaultRequestProperties) {
        return new CacheHttpDataSource();
    }

}
