/*
 * Picks a video recorder for a camera render view and connects it to the view. startRecording
 * checks whether the device supports the surface format. If it does, a VideoRecorder goes to the
 * view's renderer; if not, a fallback VideoEncoder does. Both kinds get the same listener,
 * timestamp source, speed and video config. stopRecording detaches both kinds from the renderer,
 * then stops whichever one exists and clears its callbacks. The render view and listener must be
 * set before startRecording.
 */
package com.garbeto.media.controller;

import android.content.Context;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.DeviceCapability;
import com.garbeto.media.facade.record.RenderCameraView;
import com.garbeto.media.nier.record.timestamp.ElapsedTimestamp;
import com.garbeto.media.nier.record.timestamp.TimestampSource;
import com.garbeto.media.nier.record.video.VideoRecorder;
import com.garbeto.media.util.Logger;
import com.garbeto.media.video.EncoderCallback;
import com.garbeto.media.video.VideoEncoder;

public class RecordController {

    private Context context;
    private EncoderCallback listener;
    private RenderCameraView renderView;
    private VideoRecorder glRecorder;
    private VideoEncoder fallbackRecorder;
    private TimestampSource encodeCallback;
    private float speed = 1f;
    private VideoConfig videoConfig;

    public RecordController(Context context) {
        this.context = context;
    }

    public void setRenderView(RenderCameraView cameraView) {
        this.renderView = cameraView;
    }

    /**
     * The config reaches the renderer here only if a render view is already set. In every case the
     * stored config is used by the next startRecording.
     */
    public void setVideoConfig(VideoConfig config) {
        this.videoConfig = config;
        if (renderView != null) {
            renderView.getRenderer().setConfig(videoConfig);
        }
    }

    public void setListener(EncoderCallback listener) {
        this.listener = listener;
    }

    public void startRecording() {
        // All three must be present. Otherwise nothing is created and only a log line is written.
        if (listener != null && renderView != null && renderView.getRenderer() != null) {
            Logger.begin();
            boolean isFormatSupported = DeviceCapability.isSurfaceFormatSupported(context);
            Logger.end("Check surface format is supported.");
            // The timestamp source is created only once and is kept across recordings, because
            // stopRecording leaves this field set. A speed set after that point reaches the new
            // recorder but not this source.
            if (encodeCallback == null) {
                encodeCallback = new ElapsedTimestamp(speed);
            }
            Logger.begin();
            // Only one of the two recorder kinds is created, so only one of the two fields is
            // non-null after a start.
            if (isFormatSupported) {
                glRecorder = new VideoRecorder(videoConfig);
                glRecorder.setFrameRate(speed);
                glRecorder.setListener(listener);
                glRecorder.setTimestampSource(encodeCallback);
                renderView.getRenderer().setRecorder(glRecorder);
            } else {
                fallbackRecorder = new VideoEncoder(videoConfig, speed);
                fallbackRecorder.setOutputListener(listener);
                fallbackRecorder.setTimestampProvider(encodeCallback);
                renderView.getRenderer().setVideoEncoder(fallbackRecorder);
            }
            Logger.end("Create video record instance.");
        } else {
            Logger.info("LfMedia", "No listener or renderer, Can't start video recording.");
        }
    }

    public void stopRecording() {
        // 重置值
        Logger.info("LfMedia", "Stop video recording");
        // Both renderer slots are cleared whichever kind startRecording chose.
        if (renderView != null && renderView.getRenderer() != null) {
            renderView.getRenderer().setRecorder((VideoRecorder) null);
            renderView.getRenderer().setVideoEncoder((VideoEncoder) null);
        }
        // After stopping, the recorder drops the listener and timestamp source. The field is then
        // nulled, so a second call to stopRecording skips this block.
        if (glRecorder != null) {
            glRecorder.stop();
            glRecorder.setListener((EncoderCallback) null);
            glRecorder.setTimestampSource((TimestampSource) null);
            glRecorder = null;
        }

        if (fallbackRecorder != null) {
            fallbackRecorder.stop();
            fallbackRecorder.setOutputListener((EncoderCallback) null);
            fallbackRecorder.setTimestampProvider((TimestampSource) null);
            fallbackRecorder = null;
        }
    }

    /**
     * Only startRecording reads this value, so a change takes effect from the next recording.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setEncodeCallback(TimestampSource callback) {
        this.encodeCallback = callback;
    }
}
