/*
 * start() lists the image files, sorts them by name, and starts a thread that decodes them in turn
 * into a queue of three, wrapping back to the first file. The thread blocks while three frames
 * wait, so decoding stays only that far ahead. nextFrame() takes a frame without waiting, and
 * stopLoading() interrupts the thread and recycles whatever is still queued.
 */
package com.garbeto.media.nier.bean.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Decodes the images of a directory (.png/.jpg/.webp, by name) in a loop on a background thread,
 * a few frames ahead of the reader.
 */
public class ImagePreloader {
    public static class ImageFrame {
        public final Bitmap bitmap;
        public final int index;

        ImageFrame(Bitmap bitmap, int index) {
            this.bitmap = bitmap;
            this.index = index;
        }
    }

    private final String path;
    private final BlockingQueue<ImageFrame> frames = new ArrayBlockingQueue<>(3);
    private Thread thread;

    public ImagePreloader(String path) {
        this.path = path;
    }

    public void start() {
        // listFiles returns null when the path is not a readable directory, and then nothing
        // starts.
        final File[] files = new File(path).listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"));
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files);
        thread = new Thread(() -> {
            try {
                // With four files the indexes run 0, 1, 2, 3, 0, and so on; a file that fails to
                // decode is skipped.
                for (int i = 0; !Thread.currentThread().isInterrupted(); i = (i + 1) % files.length) {
                    Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
                    if (bitmap != null) {
                        // An interrupt while blocked here throws InterruptedException, which ends
                        // the thread.
                        frames.put(new ImageFrame(bitmap, i));
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "ImagePreloader");
        thread.start();
    }

    public boolean hasFrames() {
        return !frames.isEmpty();
    }

    /**
     * The next decoded frame, or null when none is ready.
     */
    public ImageFrame nextFrame() {
        return frames.poll();
    }

    public void stopLoading() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        ImageFrame frame;
        while ((frame = frames.poll()) != null) {
            frame.bitmap.recycle();
        }
    }
}
