/*
 * Carries one unit between pipeline stages, tagged with a track type string. A unit is either a
 * format change (format set, buffer and info null) or a sample (buffer and info set, format null).
 * Samples often wrap a codec's own output buffer, so the bytes can change once that buffer is
 * handed back; copy() detaches them first. isInvalid lets a caller reject info that points outside
 * its buffer before any bytes are read.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * What flows between providers, codecs and muxers: either a new format of a track, or a sample of
 * a track ("Audio", "Video") with its buffer info. An end-of-stream sample carries no bytes.
 */
public class EncodedPacket {
    private final ByteBuffer buffer;
    private final MediaCodec.BufferInfo bufferInfo;
    private final MediaFormat format;
    private final String trackType;

    public EncodedPacket(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, String trackType) {
        this.buffer = buffer;
        this.bufferInfo = bufferInfo;
        this.format = null;
        this.trackType = trackType;
    }

    public EncodedPacket(MediaFormat format, String trackType) {
        this.buffer = null;
        this.bufferInfo = null;
        this.format = format;
        this.trackType = trackType;
    }

    public EncodedPacket(ByteChunk chunk, String trackType) {
        // The chunk's range is wrapped and sliced, so index 0 of the new buffer is the chunk's
        // first byte and the info uses offset 0, the chunk size and no flags; e.g. offset 16, size
        // 100 gives a buffer of capacity 100 whose byte 0 is data[16].
        this(ByteBuffer.wrap(chunk.data, chunk.offset, chunk.size).slice(), info(0, chunk.size, chunk.presentationTimeUs, 0), trackType);
    }

    private static MediaCodec.BufferInfo info(int offset, int size, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(offset, size, ptsUs, flags);
        return info;
    }

    public static EncodedPacket endOfStream(String trackType) {
        // A zero-capacity buffer instead of null keeps hasData() true for the end-of-stream
        // sample, so consumers read it through the same path as other samples.
        return new EncodedPacket(ByteBuffer.allocate(0), info(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM), trackType);
    }

    /**
     * A packet with neither data nor format, for a sample that belongs to no wanted track.
     */
    public static EncodedPacket empty() {
        // The cast selects the buffer constructor; with null buffer and info, hasData,
        // isFormatChanged and isEndOfStream are all false.
        return new EncodedPacket((ByteBuffer) null, null, "");
    }

    /**
     * True when the info does not describe bytes inside the buffer or has a negative time.
     */
    public static boolean isInvalid(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Checked against capacity, not limit; e.g. offset 10 and size 20 on a capacity of 25
        // reach byte 30 > 25, so the info is invalid.
        return buffer == null || info == null || info.size < 0 || info.offset < 0
                || info.offset + info.size > buffer.capacity() || info.presentationTimeUs < 0;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public String getTrackType() {
        return trackType;
    }

    public boolean isFormatChanged() {
        return format != null;
    }

    /**
     * A sample, including the end-of-stream one.
     */
    public boolean hasData() {
        return format == null && buffer != null && bufferInfo != null;
    }

    public boolean isEndOfStream() {
        // Format packets and empty packets have null info, so they are never end of stream.
        return bufferInfo != null && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    /**
     * A copy that owns its bytes, so the codec buffer can be given back.
     */
    public EncodedPacket copy() {
        if (!hasData()) {
            return this;
        }
        // duplicate() gives its own position and limit, so the original packet's buffer state is
        // left untouched.
        ByteBuffer source = buffer.duplicate();
        // End is clamped to capacity and start to end, so info that reaches past the buffer copies
        // only the bytes that exist, at worst none, instead of throwing.
        int end = Math.min(source.capacity(), bufferInfo.offset + bufferInfo.size);
        source.limit(end);
        source.position(Math.min(bufferInfo.offset, end));
        ByteBuffer copied = ByteBuffer.allocate(source.remaining());
        copied.put(source);
        copied.flip();
        // The new info starts at 0 and keeps the time and flags, so an end-of-stream flag survives
        // the copy.
        return new EncodedPacket(copied, info(0, copied.remaining(), bufferInfo.presentationTimeUs, bufferInfo.flags), trackType);
    }
}
