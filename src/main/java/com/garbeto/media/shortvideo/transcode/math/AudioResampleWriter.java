/*
 * Resamples 16-bit little-endian interleaved PCM by linear interpolation between neighbouring
 * input frames and writes 16-bit output as it reads, so the whole conversion runs inside the
 * constructor. The output is flushed at the end; neither stream is closed here.
 */
package com.garbeto.media.shortvideo.transcode.math;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts little-endian PCM from one sample rate to another while it copies the input stream to
 * the output stream (linear interpolation); the work is done by the constructor.
 */
public class AudioResampleWriter {

    /**
     * @param inBytes  bytes per input sample; only 2 (16-bit) is handled
     * @param outBytes bytes per output sample; only 2 is handled
     * @param maxBytes how much input to read at most
     * @param gainDb   gain applied, in dB
     * @param dither   0 for none; other kinds are not done
     * @param clip     clamp to the 16-bit range instead of wrapping
     */
    public AudioResampleWriter(InputStream in, OutputStream out, int inRate, int outRate, int inBytes, int outBytes,
                               int channels, long maxBytes, double gainDb, int dither, boolean clip) throws IOException {
        // Gain in dB becomes a linear factor: 6 dB gives 10^(6/20) ≈ 1.995, and 0 dB gives 1.
        resample(new BufferedInputStream(in), new BufferedOutputStream(out), inRate, outRate, channels, maxBytes,
                (float) Math.pow(10, gainDb / 20), clip);
    }

    /**
     * Reads one interleaved frame, low byte then high byte per channel; the short cast
     * sign-extends, so bytes 0x00, 0xFF give -256. Returns -1 on a missing byte, so a truncated
     * last frame is dropped.
     */
    private static int readFrame(InputStream in, int[] frame, int channels) throws IOException {
        for (int c = 0; c < channels; c++) {
            int low = in.read();
            int high = in.read();
            if (low < 0 || high < 0) {
                return -1;
            }
            frame[c] = (short) ((high << 8) | low);
        }
        return channels;
    }

    private static void resample(InputStream in, OutputStream out, int inRate, int outRate, int channels, long maxBytes,
                                 float gain, boolean clip) throws IOException {
        int[] previous = new int[channels];
        int[] current = new int[channels];
        // The input limit in whole frames: maxBytes 4410 in stereo gives 4410 / 4 = 1102. Nothing
        // is written when this is zero or no frame can be read.
        long framesLeft = maxBytes / (2L * channels);
        if (framesLeft <= 0 || readFrame(in, previous, channels) < 0) {
            out.flush();
            return;
        }
        framesLeft--;
        boolean ended = framesLeft <= 0 || readFrame(in, current, channels) < 0;
        framesLeft--;
        // Input frames per output frame: 44100 to 22050 gives 2.0, and 22050 to 44100 gives 0.5.
        // position is the output point's offset from previous toward current.
        double step = inRate / (double) outRate;
        double position = 0;
        while (true) {
            // Slides the two-frame window until position drops below 1; once framesLeft reaches 0,
            // no more input is read.
            while (position >= 1 && !ended) {
                System.arraycopy(current, 0, previous, 0, channels);
                ended = framesLeft <= 0 || readFrame(in, current, channels) < 0;
                framesLeft--;
                position -= 1;
            }
            // Stops when the window cannot move further; after the input ends, only a point at
            // exactly position 0, which equals previous, is still written.
            if (position >= 1 || (ended && position > 0)) {
                break;
            }
            for (int c = 0; c < channels; c++) {
                float value = (float) ((previous[c] + (current[c] - previous[c]) * position) * gain);
                // With clip the value is clamped to -32768..32767; without it the short cast
                // wraps, so 40000 becomes -25536.
                int sample = clip ? Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value))) : (short) Math.round(value);
                out.write(sample & 0xff);
                out.write((sample >> 8) & 0xff);
            }
            position += step;
        }
        out.flush();
    }
}
