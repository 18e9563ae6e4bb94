/*
 * Base for the surface video decoder: setSource stores the extractor and format and wraps the
 * SurfaceTexture in a new Surface for codec output; seekTo only records the target, -1 meaning
 * none, for the subclass thread to apply.
 */
package com.uc.falcon.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

public abstract class SurfaceDecoder implements PlaybackControl, SyncGate {
    protected MediaExtractor extractor;
    protected MediaFormat format;
    protected Surface surface;
    protected FrameScheduler sink;

    protected long seekTarget = -1L;

    public void setSource(MediaExtractor extractor, MediaFormat format, SurfaceTexture texture) {
        this.extractor = extractor;
        this.format = format;
        this.surface = new Surface(texture);
    }

    public void setSink(FrameScheduler sink) {
        this.sink = sink;
    }

    public void seekTo(long timeUs) {
        seekTarget = timeUs;
    }
}
