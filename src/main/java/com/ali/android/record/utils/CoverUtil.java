/*
 * Builds JPEG cover images for videos on one shared background thread and reports each result
 * through CoverListener. generateCover shows a loading dialog, then branches by video type. Draft
 * videos go through a frame-export engine, which renders the cover frame with paster and, for one
 * video type, filter tasks before the bubble is drawn on top. The other type decodes a chosen
 * local image, scales it to screen width and can also draw the bubble. generateCoverFromVideo
 * takes the frame at one second with MediaMetadataRetriever and resizes it to the rotated video
 * size. Every save goes through saveBitmapJpeg, and dialog dismissals are posted to the main
 * thread.
 */
package com.ali.android.record.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.bean.bubble.BubbleRenderer;
import com.ali.android.record.bean.bubble.BubbleUtils;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.fragment.edit.PasterEditFragment;
import com.garbeto.media.facade.MediaFileInfo;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.Sticker;
import com.garbeto.media.nier.bean.export.Exporter;
import com.garbeto.media.nier.bean.export.FrameCallback;
import com.garbeto.media.nier.bean.export.PickFrameEngineFactory;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.util.BitmapUtils;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ObjectCopyUtils;
import com.calbenor.base.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Builder;

public class CoverUtil {

    /**
     * One worker thread for every cover job. Jobs run one at a time, in the order they are queued,
     * and stay off the caller's thread.
     */
    static private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The dialog is shown on the caller's thread before the job is queued. The type checks then
     * run on the executor, and a video that matches neither check takes neither path.
     */
    public static void generateCover(final Context context, final CoverInfo coverInfo, final CoverListener coverListener) {
        final Dialog dialog = DialogHelper.showLoading(context, false, null);
        executor.execute(() -> {
            if (VideoTypeUtil.isDraftVideo(coverInfo.video)) {
                renderVideoCover(context, coverInfo, coverListener, dialog);
            } else if (VideoTypeUtil.isResType5Video(coverInfo.video)) {
                generateCoverFromImage(context, coverInfo, coverListener, dialog);
            }
        });
    }

    /**
     * Produces one sticker task per paster, in list order. The result is an empty list when the
     * video is null or has no paster list.
     */
    public static List<RenderTask> createPasterTasks(Video video, boolean drawPaster) {
        List<RenderTask> renderTasks = new ArrayList<>();
        if (video == null) return renderTasks;

        if (video.getPasters() != null) {
            MediaFileInfo videoFileInfo = new MediaFileInfo(video.getPath());
            float screenRatio;
            // screenRatio converts edit-area coordinates to video pixels, using the dimension that
            // limits the fit. For example, if SCREEN_WIDTH is 720, a wider-than-edit-area
            // 1080-px-wide video gives 1080 / 720 = 1.5.
            if (isScreenRatioWider(videoFileInfo.getWidth(), videoFileInfo.getHeight())) {
                screenRatio = ((float) videoFileInfo.getWidth()) / PasterEditFragment.SCREEN_WIDTH;
            } else {
                screenRatio = ((float) videoFileInfo.getHeight()) / PasterEditFragment.EDIT_AREA_HEIGHT;
            }
            int screenWidth = ScreenUtils.getScreenWidth();
            // Paster sizes are stored on a 640 basis. On a 1080-px screen this factor is 1080 /
            // 640 = 1.6875.
            float paddingRatio = (screenWidth) / 640.0f;
            ArrayList<PasterDescriptor> finalDescriptorList = (ArrayList<PasterDescriptor>) (ArrayList) ObjectCopyUtils.copyParcelables(video.getPasters());
            for (int i = 0; i < finalDescriptorList.size(); i++) {
                PasterDescriptor pasterDescriptor = finalDescriptorList.get(i);
                // only the image bounds are needed to compute the scale
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With this flag set, decodeFile only fills outWidth and outHeight. outWidth is
                // the image's natural width, used as the divisor in the scale below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(String.format(Locale.ENGLISH, "%s/%s.png", pasterDescriptor.path, pasterDescriptor.name), options);

                int canvasWidth = ScreenUtils.getScreenWidth();
                int canvasHeight = ScreenUtils.getScreenHeight();

                // X is measured against screen width and Y against screen height, both from the
                // 640 basis. An x of 320 on a 1080-wide screen gives 540 px.
                int imageWidth = (int) (pasterDescriptor.x / 640.0f * canvasWidth);
                int imageHeight = (int) (pasterDescriptor.y / 640.0f * canvasHeight);

                // Scale = paster width in screen px divided by the image's natural width, then
                // mapped to video px. For example, width 200 × 1.6875 = 337.5 px, divided by a
                // 150-px image gives 2.25, and × 1.5 gives 3.375. X and Y use the same value, so
                // the aspect ratio is kept.
                Sticker sticker = Sticker.builder()
                        .path(pasterDescriptor.path)
                        .scaleX(pasterDescriptor.width * paddingRatio / options.outWidth * screenRatio)
                        .scaleY(pasterDescriptor.width * paddingRatio / options.outWidth * screenRatio)
                        .translateX(imageWidth * screenRatio)
                        .translateY(imageHeight * screenRatio)
                        .rotate(pasterDescriptor.rotation)
                        .build();
                // Descriptor type 1 becomes task type 2, and every other type becomes 1. Start and
                // end times are passed through unchanged.
                renderTasks.add(RenderTask.builder()
                        .startTime(pasterDescriptor.start).endTime(pasterDescriptor.end)
                        .type(pasterDescriptor.type == 1 ? 2 : 1)
                        .sticker(sticker)
                        .build());
            }
        }
        return renderTasks;
    }

    /**
     * Returns null when the video has no filter or the filter path is empty, so callers must check
     * for null. Filter tasks use type 3.
     */
    private static RenderTask createFilterTask(Video video) {
        RenderTask task = null;
        if (video.getFilter() != null) {
            com.ali.android.record.nier.model.Filter filter = video.getFilter();
            if (!TextUtils.isEmpty(filter.getPath())) {
                Sticker filterSticker = Sticker.builder()
                        .path(filter.getPath())
                        .build();
                task = RenderTask.builder()
                        .type(3).sticker(filterSticker).build();
            }
        }
        return task;
    }

    /**
     * Always uses the frame at 1000 ms. The work is queued on the executor, so this returns before
     * the cover exists.
     */
    public static void generateCoverFromVideo(String videoPath, String coverPath, CoverListener coverListener) {
        CoverUtil.saveVideoFrame(videoPath, 1000L, coverPath, coverListener);
    }

    private static void saveVideoFrame(final String videoPath, final long timeMs, final String coverPath, final CoverListener coverListener) {
        executor.execute(() -> {
            MediaFileInfo videoFileInfo = new MediaFileInfo(videoPath);
            int rotation = videoFileInfo.getRotation();
            // Rotations of 90 or 270 swap the axes, so the expected size matches the displayed
            // orientation. For example, 1920×1080 with rotation 90 expects 1080×1920.
            int videoWidth = getRotatedWidth(videoFileInfo.getWidth(), videoFileInfo.getHeight(), rotation);
            int videoHeight = getRotatedHeight(videoFileInfo.getWidth(), videoFileInfo.getHeight(), rotation);
            MediaMetadataRetriever mediaMetadataRetriever = null;
            Bitmap bitmap = null;
            Bitmap scaleBitmap = null;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoPath);
                // getFrameAtTime takes microseconds, so 1000 ms becomes 1,000,000 µs.
                bitmap = mediaMetadataRetriever.getFrameAtTime(timeMs * 1000);
                if (bitmap == null) {
                    // A negative time lets the retriever choose any representative frame, for
                    // clips with no frame at the requested time.
                    bitmap = mediaMetadataRetriever.getFrameAtTime(-1);
                }
                if (bitmap != null) {
                    // The frame is rescaled only when its size differs from the rotated video
                    // size. The listener always receives the size of the bitmap that was actually
                    // saved.
                    if (bitmap.getWidth() == videoWidth && bitmap.getHeight() == videoHeight) {
                        saveBitmapJpeg(bitmap, coverPath);
                        if (coverListener != null) {
                            coverListener.onSuccess(coverPath, bitmap.getWidth(), bitmap.getHeight());
                        }
                    } else {
                        scaleBitmap = BitmapUtils.scale(bitmap, videoWidth, videoHeight);
                        saveBitmapJpeg(scaleBitmap, coverPath);
                        if (coverListener != null) {
                            coverListener.onSuccess(coverPath, scaleBitmap.getWidth(), scaleBitmap.getHeight());
                        }
                    }
                }
            } catch (Exception e) {
                RecordAnalytics.reportCoverFail();
                if (coverListener != null) {
                    coverListener.onFailure();
                }
                e.printStackTrace();
            } finally {
                // Runs on both success and failure. An IOException from release is ignored so the
                // bitmaps below are still recycled.
                if (mediaMetadataRetriever != null) {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException ignored) {
                    }
                }
                BitmapUtils.recycle(bitmap, scaleBitmap);
            }
        });
    }

    /**
     * Runs on the executor. The exporter gets the video path, a frame-file list holding the cover
     * path, mode 1 and the cover time scaled by 1000. The rendered frame is later written back to
     * that same cover path.
     */
    private static void renderVideoCover(final Context context, final CoverInfo info, final CoverListener coverListener, final Dialog dialog) {
        Exporter exporter = PickFrameEngineFactory.create(info.video.getPath());
        List<String> list = new ArrayList<>();
        list.add(info.video.getCover().getImagePath());
        exporter.setFrameFiles(list);
        exporter.setMode(1);
        exporter.setTimestamp(info.video.getCover().getImageTime() * 1000L);
        List<RenderTask> tasks = new ArrayList<>();
        tasks.addAll(createPasterTasks(info.video, true));
        // The filter task is added only for res type 2 videos, after all paster tasks, so pasters
        // come first in the task list.
        if (VideoTypeUtil.isResType2(info.video)) {
            RenderTask task = createFilterTask(info.video);
            if (task != null) {
                tasks.add(task);
            }
        }
        exporter.setTasks(tasks);
        exporter.setCallback(new FrameCallback() {
            @Override
            public void onFrame(Bitmap bitmap, long pts, int index) {
                if (dialog != null) {
                    AppContext.postToMain(DismissAfterFrameTask.create(dialog));
                }
                drawBubble(context, new Canvas(bitmap), info.video, bitmap.getWidth(), bitmap.getHeight());
                saveBitmapJpeg(bitmap, info.video.getCover().getImagePath());
                if (coverListener != null) {
                    coverListener.onSuccess(info.video.getCover().getImagePath(), bitmap.getWidth(), bitmap.getHeight());
                }
                bitmap.recycle();
            }

            @Override
            public void onFailure() {
                RecordAnalytics.reportCoverFail();
                if (dialog != null) {
                    AppContext.postToMain(DismissAfterErrorTask.create(dialog));
                }
                if (coverListener != null) {
                    coverListener.onFailure();
                }
            }
        });
        // Called last, once the tasks and callback are in place. Results arrive only through the
        // callback.
        exporter.start();
    }

    /**
     * The cover picker value is cast to an int index into the local media list. For example, with
     * three images and a value of 2.0, the third image is used. When the list is empty, the index
     * is out of range or either path is empty, no callback runs.
     */
    private static void generateCoverFromImage(final Context context, final CoverInfo info, final CoverListener coverListener, final Dialog dialog) {
        if (!CollectionUtils.isEmpty(info.video.getLocalMediaList()) && info.video.getLocalMediaList().size() > (int) (info.video.getCover().getCoverPickerCurrent())) {
            String imagePath = info.video.getLocalMediaList().get((int) (info.video.getCover().getCoverPickerCurrent()));
            if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(info.video.getCover().getImagePath())) {
                Bitmap src = BitmapFactory.decodeFile(imagePath);
                if (src != null) {
                    Bitmap mutableBitmap = src.copy(Bitmap.Config.ARGB_4444, true);
                    // scale the image to the screen width
                    Matrix scaleMatrix = new Matrix();
                    // The same factor is applied to both axes, screen width divided by image
                    // width, so the aspect ratio is kept. For example, a 2160×3840 image on a
                    // 1080-px screen scales by 0.5 to 1080×1920.
                    scaleMatrix.postScale((float) ScreenUtils.getScreenWidth() / mutableBitmap.getWidth(), (float) ScreenUtils.getScreenWidth() / mutableBitmap.getWidth());
                    Bitmap bitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), scaleMatrix, true);
                    Canvas canvas = new Canvas(bitmap);
                    // Only this path honors CoverInfo.drawBubble. The exporter path always calls
                    // drawBubble.
                    if (info.drawBubble) {
                        drawBubble(context, canvas, info.video, bitmap.getWidth(), bitmap.getHeight());
                    }
                    // The image is saved before the intermediates are recycled. The scaled bitmap
                    // is recycled only after onSuccess, since its size is read for the callback.
                    saveBitmapJpeg(bitmap, info.video.getCover().getImagePath());
                    mutableBitmap.recycle();
                    src.recycle();
                    if (dialog != null) {
                        AppContext.postToMain(DismissAfterCopyTask.create(dialog));
                    }
                    if (coverListener != null) {
                        coverListener.onSuccess(info.video.getCover().getImagePath(), bitmap.getWidth(), bitmap.getHeight());
                    }
                    bitmap.recycle();
                } else {
                    // Decode failure still dismisses the dialog, then reports to analytics and to
                    // the listener.
                    if (dialog != null) {
                        AppContext.postToMain(DismissAfterDecodeFailTask.create(dialog));
                    }
                    RecordAnalytics.reportCoverFail();
                    if (coverListener != null) {
                        coverListener.onFailure();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the cover has a bubble. The bubble is drawn into a transparent layer of
     * the given size, which is then stretched over the whole canvas. Both callers pass the canvas
     * bitmap's own size, so the stretch keeps the scale at 1.
     */
    private static void drawBubble(final Context context, final Canvas canvas, final Video video, final int videoWidth, final int videoHeight) {
        if (video.getCover() != null && video.getCover().getBubble() != null) {
            // ratio maps bubble offsets from a preview that is screen width minus 148 dp wide to
            // output pixels. For example, on a 1080-px screen at density 3 the preview is 1080 -
            // 444 = 636 px, so a 720-px output gives about 1.132.
            float ratio = videoWidth / (float) (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(148.0F));
            Bitmap bubbleTempBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_4444);
            Canvas bubbleCanvas = new Canvas(bubbleTempBitmap);
            for (BubbleUtils.BubbleType bubbleType : BubbleUtils.BubbleType.values()) {
                // Only the first bubble type whose id matches is drawn. If no id matches, the
                // transparent layer is composited with nothing on it.
                if (bubbleType.getId() == video.getCover().getBubble().typeId) {
                    float bubbleScale = video.getCover().getBubble().scale;
                    BubbleRenderer bubbleRenderer = new BubbleRenderer(context);
                    bubbleRenderer.setStyle(BubbleUtils.getBubbleStyle(bubbleType));
                    bubbleRenderer.setText(video.getCover().getBubble().text);
                    Bitmap bubbleBitmap = bubbleRenderer.render();
                    // When rendering yields no bitmap, the method returns before anything is drawn
                    // onto the canvas.
                    if (bubbleBitmap == null) {
                        return;
                    }
                    int bitmapWidth = bubbleBitmap.getWidth();
                    int bitmapHeight = bubbleBitmap.getHeight();
                    // place the bubble around the canvas center, then rotate and scale it about its own center
                    int translateX = (int) (bubbleCanvas.getWidth() / 2 - bitmapWidth / 2 + video.getCover().getBubble().translationX * ratio);
                    int translateY = (int) (bubbleCanvas.getHeight() / 2 - bitmapHeight / 2 + video.getCover().getBubble().translationY * ratio);
                    Matrix bubbleMatrix = new Matrix();
                    bubbleMatrix.setTranslate(translateX, translateY);
                    // Rotation and then scaling pivot on the bubble's own center, the layer center
                    // plus the offset, so the center stays in place. The translate, rotate, scale
                    // order sets this result.
                    bubbleMatrix.postRotate(video.getCover().getBubble().rotation, bubbleCanvas.getWidth() / 2 + video.getCover().getBubble().translationX * ratio, bubbleCanvas.getHeight() / 2 + video.getCover().getBubble().translationY * ratio);
                    bubbleMatrix.postScale(bubbleScale * ratio, bubbleScale * ratio, bubbleCanvas.getWidth() / 2 + video.getCover().getBubble().translationX * ratio, bubbleCanvas.getHeight() / 2 + video.getCover().getBubble().translationY * ratio);
                    bubbleCanvas.drawBitmap(bubbleBitmap, bubbleMatrix, null);
                    bubbleBitmap.recycle();
                    break;
                }
            }
            canvas.drawBitmap(bubbleTempBitmap, new Rect(0, 0, bubbleTempBitmap.getWidth(), bubbleTempBitmap.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            canvas.save();
        }
    }

    /**
     * True when the video's height-to-width ratio is at most the edit area's, meaning the video is
     * relatively wider and its width sets the fit. A 1920×1080 video has a ratio of 0.5625.
     */
    private static boolean isScreenRatioWider(int videoWidth, int videoHeight) {
        return ((float) PasterEditFragment.EDIT_AREA_HEIGHT / PasterEditFragment.SCREEN_WIDTH) >= ((float) videoHeight / videoWidth);
    }

    // saves at full quality, re-compresses when the file exceeds 400 KB
    private static void saveBitmapJpeg(Bitmap bitmap, String coverPath) {
        FileUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, coverPath);
        File coverFile = new File(coverPath);
        // The limit is 400 × 1024 = 409,600 bytes. The second write replaces the file at quality
        // 75, and its size is not checked again.
        if (coverFile.length() > 400 * 1024) {
            FileUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 75, bitmap, coverPath);
        }
    }

    public static int getRotatedWidth(int width, int height, int rotation) {
        // Any other rotation, including 0 and 180, keeps the original width.
        return rotation == 90 || rotation == 270 ? height : width;
    }

    public static int getRotatedHeight(int width, int height, int rotation) {
        return rotation == 90 || rotation == 270 ? width : height;
    }

    /**
     * Lombok generates the builder. The private fields are read directly by CoverUtil because this
     * class is nested inside it.
     */
    @Builder
    public static class CoverInfo {
        private Video video;
        private boolean drawPaster;
        private boolean drawBubble;
    }

    /**
     * onSuccess receives the saved file path and the pixel size of the saved bitmap.
     * saveVideoFrame and generateCoverFromImage call the listener on the executor thread, not the
     * main thread.
     */
    public interface CoverListener {
        void onSuccess(String coverPath, int width, int height);
        void onFailure();
    }
}
