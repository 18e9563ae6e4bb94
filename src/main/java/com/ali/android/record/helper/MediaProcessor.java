/*
 * Turns a list of local media into paths ready for upload. Images are compressed first, and when
 * at least three come back, the original media list is also exported as a video. Progress from the
 * two stages is merged into one 0-100 scale, with compression covering 0-70 and video export
 * 70-100, and is posted to the main thread. The caller's callback receives onSuccess with image
 * paths, onSuccessResult with a video path plus image paths, or onFailure.
 */
package com.ali.android.record.helper;

import com.ali.android.record.bean.LocalMedia;
import com.calbenor.base.app.AppContext;

import java.util.ArrayList;

/**
 * 媒体处理管理器
 * 用于处理图片压缩和视频合成等耗时操作
 */
public class MediaProcessor {

    /**
     * 媒体处理回调接口
     */
    public interface MediaProcessCallback {
        /**
         * 处理开始回调
         */
        void onStart();

        /**
         * 处理进度回调
         * 在主线程中被调用
         *
         * @param progress 进度值(0-100)
         */
        void onProgress(int progress);

        /**
         * 纯图片结果回调
         *
         * @param compressedImgs 压缩后的图片路径列表
         */
        void onSuccess(ArrayList<String> compressedImgs);

        /**
         * 图片和视频路径组合回调
         *
         * @param videoPath      视频路径
         * @param compressedImgs 压缩后的图片路径列表
         */
        void onSuccessResult(String videoPath, ArrayList<String> compressedImgs);

        /**
         * 失败回调
         *  @param msg 错误信息
         */
        void onFailure(String msg);
    }

    /**
     * 开始处理媒体文件
     *
     * @param mediaList 媒体列表
     * @param callback  处理回调
     */
    public static void startProcessing(ArrayList<LocalMedia> mediaList, MediaProcessCallback callback) {
        // A null callback or an empty list returns without any callback, so onStart is never sent
        // in those cases.
        if (callback == null) {
            return;
        }

        if (mediaList == null || mediaList.size() == 0) {
            return;
        }

        processMediaList(mediaList,callback);
    }


    /**
     * 处理媒体图片
     *
     * @param mediaList 媒体列表
     */
    private static void processMediaList(final ArrayList<LocalMedia> mediaList, final MediaProcessCallback callback) {
        // Compression callbacks are forwarded to the caller. Only onProgress is rescaled and
        // posted to the main thread; the others are passed on directly.
        ImageCompressor.compressAsync(mediaList, new ImageCompressor.CompressCallback() {
            @Override
            public void onStart() {
                //这个回调代表压缩开始
                callback.onStart();
            }

            @Override
            public void onProgress(int progress) {
                reportProgress(10, progress, callback);
            }

            @Override
            public void onComplete(ArrayList<LocalMedia> compressResult) {
                // An empty compression result is reported as a failure rather than as an empty
                // success.
                if (compressResult == null || compressResult.size() == 0) {
                    callback.onFailure("complete result list is null");
                    return;
                }

                //图片数量小于3张，返回压缩后的图片列表
                if (compressResult.size() < 3) {
                    // With one or two images no video is made; for example, two results produce
                    // onSuccess with their two compressed paths.
                    ArrayList<String> imgList = new ArrayList<>();
                    for (LocalMedia media : compressResult) {
                        imgList.add(media.getPath());
                    }
                    callback.onSuccess(imgList);
                } else {
                    // The video is built from the original mediaList, while the image paths
                    // reported with it come from compressResult.
                    processLargeList(mediaList,compressResult, callback);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 处理数量不少于3张的合成视频
     *
     */
    private static void processLargeList(final ArrayList<LocalMedia> mediaList,final ArrayList<LocalMedia> compressResult, final MediaProcessCallback callback) {
        if (callback == null) {
            return;
        }
        // On export success, the compressed image paths are collected and returned together with
        // the video path.
        Pic2VideoManager.exportVideo(mediaList, new Pic2VideoManager.Pic2VideoListener() {


            @Override
            public void onSuccess(String videoPath) {
                ArrayList<String> imgList = new ArrayList<>();
                for (LocalMedia media : compressResult) {
                    imgList.add(media.getPath());
                }
                callback.onSuccessResult(videoPath, imgList);
            }

            @Override
            public void onProgress(int progress) {
                reportProgress(11, progress, callback);
            }
        });
    }

    /**
     * 上报处理进度
     *
     * @param process 阶段，10是图片，11是合成视频
     * @param progress 进度
     *
     */
    private static void reportProgress(int process, int progress, MediaProcessCallback callback) {
        // Stage 10 maps progress into 0-70 and stage 11 into 70-100. Progress 50 gives
        // (int)(0.5*70) = 35 in stage 10 and (int)(0.5*30) + 70 = 85 in stage 11. Any other stage
        // code is ignored.
        switch (process) {
            case 10: {
                //图片处理的进度
                int p = (int) ((progress / 100f) * 70);
                if (callback != null) {
                    final int finalProgress = p;
                    // The scaled value is copied into a final local so the posted Runnable can
                    // capture it, and onProgress then runs on the main thread as the interface
                    // states.
                    AppContext.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(finalProgress);
                        }
                    });
                }
            }
            break;
            case 11: {
                //视频处理的进度
                int p = (int) ((progress / 100f) * 30) + 70;
                if (callback != null) {
                    final int finalProgress = p;
                    AppContext.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(finalProgress);
                        }
                    });
                }
            }
            break;
            default:
                break;
        }
    }
}
