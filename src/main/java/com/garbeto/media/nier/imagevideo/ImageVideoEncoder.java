/*
 * Turns a list of image files into an H.264 MP4. execute checks the config and starts a worker
 * thread. encode decodes each image, letterboxes it into an RGBA frame, converts it once to YUV
 * and queues that buffer once per frame slot. Between inputs, drain moves any ready output into
 * the muxer, which starts once the encoder reports its format. A final empty end-of-stream buffer
 * lets the last drain wait for everything still in the codec.
 */
package com.garbeto.media.nier.imagevideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.garbeto.media.nier.util.MediaUtils;

import java.nio.ByteBuffer;

/**
 * Encodes a slideshow of images into an H.264 MP4 on a thread of its own: each image is fitted
 * into the frame (black bars) and held for the configured time.
 */
public class ImageVideoEncoder {
    /**
     * Fixes both the frames per image and the timestamp spacing: one frame every 1000000 / 15 ≈
     * 66,666 µs.
     */
    private static final int FRAME_RATE = 15;
    /**
     * Wait limit in microseconds for each dequeue call that blocks.
     */
    private static final long TIMEOUT_US = 10000;

    public interface Callback {
        void onStart();

        /**
         * Comes on the main thread once the file is written.
         */
        void onComplete();

        /**
         * Percent done, 0..100.
         */
        void onProgress(int progress);
    }

    /**
     * @return false when there is nothing to encode
     */
    public boolean execute(final ImageVideoConfig config, final Callback callback) {
        if (config == null || config.imagePaths == null || config.imagePaths.isEmpty() || config.outputPath == null) {
            return false;
        }
        // Returns before any encoding; onStart and onProgress run on this worker thread, and only
        // onComplete is posted to the main thread.
        new Thread(() -> encode(config, callback), "ImageVideoEncoder").start();
        return true;
    }

    static int framesPerImage(int durationMs) {
        // Integer division truncates: 1500 ms gives 22, and 50 ms gives 0, raised to 1 so every
        // image appears at least once. Durations above Integer.MAX_VALUE / 15 overflow the
        // multiplication.
        return Math.max(1, durationMs * FRAME_RATE / 1000);
    }

    private void encode(ImageVideoConfig config, Callback callback) {
        int width = MediaUtils.alignTo16(config.width);
        int height = MediaUtils.alignTo16(config.height);
        CodecWrapper codec = null;
        MediaMuxer muxer = null;
        try {
            callback.onStart();
            // Only planar or semi-planar YUV 4:2:0 comes back, and that choice drives the
            // converter used below.
            int colorFormat = CodecFactory.selectColorFormat();
            VideoConfig videoConfig = new VideoConfig.Builder().setSize(width, height).setBitRate(config.bitRate)
                    .setFrameRate(FRAME_RATE).setKeyFrameInterval(1).build();
            codec = CodecFactory.createEncoder(videoConfig, colorFormat);
            codec.start();
            muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A one-element array so drain can record the muxer track it adds and the next call
            // can see it.
            int[] track = {-1};
            int perImage = framesPerImage(config.duration);
            int total = perImage * config.imagePaths.size();
            int frameIndex = 0;
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Sized for ARGB_8888 at four bytes per pixel, so one buffer is reused for every
            // image.
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            for (String path : config.imagePaths) {
                drawFitted(frame, BitmapFactory.decodeFile(path));
                // copyPixelsToBuffer writes from the current position, so the buffer is rewound
                // before each image.
                pixels.clear();
                frame.copyPixelsToBuffer(pixels);
                // 19 is COLOR_FormatYUV420Planar, which gets I420; the semi-planar choice gets
                // NV12.
                byte[] yuv = colorFormat == 19
                        ? LFGlJni.convertRGBA2I420(pixels.array(), width, height, width, height, false, 0)
                        : LFGlJni.convertRGBA2NV12(pixels.array(), width, height, width, height, false, 0);
                for (int i = 0; i < perImage; i++, frameIndex++) {
                    // Timestamps come from the running frame index in long arithmetic: frame 15
                    // lands at 1,000,000 µs.
                    queue(codec, yuv, frameIndex * 1000000L / FRAME_RATE, false);
                    muxer = drain(codec, muxer, track, false);
                    // Computed before the index advances: with 44 frames the last call reports 43
                    // * 100 / 44 = 97, and 100 follows after the end.
                    callback.onProgress(frameIndex * 100 / total);
                }
            }
            // End of stream in an empty buffer of its own, so only the last drain meets it.
            queue(codec, new byte[0], total * 1000000L / FRAME_RATE, true);
            // Blocks until the end-of-stream output arrives, so every sample is written before the
            // muxer stops.
            drain(codec, muxer, track, true);
            frame.recycle();
            muxer.stop();
            muxer.release();
            // Cleared so the finally block does not stop or release the muxer a second time.
            muxer = null;
            callback.onProgress(100);
            MainThreadPoster.post(callback::onComplete);
        } catch (Exception e) {
            android.util.Log.e("ImageVideoEncoder", "encode failed", e);
        } finally {
            if (codec != null) {
                try {
                    // stop throws when start never ran, so the exception is swallowed to reach
                    // release.
                    codec.stop();
                } catch (RuntimeException ignored) {
                    // not started
                }
                codec.release();
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (RuntimeException ignored) {
                    // nothing was written
                }
                muxer.release();
            }
        }
    }

    private static void drawFitted(Bitmap frame, Bitmap image) {
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        // A file that failed to decode leaves a plain black frame.
        if (image == null) {
            return;
        }
        // Uses the smaller ratio so the whole image fits: 1080x1920 into 720x720 gives 0.375, a
        // 405x720 image placed 157.5 px from the left.
        float scale = Math.min(frame.getWidth() / (float) image.getWidth(), frame.getHeight() / (float) image.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((frame.getWidth() - image.getWidth() * scale) / 2, (frame.getHeight() - image.getHeight() * scale) / 2);
        canvas.drawBitmap(image, matrix, null);
        // The decoded image is recycled here, so it must not be used after this call.
        image.recycle();
    }

    private static void queue(CodecWrapper codec, byte[] yuv, long ptsUs, boolean last) {
        int index;
        // Spins, yielding between waits, until the codec frees an input buffer.
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            Thread.yield();
        }
        ByteBuffer input = codec.getInputBuffers()[index];
        input.clear();
        // Copies no more than the buffer holds; the empty end-of-stream array queues a size of 0.
        input.put(yuv, 0, Math.min(yuv.length, input.remaining()));
        codec.queueInputBuffer(index, 0, Math.min(yuv.length, input.capacity()), ptsUs,
                last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    private static MediaMuxer drain(CodecWrapper codec, MediaMuxer muxer, int[] track, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // Non-blocking between frames, returning as soon as nothing is ready; when untilEnd is
            // set it waits and loops until end of stream.
            int index = codec.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return muxer;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // The muxer can only start once the track is added, and the encoder's format is
                // known only at this point.
                track[0] = muxer.addTrack(format);
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffers()[index];
                // Codec-config buffers are skipped because that data travels in the format already
                // given to addTrack; samples arriving before a track exists are dropped.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track[0] >= 0) {
                    muxer.writeSampleData(track[0], output, info);
                }
                // Every dequeued buffer goes back to the codec, even when nothing is written.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return muxer;
                }
            }
        }
    }
}
