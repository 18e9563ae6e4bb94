/*
 * Feeds packet bytes into a CodecWrapper and passes its output on to a UnitCallback. Call start
 * before process; process refuses input until it succeeds. A data packet is split across as many
 * input buffers as it needs, with ready output drained whenever no input buffer is free and once
 * at the end. An end-of-stream packet queues an empty buffer and waits until the codec flushes.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbeto.media.nier.mux.UnitCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Runs a MediaCodec on byte buffers: each packet's bytes go in, and everything the codec has
 * ready comes out to the callback. An end-of-stream packet drains the codec to its end.
 */
class BufferCodec {
    private static final long TIMEOUT_US = 10000;
    private final CodecWrapper codec;
    private final String trackType;
    private boolean started;

    BufferCodec(boolean encoder, MediaFormat format, String trackType) throws IOException {
        this.trackType = trackType;
        codec = new CodecWrapper(encoder, format);
        // Configured in the constructor, so start can be called directly afterwards.
        codec.configure(format, null, null, encoder ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
    }

    boolean start() {
        // A start failure is reported through the return value and the started flag instead of
        // being thrown.
        try {
            codec.start();
            started = true;
        } catch (RuntimeException e) {
            started = false;
        }
        return started;
    }

    boolean process(EncodedPacket packet, UnitCallback callback) {
        if (!started) {
            return false;
        }
        try {
            if (packet.isEndOfStream()) {
                int index;
                // Draining while waiting frees output buffers, which lets the codec return input
                // buffers.
                while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                    drain(callback, false);
                }
                // Empty buffer whose only content is the end flag, timed with the packet's own
                // timestamp.
                codec.queueInputBuffer(index, 0, 0, packet.getBufferInfo().presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(callback, true);
                return true;
            }
            if (!packet.hasData()) {
                return false;
            }
            MediaCodec.BufferInfo info = packet.getBufferInfo();
            ByteBuffer source = packet.getBuffer().duplicate();
            // Clamps to the backing buffer: capacity 100, offset 10 and size 200 give position 10
            // and limit 100, so 90 bytes are sent.
            source.limit(Math.min(source.capacity(), info.offset + info.size));
            source.position(Math.min(info.offset, source.limit()));
            // Runs at least once, so a packet whose clamped range is empty still queues one
            // zero-length buffer.
            do {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    drain(callback, false);
                    // In a do-while loop, continue re-tests the condition, so it retries only
                    // while bytes remain.
                    continue;
                }
                ByteBuffer input = codec.getInputBuffers()[index];
                input.clear();
                int count = Math.min(input.remaining(), source.remaining());
                // A duplicate is limited to this chunk so put copies exactly count bytes without
                // moving source.
                ByteBuffer part = source.duplicate();
                part.limit(part.position() + count);
                input.put(part);
                source.position(source.position() + count);
                // Every chunk keeps the packet's timestamp and flags; the end flag is removed
                // because only the end-of-stream path may send it.
                codec.queueInputBuffer(index, 0, count, info.presentationTimeUs, info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } while (source.hasRemaining());
            drain(callback, false);
            return true;
        } catch (RuntimeException e) {
            // Codec errors are reported to the callback with -1 instead of being thrown.
            callback.onError(-1);
            return false;
        }
    }

    /**
     * Hands on the output ready now; until end of stream when asked to.
     */
    private void drain(UnitCallback callback, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A format change is handed on as a packet of its own, ahead of the data it
                // describes.
                callback.onData(new EncodedPacket(codec.getOutputFormat(), trackType));
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec-config buffers are dropped, and empty buffers pass only when they carry
                // the end flag, so the receiver always sees the end.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && (info.size > 0 || end)) {
                    ByteBuffer output = codec.getOutputBuffers()[index];
                    MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                    // info is overwritten by the next dequeue, so the packet gets its own
                    // BufferInfo.
                    copy.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                    // copy() is taken while the codec still holds the output buffer, before
                    // releaseOutputBuffer returns it.
                    callback.onData(new EncodedPacket(output, copy, trackType).copy());
                }
                codec.releaseOutputBuffer(index, false);
                if (end) {
                    return;
                }
            }
        }
    }

    void stop() {
        if (started) {
            // The flag is cleared before stopping, so stop runs at most once per start.
            started = false;
            codec.stop();
        }
    }

    void release() {
        stop();
        codec.release();
    }
}
