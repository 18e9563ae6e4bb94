/*
 * Base for the audio decoder, holding the extractor and format to read, the frame sink, the loop
 * flag and a pending seek; seekTo only records the time, which the subclass's thread applies.
 */
package com.uc.falcon.decoder;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public abstract class AbstractDecoder implements PlaybackControl, SyncGate {
    protected MediaExtractor extractor;
    protected MediaFormat format;
    protected FrameSink sink;
    protected SyncGate syncGate;

    /**
     * -1 means no seek is pending.
     */
    protected long seekTarget = -1L;
    public boolean loop = false;

    public void setSink(FrameSink sink) {
        this.sink = sink;
    }

    public void setSource(MediaExtractor extractor, MediaFormat format) {
        this.extractor = extractor;
        this.format = format;
    }

    public void seekTo(long timeUs) {
        seekTarget = timeUs;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean isReady(long timeUs) {
        if (syncGate != null)
            syncGate.isReady(timeUs);
        return true;
    }
}
