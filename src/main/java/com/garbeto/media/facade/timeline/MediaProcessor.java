/*
 * Produces the file at outputPath from a source video by choosing one route from the options set
 * beforehand. Direct mode uses a ReverseTranscoder; filters, watermark and render tasks use the
 * audio-package Mp4Transcoder; music or speed alone, and transition or speed curves, use the plain
 * Mp4Transcoder; with no options at all the source is only copied through. Transcoding jobs write
 * to tempPath, and their listeners then run addMetadata into outputPath, delete the temporary
 * file, probe the result and forward onReport, onError, onProgress or onCancel to the caller's
 * Listener. Setters must run before process().
 */
package com.garbeto.media.facade.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.facade.tracking.EventTracker;
import com.garbeto.media.metadata.MetaDataInserter;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.mediacodec.MediaFileProbe;
import com.garbeto.media.nier.report.MediaTrackInfo;
import com.garbeto.media.nier.report.ReportCollector;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.opengl.GlFilter;
import com.garbeto.media.shortvideo.pipeline.AudioFrameInfo;
import com.garbeto.media.shortvideo.reverse.ReverseTranscoder;
import com.garbeto.media.shortvideo.transcode.Mp4Transcoder;
import com.garbeto.media.util.FileUtils;

import java.io.File;
import java.util.List;

public class MediaProcessor {

    /**
     * Callbacks to the caller: onSuccess is sent once a job has been started, the finished file is
     * announced through onReport, and failures arrive through onError with a numeric code.
     */
    public interface Listener {

        void onSuccess();

        void onError(int error);

        void onReport(MediaTrackInfo reportInfo);

        void onCancel();

        void onProgress(int progress);
    }

    private String sourcePath;
    private String tempPath;
    private String outputPath;
    private List<RenderTask> renderTasks;
    private Bitmap watermark;
    private GlFilter renderer;
    private AudioFrameInfo backgroundMusic;
    private float musicVolume = 1.0f;

    /**
     * At most one of the two curves and direct mode is active at a time; each of their setters and
     * the direct-mode methods clear the others.
     */
    private TransitionCurve transitionCurve = null;
    private SpeedCurve speedCurve = null;

    private float speed = 1.0f;

    /**
     * Handed to the ReverseTranscoder and the audio-package Mp4Transcoder; no setter here changes
     * it from 4000.
     */
    private int bitrate = 4000;

    private int width = 360;
    private int height = 640;
    private boolean directMode;
    /**
     * Starts as an empty list; it reaches the encoder only after setEffectConfig has raised
     * effectChanged.
     */
    private FilterEffectList effectConfig = new FilterEffectList();
    private boolean effectChanged;

    private Context context;

    private Listener listener;

    public MediaProcessor(Context context) {
        this.context = context;
    }

    /**
     * 设置递进曲线.
     *
     * @param curve 递进曲线
     * @see #speedCurve
     */
    public void setTransitionCurve(TransitionCurve curve) {
        // A null curve is ignored and leaves the current mode untouched.
        if (curve != null) {
            transitionCurve = curve;
            speedCurve = null; // 与递进曲线互斥
            directMode = false;
        }
    }

    /**
     * 设置变速曲线.
     *
     * @param curve 变速曲线
     * @see #transitionCurve
     */
    public void setSpeedCurve(SpeedCurve curve) {
        if (curve != null) {
            this.speedCurve = curve;
            this.transitionCurve = null; // 与变速曲线互斥
            directMode = false;
        }
    }

    /**
     * 设置直接模式.
     *
     * @see #disableDirectMode
     */
    public void enableDirectMode() {
        directMode = true;
        transitionCurve = null; // 与直接模式互斥
        speedCurve = null; // 与直接模式互斥
    }

    /**
     * 撤销直接模式.
     *
     * @see #enableDirectMode()
     */
    public void disableDirectMode() {
        // Besides leaving direct mode, this drops any curve set earlier, so curves must be set
        // again afterwards.
        directMode = false;
        transitionCurve = null;
        speedCurve = null;
    }

    public void setRenderTasks(List<RenderTask> renderTasks) {
        this.renderTasks = renderTasks;
    }

    /**
     * 设置滤镜配置.
     *
     * @param config 滤镜配置
     * @see #effectChanged
     */
    public synchronized void setEffectConfig(FilterEffectList config) {
        // Any call, even with an unchanged list, marks effects as changed and so routes process()
        // to the encoder branch.
        this.effectConfig = config;
        this.effectChanged = true;
    }

    /**
     * 设置水印.
     *
     * @param bitmap 水印bitmap对象
     */
    public void setWatermark(Bitmap bitmap) {
        // A recycled bitmap counts as no bitmap and clears any watermark set before.
        if (bitmap != null && !bitmap.isRecycled()) {
            watermark = bitmap;
        } else {
            watermark = null;
        }
    }

    /**
     * 设置背景音乐.
     *
     * @param path 音乐路径
     * @param inTimeUs 起始时间
     * @param durationUs 时长
     * @see #musicVolume
     */
    public void setBackgroundMusic(String path, long inTimeUs, long durationUs) {
        // A null path keeps whatever music was set earlier. The current musicVolume is copied into
        // the new entry, and setMusicVolume also updates an existing entry, so the two setters
        // work in either order.
        if (path != null) {
            backgroundMusic = new AudioFrameInfo();
            backgroundMusic.path = path;
            backgroundMusic.startTimeUs = inTimeUs;
            backgroundMusic.durationUs = durationUs;
            backgroundMusic.speed = musicVolume;
        }
    }

    /**
     * 设置视频速率.
     *
     * @param speed 视频速率
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 设置音乐音量.
     *
     * @param musicVolume 音乐音量
     */
    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
        if (backgroundMusic != null) {
            backgroundMusic.speed = musicVolume;
        }
    }

    /**
     * 设置视频编码width/height.
     *
     * @param width 宽度
     * @param height 高度
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置输入源的路径.
     *
     * @param sourcePath 路径
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * 设置文件输出的路径.
     *
     * @param path 视频文件路径path
     */
    public void setOutputPath(String path) {
        // The job writes to a sibling temporary file (out.mp4 gives out.mp4.tmp); outputPath is
        // written only by addMetadata when the job ends.
        outputPath = path;
        tempPath = path + ".tmp";
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Branches are tested in order, so direct mode wins over everything. The second branch also
     * catches a null renderTasks list, so the curve runners are reached only when renderTasks is a
     * non-null empty list and no watermark, effect change, music or speed other than 1 is set.
     * With none of these set, the source goes straight through addMetadata into outputPath.
     */
    public void process() {
        if (TextUtils.isEmpty(sourcePath)) {
            if (listener != null) {
                listener.onError(40004);
            }
        } else if (directMode) {
            // 直接模式
            runPipeline();
        } else if (watermark != null || effectChanged || renderTasks == null || renderTasks.size() > 0 || backgroundMusic != null || speed != 1.0f) {
            // 带有滤镜/水印/背景音乐/视频速率
            if (!processMusicOnly(sourcePath)) {
                runEncoder();
            } else {
                Log.d("LfMedia","processorBackgroundMusicOnly");
            }
        } else if (transitionCurve != null) {
            // 带有递进
            runWithTransition(sourcePath);
        } else if (speedCurve != null){
            runWithSpeed(sourcePath);
        } else {
            addMetadata(sourcePath, outputPath);
            if (listener != null) {
                if (probeDuration(outputPath) < 0) {
                    listener.onError(40002);
                } else {
                    listener.onReport(MediaFileProbe.probe(outputPath));
                }
            }
        }
    }

    /**
     * The job starts only when prepare returns 10000; any other value is reported as 40008 and
     * nothing is started.
     */
    private void runPipeline() {
        pipeline = new ReverseTranscoder(context);
        pipeline.setPaths(sourcePath, tempPath);
        pipeline.setBitrate(bitrate);
        pipeline.setListener(pipelineListener);
        pipeline.setWatermark(watermark);
        pipeline.setFilter(renderer);
        pipeline.setAudioEffect(backgroundMusic);
        pipeline.setVolume(speed);
        int ret = pipeline.prepare();
        if (ret == 10000) {
            pipeline.start();
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onError(40008);
            }
        }
    }

    /**
     * The effect list is passed only after setEffectConfig, and render tasks only when the list is
     * non-empty. Curves are passed as they are, possibly null, and only a prepare result of 50000
     * starts the job.
     */
    private void runEncoder() {
        encoder = new com.garbeto.media.shortvideo.transcode.audio.Mp4Transcoder(context);
        if (effectChanged) {
            encoder.setEffect(effectConfig);
        }
        encoder.setPaths(sourcePath, tempPath);
        encoder.setMaxResolution(bitrate);
        encoder.setListener(encoderListener);
        encoder.setOverlayBitmap(watermark);
        encoder.setFilter(renderer);
        if (renderTasks != null && renderTasks.size() > 0) {
            encoder.setRenderTasks(renderTasks);
        }
        encoder.setOutputSize(width, height);
        encoder.setAudioMix(backgroundMusic);
        encoder.setVolume(speed);
        encoder.setTransitionCurve(transitionCurve);
        encoder.setSpeedCurve(speedCurve);

        int ret = encoder.prepare();
        if (ret == 50000) {
            encoder.start();
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onError(40008);
            }
        }
    }

    /**
     * There is no prepare step: the job is started directly, onSuccess follows at once, and the
     * result arrives through transcodeCallback.
     */
    private void runWithTransition(String path) {
        transcoder = new Mp4Transcoder(context, path, tempPath);
        transcoder.setTimeRemapper(transitionCurve);
        transcoder.setListener(transcodeCallback);
        transcoder.start();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void runWithSpeed(String path) {
        transcoder = new Mp4Transcoder(context, path, tempPath);
        transcoder.setTrimSource(speedCurve);
        transcoder.setListener(transcodeCallback);
        transcoder.start();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Returns true only when music or a speed other than 1 is the sole change: no watermark, no
     * effect change, no curve, no direct mode, and renderTasks non-null and empty. Example: music
     * with an empty task list starts a plain Mp4Transcoder clip job; adding a watermark returns
     * false, and the caller falls back to runEncoder.
     */
    private boolean processMusicOnly(String path){
        if (watermark == null && !effectChanged && renderTasks != null && renderTasks.size() == 0 && transitionCurve == null

                && !directMode && speedCurve == null

                && (backgroundMusic != null || speed != 1.0f)) {
            transcoder = new Mp4Transcoder(context, path, tempPath);
            transcoder.setListener(transcodeCallback);
            transcoder.setClip(backgroundMusic, speed);
            transcoder.start();
            if (listener != null) {
                listener.onSuccess();
            }
            return true;
        }
        return false;
    }

    /**
     * Holds the job started by the latest process() call so it stays reachable while it runs; each
     * branch assigns only its own field.
     */
    private ReverseTranscoder pipeline;

    private Mp4Transcoder transcoder;

    private com.garbeto.media.shortvideo.transcode.audio.Mp4Transcoder encoder;

    /**
     * Completion turns the temporary file into outputPath with metadata, removes the temporary
     * file and probes the output before the caller hears onReport or onError.
     */
    private ReverseTranscoder.Listener pipelineListener = new ReverseTranscoder.Listener() {

        @Override
        public void onFinished() {
            addMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if (listener != null) {
                if (probeDuration(outputPath) < 0) {
                    listener.onError(40002);
                } else {
                    listener.onReport(MediaFileProbe.probe(outputPath));
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onInterrupted() {
            // On interruption the final output, not the temporary file, is deleted before
            // onCancel.
            deleteOutput();
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    private Mp4Transcoder.TranscodeListener transcodeCallback = new Mp4Transcoder.TranscodeListener() {

        @Override
        public void onStart() {
            addMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if (listener != null) {
                if (probeDuration(outputPath) < 0) {
                    listener.onError(40002);
                } else {
                    listener.onReport(MediaFileProbe.probe(outputPath));
                }
            }
        }

        @Override
        public void onFinish() {
            addMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if (listener != null) {
                if (probeDuration(outputPath) < 0) {
                    listener.onError(40002);
                } else {
                    listener.onReport(MediaFileProbe.probe(outputPath));
                }
            }
        }

        @Override
        public void onError(int error) {
            // The transcoder's error code is forwarded unchanged after the final output is
            // deleted.
            deleteOutput();
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    };


    private com.garbeto.media.shortvideo.transcode.audio.Mp4Transcoder.TranscodeListener encoderListener = new com.garbeto.media.shortvideo.transcode.audio.Mp4Transcoder.TranscodeListener() {

        @Override
        public void onFinished() {
            addMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if (listener != null) {
                if (probeDuration(outputPath) < 0) {
                    listener.onError(40002);
                } else {
                    listener.onReport(MediaFileProbe.probe(outputPath));
                }
            }
        }

        @Override
        public void onError(int error) {

        }

        @Override
        public void onInterrupted() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    };

    /**
     * Takes the collected report from ReportCollector, which also clears it, and embeds it while
     * writing output from input. If any step throws, output is produced by ResourceUtils.copyFile
     * instead and the failure is logged and sent to EventTracker, so callers still get a file,
     * only without the report.
     */
    private void addMetadata(String input, String output) {
        MetaDataInserter inserter = new MetaDataInserter();
        try {
            ReportCollector collector = ReportCollector.getInstance();
            String report = collector.generateReportAndClear(context);
            inserter.insertMetadata(context, input, output, report);
        } catch (Exception e) {
            e.printStackTrace();
            ResourceUtils.copyFile(input, output);
            Log.e("LfMedia", Log.getStackTraceString(e));
            EventTracker.getInstance().getTracker()
                .report("garbeto_sdk", "action", "add_metadata",
                    "message", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns what MediaUtils.selectVideoTrack yields for the file, or -1 when opening or
     * selecting throws; callers treat any negative value as an unusable output, and the extractor
     * is released in every case.
     */
    private int probeDuration(String file) {
        MediaExtractor extractor = null;
        try {
            extractor = MediaUtils.createExtractor(file);
            return MediaUtils.selectVideoTrack(extractor);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            ResourceUtils.releaseExtractor(extractor);
        }
    }

    private void deleteOutput() {
        if (!TextUtils.isEmpty(outputPath)) {
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
