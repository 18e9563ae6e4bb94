/*
 * Callbacks of a cut: state changes and percent progress, then either completion or failure.
 */
package com.garbeto.media.facade.cut;

public interface CutListener {
    void onComplete();

    void onFailed();

    void onStateChanged(int state);

    /**
     * Percent done, 0..100.
     */
    void onProgress(int progress);
}
