/*
 * Encodes frames that the caller's GL code draws into the encoder's input surface and passes the
 * compressed output to a UnitCallback. start() must come before encode(). encode() runs with an
 * EGL context current: it makes a window surface on the codec's input surface on first use, draws,
 * stamps and swaps, restores the caller's surfaces, then drains ready output without blocking.
 * stop() signals end of input, drains until end of stream and releases the codec, reporting
 * failures there as onError(-1).
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.mux.UnitCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed from the GL thread: each frame is drawn into the encoder's input surface with
 * the GL context current on the calling thread, and the output is handed to the callback.
 */
public class VideoEncoder {
    private static final long TIMEOUT_US = 10000;

    /**
     * Draws one frame into the current surface, which is width x height.
     */
    public interface FrameInput {
        void draw(int width, int height);
    }

    private final VideoConfig config;
    private final CodecWrapper codec;
    private UnitCallback callback;
    private EGLDisplay display;
    private EGLSurface surface;
    private boolean started;

    public VideoEncoder(VideoConfig config) throws IOException {
        this.config = config;
        // The codec comes from CodecFactory; an IOException while creating it fails the
        // constructor.
        this.codec = CodecFactory.create(config);
    }

    public void setCallback(UnitCallback callback) {
        this.callback = callback;
    }

    public void start() {
        codec.start();
        started = true;
    }

    public void encode(long presentationTimeUs, FrameInput frame) {
        if (!started) {
            return;
        }
        // The caller's display and surfaces are saved so its binding can be restored after
        // drawing.
        EGLDisplay currentDisplay = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        // With no current context no surface can be made, so the frame is dropped without notice.
        if (context == EGL14.EGL_NO_CONTEXT) {
            return;
        }
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // The surface is created once, on the display current at the first encode, and reused for
        // every later frame.
        if (surface == null) {
            display = currentDisplay;
            int[] configId = new int[1];
            // The config id of the current context selects the identical EGLConfig, so the window
            // surface is compatible with that context in eglMakeCurrent.
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, count, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], codec.getInputSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(display, surface, surface, context);
        GLES20.glViewport(0, 0, config.width, config.height);
        frame.draw(config.width, config.height);
        // EGL takes nanoseconds; e.g. 33,333 us becomes 33,333,000 ns.
        EGLExt.eglPresentationTimeANDROID(display, surface, presentationTimeUs * 1000);
        EGL14.eglSwapBuffers(display, surface);
        // Puts back the caller's draw and read surfaces, so its own rendering continues where it
        // was.
        EGL14.eglMakeCurrent(currentDisplay, draw, read, context);
        drain(false);
    }

    private void drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (callback != null) {
                    // The output format is forwarded as a format packet when the codec announces
                    // it, which is before any sample.
                    callback.onData(new EncodedPacket(codec.getOutputFormat(), "Video"));
                }
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec config buffers and empty buffers are skipped; only samples with bytes
                // reach the callback.
                if (callback != null && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = codec.getOutputBuffers()[index];
                    MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                    copy.set(info.offset, info.size, info.presentationTimeUs, info.flags);
                    // copy() detaches the bytes because the output buffer is released on the next
                    // line and reused by the codec.
                    callback.onData(new EncodedPacket(output, copy, "Video").copy());
                }
                codec.releaseOutputBuffer(index, false);
                if (end) {
                    return;
                }
            }
        }
    }

    /**
     * Ends the stream, hands on the remaining output and releases the encoder.
     */
    public void stop() {
        if (started) {
            // Cleared first so encode() calls during or after stop return at once.
            started = false;
            try {
                codec.signalEndOfInputStream();
                drain(true);
                codec.stop();
            } catch (RuntimeException e) {
                if (callback != null) {
                    callback.onError(-1);
                }
            }
        }
        if (surface != null) {
            // Destroyed on the display it was made with, saved at the first encode.
            EGL14.eglDestroySurface(display, surface);
            surface = null;
        }
        // Released even when the encoder was never started.
        codec.release();
    }
}
