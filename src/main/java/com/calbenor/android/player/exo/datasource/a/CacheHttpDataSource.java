/*
 * Serves bytes from the local cache file for a URL, through the HttpDataSource interface, instead
 * of over the network. open maps the URL to its cache path, opens a reader from the registry held
 * by VideoLoadManager and seeks it to the requested position. read delegates to that reader, and
 * close releases it. open must run before read or getUri, since both use state it sets.
 */
package com.calbenor.android.player.exo.datasource.a;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.calbenor.android.player.exo.datasource.CacheFileNames;
import com.calbenor.android.player.exo.datasource.load.VideoLoadManager;
import com.calbenor.base.util.IoUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CacheHttpDataSource implements HttpDataSource {

    private DataSpec dataSpec;
    private String url;
    private CacheFile.Reader cacheReader;

    CacheHttpDataSource() {

    }

    @Override
    public void close() {
        IoUtils.closeQuietly(cacheReader);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // Returns 0 while the bytes are not cached yet; the cache reader never reports end of
            // input.
            return cacheReader.read(buffer, offset, readLength);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure from the reader is rethrown as an HttpDataSourceException carrying the
            // current DataSpec.
            throw new HttpDataSourceException(e.toString(), dataSpec, 2);
        }
    }

    @Override
    public long open(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        this.url = dataSpec.uri.toString();
        cacheReader = VideoLoadManager.getInstance().getCacheStore()
                .openReader(CacheFileNames.getCachePath(url));
        cacheReader.seek(dataSpec.position);

        // -1 here means the length is unknown, so the caller keeps reading rather than expecting a
        // fixed byte count.
        return -1;
    }

    @Override
    public Uri getUri() {
        return dataSpec.uri;
    }

    // The cache reader sends no request, so transfer listeners and request properties do not
    // apply.
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public void setRequestProperty(String name, String value) {
    }

    @Override
    public void clearRequestProperty(String name) {
    }

    @Override
    public void clearAllRequestProperties() {
    }

    /**
     * No HTTP response exists, so there is no status code and the headers are empty.
     */
    @Override
    public int getResponseCode() {
        return -1;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

}
