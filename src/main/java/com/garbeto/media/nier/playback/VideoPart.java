/*
 * Decodes the video track of one file into a Surface backed by a SurfaceTexture on a new GL
 * texture, which the renderer then samples. prepare builds the extractor, the texture and surface,
 * and a decoder configured to output to that surface. start, pause, resume, stop and seekTo are
 * passed on to the decoder and do nothing before prepare succeeds. The frame listener given to
 * setCallback is handed to the decoder.
 */
package com.garbeto.media.nier.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.opengl.GlLog;
import com.garbeto.media.shortvideo.player.NormalVideoDecoder;

import java.io.IOException;

public class VideoPart {

    private final String path;

    private int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private NormalVideoDecoder player;
    private boolean frameAvailable = false;
    private NormalVideoDecoder.FrameListener callback;

    public VideoPart(String path) {
        this.path = path;
    }

    private boolean createTexture() {
        textureId = GlLog.createTexture();
        // A negative id means texture creation failed, and prepare then returns false.
        if (textureId < 0) {
            return false;
        }

        GlLog.configureTexture(textureId, true);

        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        // Fires when a new frame has been rendered into the surface; the flag lets the render side
        // check for it before updating the texture.
        surfaceTexture.setOnFrameAvailableListener(surfaceTexture -> frameAvailable = true);
        return true;
    }

    /**
     * May be called before or after prepare: prepare applies the stored listener, and this call
     * applies it to a decoder that already exists.
     */
    public void setCallback(NormalVideoDecoder.FrameListener callback) {
        this.callback = callback;
        if (player != null) {
            player.setFrameListener(callback);
        }
    }

    public boolean prepare() {
        MediaExtractor extractor;
        try {
            extractor = MediaUtils.createExtractor(path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        int trackIndex = MediaUtils.selectVideoTrack(extractor);
        // The texture is created only when a video track exists; it must come before configure,
        // which needs the surface.
        if (trackIndex < 0 || !createTexture()) {
            return false;
        }

        MediaFormat format = extractor.getTrackFormat(trackIndex);
        try {
            CodecWrapper wrapper = new CodecWrapper(false, format);
            // Decoded frames go to the surface, and through it to the texture.
            wrapper.configure(format, surface, null, 0);
            player = new NormalVideoDecoder(extractor, wrapper);
            player.setFrameListener(callback);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void seekTo(long ms) {
        if (player != null) {
            // The position is passed unchanged to resumeAt.
            player.resumeAt(ms);
        }
    }

    public int updateTexture() {
        if (surfaceTexture != null) {
            // Latches the newest frame into the texture; this must run on the thread holding the
            // GL context that owns it.
            surfaceTexture.updateTexImage();
        }
        return textureId;
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    public void getTransformMatrix(float[] mtx) {
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(mtx);
        }
    }
}
