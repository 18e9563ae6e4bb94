package com.calbenor.android.player.exo.datasource.a;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.e;
import com.calbenor.android.player.exo.datasource.CacheFileNames;
import com.calbenor.android.player.exo.datasource.load.VideoLoadManager;
import com.calbenor.base.util.IoUtils;

public class CacheHttpDataSource implements HttpDataSource {

    private e dataSpec;
    private String url;
    private CacheFile.Reader cacheReader;

    CacheHttpDataSource() {

    }

    @Override
    public void b() {
        // Closing the reader removes it from its CacheFile, so the registry can drop that file
        // once it has no other users.
        IoUtils.closeQuietly(cacheReader);
    }

    @Override
    public int a(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            return cacheReader.read(buffer, offset, readLength);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            throw new HttpDataSourceException(e.toString(), dataSpec, 2);
        }
    }

    @Override
    public long a(e dataSpec) {
        this.dataSpec = dataSpec;
        this.url = dataSpec.a.toString();
        cacheReader = VideoLoadManager.getInstance().getCacheStore()
                .openReader(CacheFileNames.getCachePath(url));
        cacheReader.seek(dataSpec.d);

        return -1;
    }

    @Override
    public Uri a() {
        return dataSpec.a;
    }

}
