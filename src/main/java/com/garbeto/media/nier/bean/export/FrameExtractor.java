/*
 * One shared instance offers three steps of an export. It picks the tasks that show at a given
 * time, reads the rendered frame back from GL, or decodes a frame straight from the file. Both
 * frame sources pass their bitmap to save(), which writes a JPEG at quality 90 when a path is
 * given and records that path for getLastFramePath.
 */
package com.garbeto.media.nier.bean.export;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;

import com.garbeto.media.nier.bean.core.RenderTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes exported frames: from the current GL framebuffer, or decoded from the file, saving each
 * as JPEG when a path is given. The last saved frame is what capture-frame stickers show.
 */
public class FrameExtractor {
    private static final FrameExtractor instance = new FrameExtractor();
    /**
     * Volatile because it may be written and read on different threads.
     */
    private volatile String lastFramePath;

    public static FrameExtractor getInstance() {
        return instance;
    }

    /**
     * The tasks showing at the time: no end time, or start <= time (ms) <= end.
     */
    public List<RenderTask> getTasksAt(List<RenderTask> tasks, long timeUs) {
        List<RenderTask> result = new ArrayList<>();
        long timeMs = timeUs / 1000;
        for (RenderTask task : tasks) {
            // A task from 2000 to 4000 ms is kept at 2,500,000 us (2500 ms) and dropped at
            // 4,500,000 us; an end of 0 or less keeps it at every time.
            if (task.getEndTime() <= 0 || (timeMs >= task.getStartTime() && timeMs <= task.getEndTime())) {
                result.add(task);
            }
        }
        return result;
    }

    /**
     * Reads the bound framebuffer (width x height) into a bitmap, upright; null if it fails.
     */
    public Bitmap saveScreenshot(String path, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Four bytes per RGBA pixel, so 1920 x 1080 needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // glGetError reports any error still pending, so an error left by an earlier GL call also
        // makes this return null.
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            return null;
        }
        byte[] rows = pixels.array();
        byte[] flipped = new byte[rows.length];
        int stride = width * 4;
        for (int y = 0; y < height; y++) {
            // GL rows start at the bottom, so row y moves to height - 1 - y: with a height of 3,
            // row 0 becomes row 2.
            System.arraycopy(rows, y * stride, flipped, (height - 1 - y) * stride, stride);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(flipped));
        // The bitmap is returned whether or not saving succeeded.
        save(bitmap, path);
        return bitmap;
    }

    /**
     * Decodes the frame nearest the time from the file, scaled to width x height.
     */
    public Bitmap extractFrame(String source, String path, int width, int height, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            // OPTION_CLOSEST decodes the frame nearest the time even when it is not a sync frame.
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame != null && width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                frame.recycle();
                frame = scaled;
            }
            // A null frame is neither scaled nor saved, and null is returned.
            save(frame, path);
            return frame;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    private void save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The path is recorded only when the file could be opened and compression threw
            // nothing.
            lastFramePath = path;
        } catch (IOException e) {
            // the bitmap is still handed on
        }
    }

    /**
     * The last frame saved, shown by a capture-frame sticker; null before any.
     */
    public String getLastFramePath(RenderTask task) {
        // Every task gets the same answer: the last path that save() recorded.
        return lastFramePath;
    }
}
