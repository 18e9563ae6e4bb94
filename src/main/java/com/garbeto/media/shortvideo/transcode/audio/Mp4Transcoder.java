/*
 * Transcodes one MP4 file into another, re-encoding video through OpenGL and passing or mixing
 * audio, then writing both into a MediaMuxer. Callers configure it with the setters, call
 * prepare(), which returns 50000 on success or another code, then start(); stop() cancels. Decoded
 * video frames land in an external texture. Each frame goes through a frame filter, an optional
 * render chain and optional effects. It is then fed to the encoder either through its input
 * surface or as read-back pixels. Encoded video and audio arrive on listener callbacks and are
 * queued until both track formats are known and the muxer is started. After that they are
 * interleaved by timestamp. When every present stream has ended, resources are released and the
 * listener hears onFinished or onInterrupted.
 */
package com.garbeto.media.shortvideo.transcode.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.EffectTypeUris;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.bean.render.RenderChain;
import com.garbeto.media.nier.effect.EffectManager;
import com.garbeto.media.nier.mediacodec.CodecException;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.opengl.BitmapRenderer;
import com.garbeto.media.opengl.DisplayRenderer;
import com.garbeto.media.opengl.EglHelper;
import com.garbeto.media.opengl.ExternalTexture;
import com.garbeto.media.opengl.FrameFilter;
import com.garbeto.media.opengl.GlFilter;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.pipeline.AudioFrameInfo;
import com.garbeto.media.shortvideo.sample.EncodedSample;
import com.garbeto.media.shortvideo.transcode.AudioComposer;
import com.garbeto.media.shortvideo.transcode.AudioProcessor;
import com.garbeto.media.shortvideo.transcode.Mp4VideoEncoder;
import com.garbeto.media.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * MediaMuxer and encoder input surfaces need API 18, which this annotation declares for lint.
 */
@TargetApi(18)
public class Mp4Transcoder {
    /**
     * Target of every eglSwapBuffers: the encoder's input surface in surface mode, or the surface
     * of encodeInputTexture when the encoder takes pixel buffers.
     */
    private EGLSurface eglSurface;
    private ExternalTexture decodeInputTexture, encodeInputTexture;
    private GlFilter renderFilter;
    private BitmapRenderer softwareRenderer;
    private DisplayRenderer encodeRenderer;
    private EglHelper eglHelper;
    private Surface encoderSurface;
    private FrameFilter frameRenderer;
    private List<RenderTask> renderTasks;
    private RenderChain renderTaskProcessor;
    /**
     * frameLock and frameAvailable form a one-slot handshake between the SurfaceTexture frame
     * callback and drawFrame, so each decoded frame is drawn before the next one is accepted.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    /**
     * Sum of the kept ranges' lengths in microseconds, built by buildTimeRanges; calcProgress
     * divides by it and skips the division when it is zero.
     */
    private long totalDuration;
    /**
     * Only ever appended to by buildTimeRanges with the kept ranges; it is never read here.
     */
    private String rangeDescription;
    private Context context;
    private MediaExtractor videoExtractor, audioExtractor;
    private MediaFormat videoFormat, audioFormat;
    private boolean prepared;
    /**
     * Filled by updateTexture in drawFrame and passed on to the frame filter, so it carries the
     * decoder surface's texture transform for the current frame.
     */
    private float[] transformMatrix = GlGeometry.createIdentityMatrix();
    private int videoTrack, audioTrack;
    private MediaMuxer muxer;
    private int progress;
    private int videoProgress = 0;
    private int audioProgress = 0;
    private boolean muxerStarted;
    /**
     * These flags start true so that stop() and checkFinished() do nothing before the first
     * start(), which sets them false.
     */
    private boolean videoFinished = true;
    private boolean idle = true;
    private boolean interrupted = false;
    /**
     * Chooses the render path: true draws into the encoder's input surface, false uses
     * BitmapRenderer read-back and feeds byte arrays to the encoder.
     */
    private boolean encoderUsesSurface = false;
    private boolean videoDecodeFinished = true;
    private boolean audioFinished = true;
    private boolean hasAudio;
    private boolean hasVideo;
    private boolean hasAudioMix;
    /**
     * True means timeRanges lists spans to keep; false means timeRangePairs lists spans to cut,
     * and buildTimeRanges derives the kept spans as their complement.
     */
    private boolean singleTimeRange = true;
    private boolean cropMode;
    private int sourceWidth, sourceHeight;
    private int maxResolution;
    private int outputWidth, outputHeight;
    private int rotation;
    /**
     * Timestamp of the last video sample written live; writeVideoSample drops samples older than
     * it so the muxer sees non-decreasing video times.
     */
    private long lastVideoPts;
    private ArrayList<TimeRange> timeRanges = new ArrayList<>();
    private List<Long[]> timeRangePairs = new ArrayList<>();
    private String inputPath;
    private String outputPath;
    private VideoTransformer videoDecoder;
    private AudioTransformer audioTranscoder;
    private AudioProcessor audioComposer;
    private Mp4VideoEncoder videoEncoder;
    /**
     * Samples held until the muxer starts; the buffer and info lists are always added to and
     * polled together, so equal positions belong to the same sample.
     */
    private LinkedList<ByteBuffer> pendingVideoBuffers, pendingAudioBuffers;
    private LinkedList<MediaCodec.BufferInfo> pendingVideoInfos, pendingAudioInfos;
    private TranscodeListener listener;
    private Bitmap overlayBitmap;
    private AudioFrameInfo audioMixSource;
    private float volume = 1;
    /**
     * The two setters keep these exclusive: timeMapper retimes encoded output in writeVideoSample,
     * segmentClipper retimes and skips decoded frames in videoDecodeListener.
     */
    private TransitionCurve timeMapper;
    private SpeedCurve segmentClipper;

    //效果抽象
    private FilterEffectList effectData = new FilterEffectList();
    /**
     * Set by setEffect and cleared in releaseResources; it gates the per-frame effect lookup and
     * the release of the "effect" slot.
     */
    private boolean hasEffect;

    /**
     * Runs when the decoder has rendered a frame into decodeInputTexture. It throws if the
     * previous frame has not yet been taken by drawFrame, and otherwise wakes the waiting
     * drawFrame.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (frameLock) {
                if (frameAvailable) {
                    throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                }
                frameAvailable = true;
                frameLock.notifyAll();
            }
        }
    };
    /**
     * Receives encoded video. writeVideoSample may rewrite presentationTimeUs through timeMapper
     * before calcProgress reads it, so progress follows the mapped time. Progress is reported only
     * while video is not ahead of audio.
     */
    private Mp4VideoEncoder.EncodedDataListener videoEncodeListener = new Mp4VideoEncoder.EncodedDataListener() {

        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            writeVideoSample(buffer, bufferInfo);
            videoProgress = calcProgress(bufferInfo.presentationTimeUs);
            Logger.info("Mp4Transcoder", "onVideoData mVideoProgress" + "=" + videoProgress);
            if (videoProgress > audioProgress) {
                return;
            }
            reportProgress(videoProgress);
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            Logger.info("Mp4Transcoder", "Video format arrive:" + format);
            videoFormat = format;
            startMuxerIfReady();
        }

        // Once the encoder stops, no later video sample can release the audio still queued by
        // drainAudioUntil, so that audio is flushed here. The last stream to end decides the
        // interrupted flag.
        @Override
        public void onEnd(boolean isInterrupted) {
            if (isInterrupted) {
                Logger.info("Mp4Transcoder", "Video encode interrupted.");
            } else {
                Logger.info("Mp4Transcoder", "Video encode finish.");
            }
            videoFinished = true;
            interrupted = isInterrupted;
            if (hasAudio) {
                drainAudioQueue();
            }
            checkFinished();
        }
    };
    /**
     * Called per decoded frame. With a speed curve, a frame past the current stage's end advances
     * the stage, seeks to the next start and is not drawn. Other frames get a mapped time.
     * Decoding stops once the mapped time passes the last range's end: with ranges
     * 1,000,000–3,000,000 and 4,000,000–5,000,000 µs, the check reads pts − 1,000,000 > 4,000,000.
     */
    private VideoTransformer.VideoListener videoDecodeListener = new VideoTransformer.VideoListener() {
        @Override
        public void onBuffer(MediaCodec.BufferInfo info) {
            long pts = info.presentationTimeUs;
            if (null != segmentClipper) {
                long originPts = info.presentationTimeUs;
                if (originPts > segmentClipper.getEndTime() && !segmentClipper.isFinished()) {
                    segmentClipper.advanceStage();
                    videoDecoder.seek(segmentClipper.getStartTime());
                    return;
                }
                pts = segmentClipper.mapTime(originPts);

                TimeRange firstTimeRange = timeRanges.get(0);
                TimeRange lastTimeRange = timeRanges.get(timeRanges.size() - 1);
                if (pts - firstTimeRange.start > lastTimeRange.end - firstTimeRange.start) {
                    videoDecoder.stop();
                }
            }

            //drawFrame -> render -> effect -> encode
            //视频解码 -> 渲染 -> 效果 -> 编码

            eglHelper.makeCurrent(eglSurface);

            // Blocks until the SurfaceTexture callback has flagged the frame, then latches it into
            // the texture and refreshes transformMatrix.
            drawFrame(transformMatrix);

            frameRenderer.drawFrame(transformMatrix);

            int userTextureId = frameRenderer.getOutputTexture();

            // The render chain is given the source timestamp, while the effect lookup below uses
            // the mapped pts converted to milliseconds.
            RenderChain renderChain = renderTaskProcessor;
            if (null != renderChain) {
                userTextureId = renderChain.renderFrame(frameRenderer.getWidth(), frameRenderer.getHeight(), userTextureId, info.presentationTimeUs);
            }

            if (hasEffect) {
                FilterEffectList.EffectPosition find = effectData.findEffectAt(pts / 1000);

                if (find != null) {
                    EffectManager.getInstance().setEffect(EffectTypeUris.uriOf(find.type), "effect");
                    userTextureId = EffectManager.getInstance().process(encodeRenderer.getOutputWidth(), encodeRenderer.getOutputHeight()
                            ,userTextureId, "effect");
                }
            }

            // In surface mode the EGL presentation time is in nanoseconds, so the microsecond pts
            // is multiplied by 1000 and becomes the encoder's input timestamp on swap.
            if (encoderUsesSurface) {
                encodeRenderer.setInputTexture(userTextureId);
                encodeRenderer.draw();
                eglHelper.setPresentationTime(eglSurface, pts * 1000);
                eglHelper.swapBuffers(eglSurface);
            } else {
                softwareRenderer.draw();
                if (softwareRenderer.isFrameReady()) {
                    ByteBuffer bitmapBuffer = softwareRenderer.getFrameBuffer();
                    //需要重新整理数据
                    ByteBuffer newBuffer = ByteBuffer.allocate(bitmapBuffer.capacity());
                    // Reads the pixels as little-endian ints and writes them into a big-endian
                    // buffer, reversing the bytes of each 32-bit pixel: bytes R,G,B,A come out as
                    // A,B,G,R.
                    newBuffer.asIntBuffer().put(bitmapBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer());
                    videoEncoder.encodeFrame(newBuffer.array(), pts, softwareRenderer.getFrameWidth(), softwareRenderer.getFrameHeight());
                }
            }

            eglHelper.makeNothingCurrent();
        }

        // End of decoding stops the encoder with the same interrupted flag; the encoder's onEnd
        // then finishes the video side.
        @Override
        public void onFinish(boolean isInterrupted) {
            if (isInterrupted) {
                Logger.info("Mp4Transcoder", "Video decode interrupted.");
            } else {
                Logger.info("Mp4Transcoder", "Video decode finish.");
            }
            videoDecodeFinished = true;
            videoEncoder.stop(isInterrupted);
        }
    };
    /**
     * Passes audio samples straight to the muxer path. lastAudioPts starts at 0 and lives only in
     * this listener, so only timestamps strictly above zero and above the previous sample pass.
     */
    private AudioTransformer.AudioListener audioDecodeListener = new AudioTransformer.AudioListener() {
        private long lastAudioPts;

        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            if (bufferInfo.presentationTimeUs > lastAudioPts) {
                lastAudioPts = bufferInfo.presentationTimeUs;
                writeAudioSample(buffer, bufferInfo);
                audioProgress = calcProgress(bufferInfo.presentationTimeUs);
                if (audioProgress > videoProgress) {
                    return;
                }
                reportProgress(audioProgress);
            }
        }

        @Override
        public void onFormat(MediaFormat format) {
            Logger.info("Mp4Transcoder", "Audio format arrive:" + format);
            audioFormat = format;
            startMuxerIfReady();
        }

        @Override
        public void onFinish(boolean isInterrupted) {
            if (isInterrupted) {
                Logger.info("Mp4Transcoder", "Audio interrupted.");
            } else {
                Logger.info("Mp4Transcoder", "Audio finish.");
            }
            audioFinished = true;
            interrupted = isInterrupted;
            checkFinished();
        }
    };
    /**
     * Listener for the mixing path. Samples with size 0 are dropped here. Progress arrives as a
     * fraction, so 0.42 becomes 42, and it is reported only while audio is not ahead of video.
     */
    private AudioComposer.ComposeListener audioComposeListener = new AudioComposer.ComposeListener() {

        @Override
        public void onDataEncoded(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            if (bufferInfo.size > 0) {
                writeAudioSample(buffer, bufferInfo);
            }
        }

        @Override
        public void onFinished(boolean isInterrupted) {
            if (isInterrupted) {
                Logger.info("Mp4Transcoder", "Audio interrupted.");
            } else {
                Logger.info("Mp4Transcoder", "Audio finish.");
            }
            audioFinished = true;
            interrupted = isInterrupted;
            checkFinished();
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            Logger.info("Mp4Transcoder", "Audio format arrive:" + format);
            audioFormat = format;
            startMuxerIfReady();
        }

        @Override
        public void onProgress(float fraction) {
            audioProgress = (int) (fraction * 100);
            Logger.info("Mp4Transcoder", "mAudioProgress:" + audioProgress);
            if (audioProgress > videoProgress) {
                return;
            }
            reportProgress(audioProgress);
        }
    };


    public Mp4Transcoder(Context context) {
        this.context = context;
    }

    /**
     * A null curve is ignored; a non-null one replaces any speed curve, because the two retiming
     * modes are not combined.
     */
    public void setTransitionCurve(TransitionCurve curve) {
        if (null != curve) {
            timeMapper = curve;
            segmentClipper = null;
        }
    }

    /**
     * Stores curve.copy() with its stage reset, so decoding starts from the first stage, and
     * clears any transition curve.
     */
    public void setSpeedCurve(SpeedCurve curve) {
        if (null != curve) {
            segmentClipper = curve.copy();
            segmentClipper.resetStage();
            timeMapper = null;
        }
    }
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setRotation(int degree) {
        rotation = degree;
    }

    public void setCropMode(boolean crop) {
        cropMode = crop;
    }

    /**
     * Despite the name, setupVideoTrack uses this value as an upper bound on the target bitrate
     * when it is nonzero.
     */
    public void setMaxResolution(int width) {
        maxResolution = width;
    }

    public void setPaths(String input, String output) {
        inputPath = input;
        outputPath = output;
    }

    /**
     * Read only when single ranges are off, as spans to remove; isTimeRangeValid checks them in
     * prepare().
     */
    public void setTimeRangePairs(List<Long[]> timeRangePairs) {
        this.timeRangePairs = timeRangePairs;
    }

    private void setTimeRanges(ArrayList<TimeRange> timeRanges) {
        this.timeRanges = timeRanges;
    }

    /**
     * With single true the span [start, end] is kept; otherwise it is the one span cut out,
     * replacing any earlier pairs.
     */
    public void setTimeRange(long start, long end, boolean single) {
        singleTimeRange = single;
        if (single) {
            List<TimeRange> timeRangeList = new ArrayList<>();
            timeRangeList.add(new TimeRange(start, end));
            setTimeRanges((ArrayList<TimeRange>) timeRangeList);
        } else {
            List<Long[]> timeRangePairs = new ArrayList<>();
            timeRangePairs.add(new Long[]{start, end});
            setTimeRangePairs(timeRangePairs);
        }
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    public void setFilter(GlFilter filter) {
        renderFilter = filter;
    }

    /**
     * A non-empty list resets any existing chain and builds a new one; a null or empty list leaves
     * the current chain in place.
     */
    public void setRenderTasks(List<RenderTask> renderTasks) {
        this.renderTasks = renderTasks;
        if (null != this.renderTasks && this.renderTasks.size() > 0) {
            if (null != renderTaskProcessor) {
                renderTaskProcessor.reset();
                renderTaskProcessor = null;
            }

            renderTaskProcessor = new RenderChain();
            renderTaskProcessor.setRenderTasks(renderTasks);
        }
    }

    /**
     * A null source is ignored, so once mixing is enabled it stays enabled for this instance.
     */
    public void setAudioMix(AudioFrameInfo info) {
        if (info != null) {
            audioMixSource = info;
            hasAudioMix = true;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * Installs the default effect under the "effect" key; videoDecodeListener switches that slot
     * to the effect found at each frame's time.
     */
    public synchronized void setEffect(FilterEffectList effect) {
        this.effectData = effect;
        this.hasEffect = true;

        EffectManager.getInstance().setEffect(NierConfig.getDefaultEffect(), "effect");
    }

    /**
     * An empty or null list is valid. Each pair must have two values with 0 ≤ start ≤ end, and no
     * end may precede the previous end. For example [[0,2],[5,8]] passes, while [[5,8],[2,3]]
     * fails because 3 < 8.
     */
    private boolean isTimeRangeValid() {
        if (timeRangePairs == null || timeRangePairs.size() == 0) {
            return true;
        }
        long lastEnd = 0L;
        for (int i = 0; i < timeRangePairs.size(); i++) {
            Long[] timeRange = timeRangePairs.get(i);
            if (timeRange == null || timeRange.length != 2 || timeRange[0] > timeRange[1] || timeRange[0] < 0 || timeRange[1] < lastEnd) {
                return false;
            }
            lastEnd = timeRange[1];
        }
        return true;
    }

    /**
     * Fills timeRanges and totalDuration in microseconds. In cut mode, the gaps between cut pairs
     * become kept ranges, plus the tail after the last pair. With a 10,000,000 duration and cuts
     * [[2e6,3e6],[5e6,6e6]], it keeps (0,2e6), (3e6,5e6) and (6e6,1e7), for a total of 8e6.
     */
    private void buildTimeRanges(long totalDurationUs) {
        if (timeRanges == null) {
            timeRanges = new ArrayList<>();
        }
        totalDuration = 0;
        if (singleTimeRange) {
            if (timeRanges.size() != 0) {
                for (TimeRange timeRange : timeRanges) {
                    rangeDescription += ";" + timeRange.start + "-" + timeRange.end;
                    totalDuration += timeRange.duration;
                }
            } else {
                timeRanges.add(new TimeRange(0, totalDurationUs));
                rangeDescription += "0-" + totalDurationUs;
                totalDuration += totalDurationUs;
            }

        } else {
            long lastEnd = 0L;
            for (int i = 0; i < timeRangePairs.size(); i++) {
                Long[] pair = timeRangePairs.get(i);
                // A first cut starting at 0 has no leading gap to keep, so only its end is
                // remembered.
                if (i == 0 && 0 == pair[0]) {
                    lastEnd = pair[1];
                    if (timeRangePairs.size() - 1 == i) {
                        if (pair[1] < totalDurationUs) {
                            timeRanges.add(new TimeRange(pair[1], totalDurationUs));
                            rangeDescription += "," + pair[1] + "-" + totalDurationUs;
                            totalDuration += totalDurationUs - pair[1];
                        }
                    }
                } else {
                    timeRanges.add(new TimeRange(lastEnd, pair[0]));
                    totalDuration += pair[0] - lastEnd;
                    rangeDescription += "," + lastEnd + "-" + pair[0];
                    lastEnd = pair[1];
                    if (timeRangePairs.size() - 1 == i) {
                        if (pair[1] < totalDurationUs) {
                            timeRanges.add(new TimeRange(pair[1], totalDurationUs));
                            totalDuration += totalDurationUs - pair[1];
                            rangeDescription += "," + pair[1] + "-" + totalDurationUs;
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates settings, opens separate extractors for audio and video, creates the muxer, then
     * sets up video before audio. setupVideoTrack builds timeRanges, which setupAudioTrack hands
     * to the audio transformer. A missing audio track only triggers onError(50009). A missing
     * video track makes setupVideoTrack return 50008, so prepare fails.
     */
    public int prepare() {
        Logger.info("Mp4Transcoder", "prepare start.");
        prepared = false;

        if (0 == outputHeight || (0 == outputWidth)) {
            Logger.info("Mp4Transcoder", "Prepare fail, error size");
            return 50003;
        }

        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            Logger.info("Mp4Transcoder", "Prepare fail, error path");
            return 50001;
        }

        if (!new File(inputPath).exists()) {
            Logger.info("Mp4Transcoder", "Prepare fail, error input file");
            return 50001;
        }

        if (!isTimeRangeValid()) {
            Logger.info("Mp4Transcoder", "Prepare fail, error time");
            return 50002;
        }

        int audioTrackIndex = -1;
        int videoTrackIndex = -1;
        try {
            audioExtractor = MediaUtils.createExtractor(inputPath);
            audioTrackIndex = MediaUtils.selectAudioTrack(audioExtractor);
            if (audioTrackIndex == -1) {
                if (null != listener) {
                    listener.onError(50009);
                }
            }

        } catch (Exception e) {
            Logger.error("Mp4Transcoder", "get audio track error:" + Log.getStackTraceString(e));
        }

        try {
            videoExtractor = MediaUtils.createExtractor(inputPath);
            videoTrackIndex = MediaUtils.selectVideoTrack(videoExtractor);
        } catch (Exception e) {
            Logger.error("Mp4Transcoder", "get video track error:" + Log.getStackTraceString(e));
        }

        if ((audioTrackIndex == -1) && (videoTrackIndex == -1)) {
            Logger.info("Mp4Transcoder", "Prepare fail, no track");
            return 50004;
        }

        try {
            // NoClassDefFoundError is caught as well, for platforms where MediaMuxer is absent.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("Mp4Transcoder", "Prepare fail, fai to start muxer");
            return 50007;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            Logger.info("Mp4Transcoder", "Prepare fail, fai to start muxer, MediaMuxer not found.");
            return 50007;
        }

        int result = setupVideoTrack(videoTrackIndex);
        if (result != 50000) {
            return result;
        }
        setupAudioTrack(audioTrackIndex);

        pendingVideoBuffers = new LinkedList<>();
        pendingVideoInfos = new LinkedList<>();
        pendingAudioBuffers = new LinkedList<>();
        pendingAudioInfos = new LinkedList<>();

        prepared = true;
        Logger.info("Mp4Transcoder", "prepare success");
        return 50000;
    }

    /**
     * Requires a successful prepare() and no run in progress. It resets the completion flags, then
     * starts whichever audio path prepare chose. In buffer mode the encoder is started with true.
     */
    public void start() {
        Logger.info("Mp4Transcoder", "start.");
        if (!prepared) {
            Logger.info("Mp4Transcoder", "It haven't prepared before.");
            return;
        }

        if (!idle) {
            Logger.info("Mp4Transcoder", "Transformer already in transforming.");
            return;
        }

        muxerStarted = false;
        videoFinished = false;
        videoDecodeFinished = false;
        audioFinished = false;
        idle = false;
        interrupted = false;
        progress = 0;

        if (hasVideo) {
            videoDecoder.start();
            videoEncoder.start(!encoderUsesSurface);
        }
        if (hasAudio) {
            if (hasAudioMix) {
                audioComposer.start();
            } else {
                audioTranscoder.start();
            }
        }
    }

    /**
     * Only the decoder is cancelled for video; the encoder is stopped from its onFinish, which
     * ends in checkFinished. On the audio side both objects are stopped if present, though at most
     * one was created.
     */
    public void stop() {
        Logger.info("Mp4Transcoder", "stop.");
        if (!videoDecodeFinished && hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.cancel();
            }
        }
        if (!audioFinished && hasAudio) {
            if (audioTranscoder != null) {
                audioTranscoder.cancel();
            }
            if (audioComposer != null) {
                audioComposer.stop();
            }
        }

    }

    /**
     * Mixing uses AudioProcessor with the file duration in milliseconds. Otherwise
     * AudioTransformer trims to timeRanges, and MP3 input ("audio/mpeg") is forced to re-encode.
     */
    private void setupAudioTrack(int audioTrackIndex) {
        MediaFormat inputAudioFormat = null;
        if (audioTrackIndex != -1) {
            hasAudio = true;
            inputAudioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            Logger.info("Mp4Transcoder", "Copy audio, format:" + inputAudioFormat);
        }

        if (hasAudio) {
            if (hasAudioMix) {
                MediaInfo mediaInfo = new MediaInfo(inputPath, false);
                audioComposer = new AudioProcessor(context,
                        audioExtractor, audioMixSource, mediaInfo.getDurationMs());
                audioComposer.setListener(audioComposeListener);
                audioComposer.setVolume(volume, audioMixSource.speed);
                audioComposer.prepare();
            } else {
                audioTranscoder = new AudioTransformer(audioExtractor, inputAudioFormat);
                audioTranscoder.setTimeRanges(timeRanges);
                audioTranscoder.setListener(audioDecodeListener);
                audioTranscoder.setSpeed(volume);
                if (inputAudioFormat.getString(MediaFormat.KEY_MIME).equals("audio/mpeg")) {
                    audioTranscoder.setForceReencode(true);
                }
            }

        }
    }

    /**
     * The bitrate is capped by maxResolution when nonzero and then raised by 1000. targetRotation
     * adds the requested rotation to the source rotation modulo 360, so 90 + 270 gives 0. The
     * input format's rotation is overwritten only when a positive rotation was requested.
     */
    private int setupVideoTrack(int videoTrackIndex) {

        MediaInfo mediaInfo = new MediaInfo(inputPath, false);
        sourceWidth = mediaInfo.getWidth();
        sourceHeight = mediaInfo.getHeight();
        buildTimeRanges(mediaInfo.getDurationMs() * 1000);
        int sourceRotation = mediaInfo.getRotation();

        int targetBitRate = mediaInfo.getBitrate();
        if (targetBitRate > maxResolution && maxResolution != 0) {
            targetBitRate = maxResolution;
        }
        targetBitRate = targetBitRate + 1000;
        int targetRotation = (rotation + sourceRotation) % 360;
        VideoConfig videoConfig = calcEncodeParams(mediaInfo, outputWidth, outputHeight
                , targetBitRate, rotation, cropMode);

        if (videoTrackIndex != -1) {
            hasVideo = true;
            MediaFormat inputVideoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            if (rotation > 0) {
                inputVideoFormat.setInteger(MediaFormat.KEY_ROTATION, targetRotation);
            }
            Logger.info("Mp4Transcoder", "Copy video format:" + inputVideoFormat);
            MediaFormat outputVideoFormat = CodecFactory.createVideoFormat(CodecFactory.VideoFormatBuilder.newBuilder()
                    .setHeight(videoConfig.height)
                    .setWidth(videoConfig.width)
                    .setBitRate(videoConfig.bitRate)
                    .build());

            if (hasVideo) {
                CodecWrapper decoder;
                try {
                    decoder = new CodecWrapper(false, inputVideoFormat);
                } catch (IOException e) {
                    Logger.info("Mp4Transcoder", "Prepare video fail, can not init decode MediaCodec:" + Log.getStackTraceString(e));
                    return 50005;
                }

                CodecWrapper encoder;
                try {
                    encoder = new CodecWrapper(true, outputVideoFormat);
                } catch (IOException e) {
                    decoder.release();
                    Logger.info("Mp4Transcoder", "Prepare fail, can not init encode MediaCodec:" + Log.getStackTraceString(e));
                    return 50006;
                }

                try {
                    encoder.configure(outputVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (encoder != null) {
                        encoder.release();
                    }
                    Logger.error("Mp4Transcoder", "MediaCodec: encoder no support");
                    return 50006;
                }

                videoEncoder = new Mp4VideoEncoder(encoder);

                // When the encoder offers no input surface, a new encoder is configured with a
                // supported color format, and frames are read back and passed in as byte arrays.
                try {
                    encoderSurface = videoEncoder.getInputSurface();
                    encoderUsesSurface = true;
                } catch (Throwable e) {
                    // No input surface: fall back to feeding the encoder with pixel buffers
                    try {
                        encoder.release();
                    } catch (Throwable ignored) {
                    }
                    try {
                        encoder = new CodecWrapper(true, outputVideoFormat);
                    } catch (IOException ignored) {
                    }
                    encoderUsesSurface = false;
                    encoderSurface = null;
                    int colorFormat;
                    try {
                        colorFormat = CodecFactory.selectColorFormat();
                    } catch (CodecException.FormatNotSupportException | CodecException.MimeNotSupportException exception) {
                        exception.printStackTrace();

                        return 50006;
                    }
                    outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                    encoder.configure(outputVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    videoEncoder = new Mp4VideoEncoder(encoder);
                    videoEncoder.setColorFormat(colorFormat);
                    Logger.info("Mp4Transcoder", "get encode surface fail:" + Log.getStackTraceString(e));
                }

                eglHelper = new EglHelper();
                // The EGL window surface is the encoder's own surface in surface mode; otherwise
                // it is a texture-backed surface, and the pixels are taken from BitmapRenderer
                // instead.
                if (encoderUsesSurface && (encoderSurface != null)) {
                    eglSurface = eglHelper.createWindowSurface(encoderSurface);
                } else {
                    encodeInputTexture = new ExternalTexture();
                    eglSurface = eglHelper.createWindowSurface(encodeInputTexture.getSurface());
                }
                eglHelper.makeCurrent(eglSurface);

                decodeInputTexture = new ExternalTexture();
                decodeInputTexture.setFrameListener(frameAvailableListener);
                try {
                    decoder.configure(inputVideoFormat, decodeInputTexture.getSurface(), null, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (decoder != null) {
                        decoder.release();
                    }
                    if (decodeInputTexture != null) {
                        decodeInputTexture.release();
                        decodeInputTexture = null;
                    }
                    Logger.error("Mp4Transcoder", "MediaCodec: decoder no support");
                    return 50005;
                }

                videoDecoder = new VideoTransformer(videoExtractor, decoder);
                videoDecoder.setTimeRanges(timeRanges);
                frameRenderer = new FrameFilter();
                frameRenderer.setInputTexture(decodeInputTexture.getTextureId());
                frameRenderer.setSize(sourceWidth, sourceHeight);
                // Only below API 21 does the frame filter counter-rotate by the source rotation.
                if (Build.VERSION.SDK_INT < 21) {
                    frameRenderer.setRotation(-sourceRotation);
                }

                frameRenderer.init();
                int videoHeight = MediaUtils.alignTo16(videoConfig.height);
                int videoWidth = MediaUtils.alignTo16(videoConfig.width);

                if (encoderUsesSurface) {
                    encodeRenderer = new DisplayRenderer();
                    encodeRenderer.setOutputSize(videoHeight, videoWidth);
                    // Crop example: source 1920x1080 with a square 1280x1280 config gives
                    // showWidth = 1080*1280/1920 = 720 before alignment. Landscape at rotation 0
                    // takes the else branch: crop rect (0, (1280−720)/2 = 280, 1280, 720).
                    if (cropMode) {
                        int showWidth = videoWidth;
                        int showHeight = videoHeight;
                        if (sourceWidth > sourceHeight) {
                            showWidth = MediaUtils.alignTo16(sourceHeight * videoHeight / sourceWidth);
                        } else {
                            showHeight = MediaUtils.alignTo16(sourceWidth * videoWidth / sourceHeight);
                        }
                        encodeRenderer.setCropEnabled(true);
                        //横屏且顺时针旋转，则画面应该上下居中
                        if (((sourceWidth > sourceHeight) && (targetRotation == 90 || targetRotation == 270))
                                || ((sourceWidth < sourceHeight) && targetRotation == 0)) {
                            encodeRenderer.setCropRect(Math.abs(showHeight - showWidth) / 2, 0, Math.min(showHeight, showWidth)
                                    , Math.max(showHeight, showWidth));
                        } else {
                            encodeRenderer.setCropRect(0, Math.abs(showHeight - showWidth) / 2, Math.max(showHeight, showWidth)
                                    , Math.min(showHeight, showWidth));
                        }
                    } else if (targetRotation == 90 || targetRotation == 270) {
                        encodeRenderer.setInputSize(sourceHeight, sourceWidth);
                    } else {
                        encodeRenderer.setInputSize(sourceWidth, sourceHeight);
                    }

                    encodeRenderer.setInputTexture(frameRenderer.getOutputTexture());
                    encodeRenderer.setOverlay(overlayBitmap);
                    encodeRenderer.init();
                } else {
                    softwareRenderer = new BitmapRenderer(frameRenderer.getOutputTexture(), overlayBitmap);

                    // In buffer mode the input size follows the rotated source unless crop mode
                    // sets it from the aligned output size.
                    if (targetRotation == 90 || targetRotation == 270) {
                        if (cropMode) {
                            softwareRenderer.setInputSize(videoWidth, videoHeight);
                        } else {
                            softwareRenderer.setInputSize(sourceHeight, sourceWidth);
                        }
                    } else {
                        if (cropMode) {
                            softwareRenderer.setInputSize(videoWidth, videoWidth);
                        } else {
                            softwareRenderer.setInputSize(sourceWidth, sourceHeight);
                        }
                    }
                    softwareRenderer.setOutputSize(videoHeight, videoWidth);

                    // Same crop rectangle rule as the surface path, with projection also enabled
                    // for BitmapRenderer.
                    if (cropMode) {
                        int showWidth = videoWidth;
                        int showHeight = videoHeight;
                        if (sourceWidth > sourceHeight) {
                            showWidth = MediaUtils.alignTo16(sourceHeight * videoHeight / sourceWidth);
                        } else {
                            showHeight = MediaUtils.alignTo16(sourceWidth * videoWidth / sourceHeight);
                        }
                        softwareRenderer.setCropEnabled(true);
                        //投影
                        softwareRenderer.setProjectionEnabled(true);
                        //横屏且顺时针旋转，则画面应该上下居中
                        if (((sourceWidth > sourceHeight && (targetRotation == 90 || targetRotation == 270))
                                || ((sourceWidth < sourceHeight && targetRotation == 0)))) {
                            softwareRenderer.setCropRect(Math.abs(showHeight - showWidth) / 2, 0, Math.min(showHeight, showWidth)
                                    , Math.max(showHeight, showWidth));
                        } else {
                            softwareRenderer.setCropRect(0, Math.abs(showHeight - showWidth) / 2, Math.max(showHeight, showWidth)
                                    , Math.min(showHeight, showWidth));
                        }
                    }

                    videoEncoder.setSize(videoHeight, videoWidth);
                    softwareRenderer.setFlipY(false);
                    if (null != renderFilter) {
                        renderFilter.setSize(videoHeight, videoWidth);
                        softwareRenderer.setFilter(renderFilter);
                    }
                    softwareRenderer.init();
                }

                videoEncoder.setListener(videoEncodeListener);
                videoDecoder.setListener(videoDecodeListener);
                // The GL context is released so that the decode callback can make it current on
                // its own thread for each frame.
                eglHelper.makeNothingCurrent();
            }
        } else {
            return 50008;
        }
        return 50000;
    }

    /**
     * Scales the display-oriented source down by the larger of the two side ratios so that both
     * sides fit the output. For example, 1440x1080 into 1280x720 gives ratios 1.125 and 1.5, so it
     * scales by 1.5 to 960x720. Sources already within bounds keep their size. It then swaps sides
     * for 90/270 rotation, and in crop mode both sides become the larger one.
     */
    public static VideoConfig calcEncodeParams(MediaInfo mediaInfo, int outputWidth, int outputHeight
            , int targetBitrate, int rotateDegree, boolean cropMode) {
        VideoConfig.Builder builder = new VideoConfig.Builder();
        int videoWidth;
        int videoHeight;
        int sourceRotation = mediaInfo.getRotation();
        if (sourceRotation == 90 || sourceRotation == 270) {
            videoWidth = mediaInfo.getHeight();
            videoHeight = mediaInfo.getWidth();
        } else {
            videoWidth = mediaInfo.getWidth();
            videoHeight = mediaInfo.getHeight();
        }
        int maxSide = Math.max(videoWidth, videoHeight);
        int minSide = Math.min(videoWidth, videoHeight);
        int maxOutSide = Math.max(outputWidth, outputHeight);
        int minOutSide = Math.min(outputWidth, outputHeight);
        //如果采样的宽度高度 大于输出宽度高度，则需要按输出比例 适时裁剪。
        if ((maxSide > maxOutSide) || (minSide > minOutSide)) {
            float widthScaleRatio = maxSide / (float) maxOutSide;
            float heightScaleRatio = minSide / (float) minOutSide;
            float scaleRatio = widthScaleRatio < heightScaleRatio ? heightScaleRatio : widthScaleRatio;
            maxSide = (int) (maxSide / scaleRatio);
            minSide = (int) (minSide / scaleRatio);
            if (videoWidth > videoHeight) {
                videoHeight = minSide;
                videoWidth = maxSide;
            } else {
                videoHeight = maxSide;
                videoWidth = minSide;
            }
        }

        //如果角度是多90度的，宽度高度需要调换
        if (rotateDegree == 90 || rotateDegree == 270) {
            // XOR swap of width and height without a temporary.
            videoWidth = videoWidth ^ videoHeight;
            videoHeight = videoHeight ^ videoWidth;
            videoWidth = videoWidth ^ videoHeight;
        }

        if (cropMode) {
            videoWidth = Math.max(videoWidth, videoHeight);
            videoHeight = Math.max(videoWidth, videoHeight);
        }
        builder.setSize(videoWidth, videoHeight)
                .setBitRate(targetBitrate)
                .setKeyFrameInterval(1);

        return builder.build();
    }

    /**
     * Releases in this order so the EGL surface is destroyed while eglHelper still exists. Any
     * exception is only printed, so checkFinished still goes on to notify the listener.
     */
    private void releaseResources() {
        try {
            if (audioExtractor != null) {
                audioExtractor.release();
                audioExtractor = null;
            }
            if (videoExtractor != null) {
                videoExtractor.release();
                videoExtractor = null;
            }
            if (pendingVideoInfos != null) {
                pendingVideoInfos.clear();
                pendingVideoInfos = null;
            }
            if (pendingAudioInfos != null) {
                pendingAudioInfos.clear();
                pendingAudioInfos = null;
            }
            if (pendingAudioBuffers != null) {
                pendingAudioBuffers.clear();
                pendingAudioBuffers = null;
            }
            if (eglSurface != null) {
                eglHelper.destroySurface(eglSurface);
                eglSurface = null;
            }
            if (eglHelper != null) {
                eglHelper.release();
                eglHelper = null;
            }
            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface = null;
            }
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            if (decodeInputTexture != null) {
                decodeInputTexture.release();
                decodeInputTexture = null;
            }
            if (encodeInputTexture != null) {
                encodeInputTexture.release();
                encodeInputTexture = null;
            }
            if (frameRenderer != null) {
                frameRenderer.release();
                frameRenderer = null;
            }

            if (renderTaskProcessor != null) {
                renderTaskProcessor.reset();
                renderTaskProcessor = null;
            }

            if (hasEffect) {
                hasEffect = false;
                EffectManager.getInstance().releaseEffect("effect");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits in 500 ms slices until a frame is flagged, with no overall timeout. An interrupt is
     * printed and the wait continues. Clearing the flag before updateTexture lets the next frame
     * callback succeed.
     */
    private void drawFrame(float[] mtx) {
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    frameLock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            frameAvailable = false;
        }
        decodeInputTexture.updateTexture(mtx);
    }

    /**
     * Called from both the video and audio callbacks. Values are ints, so a difference below 1
     * means the same value, which is not reported again.
     */
    private synchronized void reportProgress(int progress) {
        if (Math.abs(progress - this.progress) < 1) {
            return;
        }
        this.progress = progress;
        Logger.info("Mp4Transcoder", "Progress: " + this.progress);
        if (null != listener) {
            listener.onProgress(this.progress);
        }
    }

    /**
     * The idle check makes this run once per start(). A stream counts as done if it ended or is
     * absent, and only when both are done are resources released and the outcome reported.
     */
    private synchronized void checkFinished() {
        if (!idle) {
            if (!(videoFinished || !hasVideo)) {
                return;
            }
            if (!(audioFinished || !hasAudio)) {
                return;
            }
            idle = true;
            releaseResources();
            if (interrupted) {
                Logger.info("Mp4Transcoder", "interrupted.");
                notifyInterrupted();
            } else {
                Logger.info("Mp4Transcoder", "finish.");
                notifyFinished();
            }
        }
    }

    private void notifyInterrupted() {
        if (null != listener) {
            listener.onInterrupted();
        }
    }

    private void notifyFinished() {
        if (null != listener) {
            listener.onFinished();
        }
    }

    /**
     * The muxer can only start after every present track is added, so this waits for each expected
     * format. If adding the audio track fails, audio is dropped for the rest of the run. Queued
     * video is flushed at once; queued audio goes out later in timestamp order through
     * drainAudioUntil, writeAudioSample or the encoder's onEnd.
     */
    private synchronized void startMuxerIfReady() {
        if (!muxerStarted) {
            if (!(videoFormat != null || !hasVideo)) {
                return;
            }
            if (!(audioFormat != null || !hasAudio)) {
                return;
            }
            if (hasVideo) {
                videoTrack = muxer.addTrack(videoFormat);
            }
            if (hasAudio) {
                try {
                    audioTrack = muxer.addTrack(audioFormat);
                } catch (Exception e) {
                    Logger.error("Mp4Transcoder", "audio track error:" + Log.getStackTraceString(e));
                    audioTrack = 0;
                    audioFormat = null;
                    hasAudio = false;
                }
            }

            muxer.start();
            muxerStarted = true;
            Logger.info("Mp4Transcoder", "Muxer start.");
            if (hasVideo) {
                drainVideoQueue();
            } else if (hasAudio) {
                drainAudioQueue();
            }
            Logger.info("Mp4Transcoder", "Buffer End");
        }
    }

    /**
     * After start, queued audio earlier than this sample is written first, keeping the streams
     * interleaved. A live sample is written only if it is non-empty and not earlier than the last
     * one written.
     */
    private synchronized void writeVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (timeMapper != null) {
            bufferInfo.presentationTimeUs = timeMapper.mapTime(bufferInfo.presentationTimeUs);
        }
        if (!muxerStarted) {
            queueVideoSample(buffer, bufferInfo);
        } else {
            if (hasAudio) {
                drainAudioUntil(bufferInfo);
            }
            drainVideoQueue();
            if (bufferInfo.size > 0 && lastVideoPts <= bufferInfo.presentationTimeUs) {
                muxer.writeSampleData(videoTrack, buffer, bufferInfo);
                lastVideoPts = bufferInfo.presentationTimeUs;
            }
        }
    }

    /**
     * Stored as EncodedSample's buffer and info, so the sample can be written once the muxer
     * starts.
     */
    private synchronized void queueVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        EncodedSample sample = EncodedSample.fromBuffer(buffer, bufferInfo);
        pendingVideoInfos.add(sample.info);
        pendingVideoBuffers.add(sample.buffer);
    }

    /**
     * Writes queued audio strictly earlier than the given video time. With audio queued at 0,
     * 23,000 and 46,000 µs and video at 40,000, the first two are written and 46,000 stays queued.
     */
    private synchronized void drainAudioUntil(MediaCodec.BufferInfo bufferInfo) {
        while (true) {
            MediaCodec.BufferInfo next = pendingAudioInfos.peek();
            if ((next != null) && (next.presentationTimeUs < bufferInfo.presentationTimeUs)) {
                ByteBuffer nextBuffer = pendingAudioBuffers.poll();
                MediaCodec.BufferInfo nextInfo = pendingAudioInfos.poll();
                muxer.writeSampleData(audioTrack, nextBuffer, nextInfo);
            } else {
                return;
            }
        }
    }

    /**
     * Flushes every queued video sample in order, skipping empty ones; unlike live writes, it does
     * not compare against lastVideoPts.
     */
    private synchronized void drainVideoQueue() {
        while (true) {
            MediaCodec.BufferInfo info = pendingVideoInfos.poll();
            if (info == null) {
                return;
            }
            ByteBuffer buffer = pendingVideoBuffers.poll();
            if (info.size > 0) {
                muxer.writeSampleData(videoTrack, buffer, info);
            }
        }
    }

    /**
     * Before the muxer starts every sample is queued, and empty or negative-time ones are filtered
     * when drained. After start, any queue backlog is flushed first so audio stays in order.
     */
    private synchronized void writeAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (!muxerStarted) {
            queueAudioSample(buffer, bufferInfo);
        } else if (bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= 0) {
            drainAudioQueue();
            muxer.writeSampleData(audioTrack, buffer, bufferInfo);
        }
    }

    private synchronized void queueAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        EncodedSample sample = EncodedSample.fromBuffer(buffer, bufferInfo);
        pendingAudioInfos.add(sample.info);
        pendingAudioBuffers.add(sample.buffer);
    }

    private synchronized void drainAudioQueue() {
        while (true) {
            MediaCodec.BufferInfo info = pendingAudioInfos.poll();
            if (info == null) {
                return;
            }
            ByteBuffer buffer = pendingAudioBuffers.poll();
            if (info.size > 0 && info.presentationTimeUs >= 0) {
                muxer.writeSampleData(audioTrack, buffer, info);
            }
        }
    }

    /**
     * Percent of totalDuration elapsed since the first range's start. With a start of 2,000,000, a
     * total of 8,000,000 and a pts of 4,000,000 it gives 25. Cut gaps between ranges still count
     * toward the elapsed time.
     */
    private int calcProgress(long presentationTimeUs) {
        int progress = 0;
        if (totalDuration != 0) {
            progress = (int) ((presentationTimeUs
                    - timeRanges.get(0).start) * 100 / totalDuration);
        }
        return progress;
    }

    /**
     * Callbacks run on whichever thread raised the underlying codec event. onError gets the same
     * codes that prepare() returns.
     */
    public interface TranscodeListener {

        void onError(int code);

        void onProgress(int progress);

        void onFinished();

        void onInterrupted();
    }
}
