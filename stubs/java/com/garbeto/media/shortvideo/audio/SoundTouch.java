// Stand-in for the native SoundTouch audio library behind its JNI class (no .so in the tree, none served): tempo and pitch change of 16-bit PCM, done in Java.
package com.garbeto.media.shortvideo.audio;

/**
 * Changes the tempo of 16-bit PCM without changing its pitch (overlap-add of windowed blocks),
 * then the pitch by resampling. Samples go in with putSamples and come out with receiveSamples.
 */
public class SoundTouch {
    private static final int BLOCK = 1024;
    private static final int HOP = BLOCK / 2;

    private final int channels;
    private float speed;
    private float pitch;
    private short[] input = new short[0];
    private int inputFrames;
    private double readPosition;
    private float[] overlap;
    private short[] output = new short[0];
    private int outputFrames;
    private double resamplePosition;
    private final float[] window = new float[BLOCK];

    /**
     * @param bytesPerSample only 2 (16-bit) is handled
     */
    public SoundTouch(int track, int channels, int sampleRate, int bytesPerSample, float tempo, float pitch) {
        // The track and sampleRate arguments go unused, and blocks stay a fixed 1024 frames at any
        // rate, whereas the SoundTouch library itself sizes its stretch windows in milliseconds
        // from the sample rate.
        this.channels = Math.max(1, channels);
        this.speed = tempo;
        this.pitch = pitch;
        for (int i = 0; i < BLOCK; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / BLOCK));
        }
        init();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void init() {
        clear();
    }

    public void clear() {
        inputFrames = 0;
        readPosition = 0;
        overlap = new float[HOP * channels];
        outputFrames = 0;
        resamplePosition = 0;
    }

    public void putSamples(byte[] data, int length) {
        int frames = length / (2 * channels);
        ensureInput(inputFrames + frames);
        for (int i = 0; i < frames * channels; i++) {
            input[inputFrames * channels + i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        inputFrames += frames;
        stretch();
    }

    /**
     * Copies out what is ready, at most the array's size; returns the byte count.
     */
    public int receiveSamples(byte[] data) {
        int frames = Math.min(outputFrames, data.length / (2 * channels));
        for (int i = 0; i < frames * channels; i++) {
            data[2 * i] = (byte) output[i];
            data[2 * i + 1] = (byte) (output[i] >> 8);
        }
        System.arraycopy(output, frames * channels, output, 0, (outputFrames - frames) * channels);
        outputFrames -= frames;
        return frames * 2 * channels;
    }

    /**
     * Pushes out the samples still held back, padding the last block with silence.
     */
    public void finish() {
        int pad = BLOCK;
        ensureInput(inputFrames + pad);
        java.util.Arrays.fill(input, inputFrames * channels, (inputFrames + pad) * channels, (short) 0);
        inputFrames += pad;
        stretch();
        inputFrames = 0;
        readPosition = 0;
    }

    public void release() {
        input = new short[0];
        output = new short[0];
        inputFrames = 0;
        outputFrames = 0;
    }

    private void ensureInput(int frames) {
        if (input.length < frames * channels) {
            input = java.util.Arrays.copyOf(input, frames * channels * 2);
        }
    }

    private void stretch() {
        double analysisHop = HOP * (speed / (pitch == 0 ? 1 : pitch));
        float[] block = new float[HOP * channels];
        while ((int) readPosition + BLOCK <= inputFrames) {
            int start = (int) readPosition;
            for (int f = 0; f < HOP; f++) {
                for (int c = 0; c < channels; c++) {
                    float head = input[(start + f) * channels + c] * window[f];
                    block[f * channels + c] = overlap[f * channels + c] + head;
                    overlap[f * channels + c] = input[(start + HOP + f) * channels + c] * window[HOP + f];
                }
            }
            emit(block);
            readPosition += analysisHop;
        }
        int consumed = (int) readPosition;
        if (consumed > 0) {
            System.arraycopy(input, consumed * channels, input, 0, (inputFrames - consumed) * channels);
            inputFrames -= consumed;
            readPosition -= consumed;
        }
    }

    /**
     * Appends a stretched block, resampled by the pitch.
     */
    private void emit(float[] block) {
        int frames = block.length / channels;
        int room = (int) (frames / pitch) + 2;
        if (output.length < (outputFrames + room) * channels) {
            output = java.util.Arrays.copyOf(output, (outputFrames + room) * channels * 2);
        }
        while (resamplePosition <= frames - 1) {
            int i = (int) resamplePosition;
            int next = Math.min(i + 1, frames - 1);
            float t = (float) (resamplePosition - i);
            for (int c = 0; c < channels; c++) {
                float v = block[i * channels + c] * (1 - t) + block[next * channels + c] * t;
                output[outputFrames * channels + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
            outputFrames++;
            resamplePosition += pitch;
        }
        resamplePosition -= frames;
    }
}
