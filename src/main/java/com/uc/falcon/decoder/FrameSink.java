/*
 * Receives the audio decoder's output format changes and decoded frames.
 */
package com.uc.falcon.decoder;

public interface FrameSink {
    void onFormatChanged(int sampleRate, int channels);
    MediaFrame process(MediaFrame frame);
}
