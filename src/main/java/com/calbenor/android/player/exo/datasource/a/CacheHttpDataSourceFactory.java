package com.calbenor.android.player.exo.datasource.a;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class CacheHttpDataSourceFactory extends HttpDataSource.a_2 {

    /**
     * The request properties are ignored. Every call returns a new source that reads only the
     * local cache file.
     */
    @Override
    protected HttpDataSource b(HttpDataSource.c defaultRequestProperties) {
        return createCacheDataSource(defaultRequestProperties);
    }

    protected CacheHttpDataSource createCacheDataSource(
            HttpDataSource.c defaultRequestProperties) {
        return new CacheHttpDataSource();
    }

}
