/*
 * Wraps a BufferCodec created as an encoder for the "Audio" track; start, process and release pass
 * straight through, so the order of calls is whatever BufferCodec requires. The config constructor
 * first builds the format with MediaUtils.createAacFormat.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaFormat;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.util.MediaUtils;

import java.io.IOException;

/**
 * AAC encoder of PCM packets.
 */
public class MediaEncoder {
    private final BufferCodec codec;

    public MediaEncoder(AudioConfig config) {
        this(MediaUtils.createAacFormat(config));
    }

    /**
     * @throws IllegalStateException when no encoder can be created for the format
     */
    public MediaEncoder(MediaFormat format) {
        try {
            codec = new BufferCodec(true, format, "Audio");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean start() {
        return codec.start();
    }

    public boolean process(EncodedPacket packet, UnitCallback callback) {
        return codec.process(packet, callback);
    }

    public void release() {
        codec.release();
    }
}
