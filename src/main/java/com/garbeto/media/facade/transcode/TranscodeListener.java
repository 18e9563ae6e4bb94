/*
 * Reports the outcome of a VideoTranscoder run, its progress along the way, and the pipeline's
 * error codes.
 */
package com.garbeto.media.facade.transcode;

public interface TranscodeListener {
    void onComplete();

    /**
     * The transcode was cancelled.
     */
    void onFail();

    void onError(int errorCode);

    /**
     * Percent done, 0..100.
     */
    void onProgress(int progress);
}
