/*
 * Abstract readable, seekable byte source that callers must close; open always builds an
 * OkHttpDataSource from the URL, timing policy and DNS-detect flag, so every caller gets that one
 * HTTP-backed implementation.
 */
package com.calbenor.android.player.exo.datasource.load;

import com.calbenor.base.net.policy.TimingPolicy;

import java.io.Closeable;
import java.io.IOException;

public abstract class DataSource implements Closeable {

    public static DataSource open(String url, TimingPolicy policy, boolean dnsDetect) {
        return createHttpSource(url, policy, dnsDetect);
    }

    private static DataSource createHttpSource(String url, TimingPolicy policy, boolean dnsDetect) {
        return new OkHttpDataSource(url, policy, dnsDetect);
    }

    public abstract int read(byte[] buffer) throws IOException;

    public abstract void seekTo(long position) throws IOException;

    public abstract long getPosition();

    public abstract long getLength();
}
