/*
 * Wraps a BufferCodec decoder for compressed audio. A codec that cannot be created leaves the
 * field null, after which start and process return false and stop and release do nothing, so
 * callers only see the failure through those return values.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaFormat;

import com.garbeto.media.nier.mux.UnitCallback;

import java.io.IOException;

/**
 * Decoder of compressed audio packets to PCM packets.
 */
public class AudioDecoder {
    private BufferCodec codec;

    public AudioDecoder(MediaFormat format) {
        try {
            // false selects a decoder; creation or configuration errors are swallowed here.
            codec = new BufferCodec(false, format, "Audio");
        } catch (IOException | RuntimeException e) {
            codec = null;
        }
    }

    public boolean start() {
        return codec != null && codec.start();
    }

    public boolean process(EncodedPacket packet, UnitCallback callback) {
        return codec != null && codec.process(packet, callback);
    }

    public void stop() {
        if (codec != null) {
            codec.stop();
        }
    }

    public void release() {
        if (codec != null) {
            codec.release();
            // Cleared so that repeated release calls do nothing.
            codec = null;
        }
    }
}
