/*
 * Writes each encoded AAC frame to a file behind a 7-byte ADTS header, so the file plays without a
 * separate container. open must run first: it picks the sample-rate index and channel count that
 * every header reuses, and creates the stream. write then takes one encoder output buffer at a
 * time, and close ends the file.
 */
package com.ali.android.record.audio;

import android.media.MediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes encoded AAC frames to a file as an ADTS stream.
 */
public class AudioFileOutput {

    /**
     * Position in this table is the ADTS sampling-frequency index written into every header.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private final String path;
    private final boolean append;
    private FileOutputStream stream;
    private int rateIndex;
    private int channels;

    public AudioFileOutput(String path, boolean append) {
        this.path = path;
        this.append = append;
    }

    public String getPath() {
        return path;
    }

    void open(int sampleRate, int channels) throws IOException {
        // Index 4 is 44100, used when the requested rate is not in the table.
        rateIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        this.channels = channels;
        // Creates missing parent directories so that opening the stream does not fail on a new
        // path.
        new File(path).getParentFile().mkdirs();
        stream = new FileOutputStream(path, append);
    }

    void write(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        // Frame length counts the header too, e.g. a 300-byte payload gives 307.
        int length = info.size + 7;
        byte[] frame = new byte[length];
        // ADTS header: AAC LC, no CRC.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // Profile bits, rate index and the top bit of the channel count share this byte.
        frame[2] = (byte) ((1 << 6) + (rateIndex << 2) + (channels >> 2));
        // For 307, length >> 11 is 0, so only the two low channel bits fill this byte.
        frame[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        // Bits 3–10 of the length: (307 & 0x7FF) >> 3 = 38.
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        // Low three length bits plus the buffer-fullness bits: (3 << 5) + 0x1F = 127.
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
        // Narrows the buffer to the encoded payload that the codec reported, which need not start
        // at 0.
        data.position(info.offset);
        data.limit(info.offset + info.size);
        data.get(frame, 7, info.size);
        stream.write(frame);
    }

    /**
     * Can be called more than once; after the first call the stream is null and nothing happens.
     */
    void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }
}
