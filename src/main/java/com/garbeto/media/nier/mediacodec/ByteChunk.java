/*
 * Holds the PCM bytes data[offset, offset + size) together with their presentation time in
 * microseconds; the array is stored as given.
 */
package com.garbeto.media.nier.mediacodec;

/**
 * A run of PCM bytes with its presentation time.
 */
public class ByteChunk {
    public final byte[] data;
    public final int offset;
    public final int size;
    public final long presentationTimeUs;

    public ByteChunk(byte[] data, int offset, int size, long presentationTimeUs) {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.presentationTimeUs = presentationTimeUs;
    }
}
