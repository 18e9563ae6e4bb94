/*
 * Wraps a VideoTranscoder for cutting. The setters forward the paths, size, bitrate and clip range
 * to it at once. start checks the inputs and maps the transcoder's callbacks onto the CutListener,
 * and release cancels the transcoder and drops the listener. Paths and range must be set before
 * start, since start validates them.
 */
package com.garbeto.media.facade.cut;

import android.text.TextUtils;

import com.garbeto.media.facade.transcode.TranscodeListener;
import com.garbeto.media.facade.transcode.VideoTranscoder;
import com.garbeto.media.facade.transcode.VideoTranscoderFactory;

import java.io.File;

/**
 * Cuts a range out of a video at the video's size and a bitrate.
 */
public class VideoCutter {
    public static final int START_OK = 50000;
    public static final int START_INVALID = 50001;
    public static final int STATE_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    private final VideoTranscoder transcoder = VideoTranscoderFactory.create(null);
    private String sourcePath;
    private String outputPath;
    /**
     * -1 marks an unset range; when endUs is below 0, start skips the range check.
     */
    private long startUs = -1;
    private long endUs = -1;
    private CutListener listener;

    /**
     * The constructor is package-private, so instances come from inside this package.
     */
    VideoCutter() {
    }

    public void setPaths(String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        transcoder.setPath(sourcePath, outputPath);
    }

    public void setVideoSize(int width, int height) {
        transcoder.setOutputSize(width, height);
    }

    public void setBitrate(int bitRate) {
        transcoder.setBitRate(bitRate);
    }

    /**
     * @param withoutAudio drops the audio of the range
     */
    public void setCutRange(long startUs, long endUs, boolean withoutAudio) {
        this.startUs = startUs;
        this.endUs = endUs;
        transcoder.setClipRange(startUs, endUs, !withoutAudio);
    }

    public void setListener(CutListener listener) {
        this.listener = listener;
    }

    /**
     * @return START_OK when the cut started; START_INVALID for missing paths or an empty range
     */
    public int start() {
        // For example, startUs 2000000 is rejected with endUs 2000000 or 1000000, while endUs -1
        // is accepted with any start.
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(outputPath) || !new File(sourcePath).exists()
                || (endUs >= 0 && endUs <= startUs)) {
            return START_INVALID;
        }
        transcoder.setListener(new TranscodeListener() {
            // The wrapper reads the listener field at callback time, so a listener set after start
            // still gets events, and release stops them.
            @Override
            public void onComplete() {
                if (listener != null) {
                    // Only success reports STATE_FINISHED; failures go straight to onFailed.
                    listener.onStateChanged(STATE_FINISHED);
                    listener.onComplete();
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onError(int errorCode) {
                // The error code is dropped, so onFail and onError look the same to the listener.
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
        transcoder.start();
        if (listener != null) {
            listener.onStateChanged(STATE_STARTED);
        }
        return START_OK;
    }

    public void release() {
        transcoder.cancel();
        listener = null;
    }
}
