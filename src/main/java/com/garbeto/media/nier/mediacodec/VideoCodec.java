/*
 * Drives a video decoder whose output surface is an ExternalTexture, for a caller that pushes
 * packets one at a time. configure() must succeed before process(): it creates the texture,
 * configures and starts the decoder, then hands the texture to the Callback. process() waits for a
 * free input slot while draining output, copies the packet's bytes in, then drains without
 * waiting. Each rendered frame is reported to the sink as a zero-byte "Video" packet carrying only
 * its time, and the stream ends with an end-of-stream packet. release() can be called at any point
 * and leaves both decoder and texture null.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.opengl.ExternalTexture;

import java.nio.ByteBuffer;

/**
 * Decodes video packets into an ExternalTexture. Each decoded frame is rendered into the texture
 * and then announced downstream as an empty packet with its buffer info.
 */
public class VideoCodec {
    /**
     * A 10 ms wait, used for input slots and while draining to the end.
     */
    private static final long TIMEOUT_US = 10000;

    public interface Callback {
        /**
         * The texture the frames will arrive in, given once when the codec is configured.
         */
        void onFrameAvailable(ExternalTexture texture);
    }

    private final Callback callback;
    private CodecWrapper decoder;
    private ExternalTexture texture;

    public VideoCodec(Callback callback) {
        this.callback = callback;
    }

    public boolean configure(MediaFormat format) {
        try {
            texture = new ExternalTexture();
            decoder = new CodecWrapper(false, format);
            // The texture's Surface is the output, so decoded frames go to the texture rather than
            // into readable buffers.
            decoder.configure(format, texture.getSurface(), null, 0);
            decoder.start();
        } catch (Exception e) {
            // Undoes any partial setup; release() tolerates a decoder that never started.
            release();
            return false;
        }
        if (callback != null) {
            callback.onFrameAvailable(texture);
        }
        return true;
    }

    public boolean process(EncodedPacket packet, UnitCallback sink) {
        if (decoder == null) {
            return false;
        }
        int index;
        // While no input slot is free, output is drained to let the decoder move on; if that drain
        // reaches end of stream, the packet is dropped and true returned.
        while ((index = decoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            if (drain(sink, false)) {
                return true;
            }
        }
        if (packet.isEndOfStream()) {
            // An empty input carrying the end flag, after which the drain waits until the decoder
            // reports its last frame.
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(sink, true);
            return true;
        }
        if (!packet.hasData()) {
            // A packet without a sample (a format change or empty) still uses up the dequeued slot
            // as a zero-size buffer, and the call returns false.
            decoder.queueInputBuffer(index, 0, 0, 0, 0);
            return false;
        }
        MediaCodec.BufferInfo info = packet.getBufferInfo();
        ByteBuffer input = decoder.getInputBuffers()[index];
        input.clear();
        // The source is read from offset to offset + size through a duplicate, so the packet's
        // buffer keeps its position; the input is filled from index 0, hence offset 0 in the queue
        // call.
        ByteBuffer source = packet.getBuffer().duplicate();
        source.position(info.offset);
        source.limit(info.offset + info.size);
        input.put(source);
        decoder.queueInputBuffer(index, 0, info.size, info.presentationTimeUs, info.flags);
        drain(sink, false);
        return true;
    }

    /**
     * Renders the decoded frames; returns true at end of stream.
     */
    private boolean drain(UnitCallback sink, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // When draining to the end each poll waits TIMEOUT_US; otherwise it only polls, so
            // process() never blocks here.
            int index = decoder.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            // Other negative codes, such as format or buffer changes, fall through and the loop
            // polls again.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return false;
                }
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Releasing with render true sends the frame to the texture's Surface; empty
                // buffers are released without drawing.
                boolean render = info.size > 0;
                decoder.releaseOutputBuffer(index, render);
                if (render && sink != null) {
                    MediaCodec.BufferInfo frame = new MediaCodec.BufferInfo();
                    frame.set(0, 0, info.presentationTimeUs, 0);
                    // The packet carries only the timestamp; the picture itself is in the texture.
                    sink.onData(new EncodedPacket(ByteBuffer.allocate(0), frame, "Video"));
                }
                if (end) {
                    if (sink != null) {
                        sink.onData(EncodedPacket.endOfStream("Video"));
                    }
                    return true;
                }
            }
        }
    }

    public void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (RuntimeException e) {
                // not started
            }
            decoder.release();
            decoder = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
