/*
 * Start, pause and stop controls implemented by both decoders.
 */
package com.uc.falcon.decoder;

public interface PlaybackControl {
    void start();

    void pause();

    void stop();
}
