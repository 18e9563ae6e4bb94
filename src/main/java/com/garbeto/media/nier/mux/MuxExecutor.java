/*
 * Builds and runs a mux job from a MuxArgs description. execute uses a plain file copy when it
 * can. Otherwise it builds a video pipeline and, if audio is given, an audio pipeline, each fed by
 * one ExtractProvider or by a ConcatExtractProvider. It adds transcoding and mixing stages, then
 * joins the tracks in a shared SyncMuxer, or in a RecordEncoder for video-only output. MuxGroup
 * starts the pipelines and merges their per-track callbacks into one listener.
 */
package com.garbeto.media.nier.mux;

import android.text.TextUtils;

import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.mux.MuxPipeline.PipelineListener;
import com.garbeto.media.nier.mux.encode.AudioCodecEncoder;
import com.garbeto.media.nier.mux.encode.AudioResampleEncoder;
import com.garbeto.media.nier.mux.encode.BgmMixProcessor;
import com.garbeto.media.nier.mux.encode.RecordEncoder;
import com.garbeto.media.nier.mux.encode.RotatedCodecEncoder;
import com.garbeto.media.nier.mux.encode.TranscodeEncoder;
import com.garbeto.media.nier.mux.sync.SyncMuxer;
import com.garbeto.media.nier.util.CollectionUtils;
import com.garbeto.media.nier.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

public class MuxExecutor {

  /**
   * Returns null for a type other than "Video" or "Audio", and for an absent or empty list of
   * periods.
   */
  private static MuxPipeline createProvider(MuxArgs args, String type) {

    List<PeriodArgs> periods = null;
    MuxPipeline pipeline = null;
    if (type.equals("Video")) {
      periods = args.videos;
    } else if (type.equals("Audio")) {
      periods = args.audios;
    }

    if (periods == null || periods.size() == 0) {
        return pipeline;
      }
    DataProvider provider;
    // Only a single period keeps its start and end trimming. With several periods only the paths
    // are passed on, so each file is used whole.
    if (periods.size() == 1) {
      final PeriodArgs args1 = periods.get(0);
      provider = new ExtractProvider(args1.filePath, type, args1.startTime, args1.endTime);
    } else {
      List<String> paths = new ArrayList<>();
      for (PeriodArgs periodArgs : periods) {
        paths.add(periodArgs.filePath);
      }
      provider = new ConcatExtractProvider(paths, type);
    }
    pipeline = new MuxPipeline(provider);
    pipeline.setInputFinished(true);
    return pipeline;
  }

  /**
   * A plain file copy is used for a single video with no mix and no video transcoding. There must also be no
   * separate audio file: audio is absent or shares the video's path.
   */
  private static boolean canMuxDirectly(MuxArgs args) {
    boolean mixArgs = args.mixArgs != null;
    boolean videoTranscodeArgs = args.videoTranscodeArgs != null;
    boolean existVideo = CollectionUtils.isNotEmpty(args.videos);
    // This is true only for two different non-empty paths, such as a video at a.mp4 with audio at
    // b.m4a; it is false when the audio path is also a.mp4.
    boolean existCompositeAV = CollectionUtils.isNotEmpty(args.videos)
        && CollectionUtils.isNotEmpty(args.audios) && !TextUtils.isEmpty(args.videos.get(0).filePath)
        && !TextUtils.isEmpty(args.audios.get(0).filePath) && !args.videos.get(0).filePath.
        equals(args.audios.get(0).filePath);
    return !mixArgs && !videoTranscodeArgs && existVideo && args.videos.size() == 1 && !existCompositeAV;
  }

  public static void execute(MuxArgs args, PipelineListener listener) {
    // Invalid arguments return at once, and the listener is not called.
    if (args == null || !args.isValid()) {
      return;
    }
    if (canMuxDirectly(args)) {
      if (ResourceUtils.copyFile(args.videos.get(0).filePath, args.outputPath)) {
        listener.onFinish(false);
      } else {
        listener.onError(70007);
      }
      return;
    }
    MuxPipeline pipelineVideoCodecEncoder = createProvider(args, "Video");
    if (pipelineVideoCodecEncoder == null) {
      return;
    }
    boolean videoTranscode = setupVideo(pipelineVideoCodecEncoder, args);
    List<MuxPipeline> pipelines = new ArrayList<>();
    pipelines.add(pipelineVideoCodecEncoder);
    MuxPipeline pipelineAudioCodecEncoder = createProvider(args, "Audio");
    if (pipelineAudioCodecEncoder != null) {
      boolean audioTranscode = setupAudio(pipelineAudioCodecEncoder, args);
      // The same SyncMuxer is the last stage of both pipelines, so it receives both tracks and is
      // told which of them were re-encoded.
      SyncMuxer syncMuxer = new SyncMuxer(args.outputPath, videoTranscode, audioTranscode);
      pipelineVideoCodecEncoder.addProcessor(syncMuxer);
      pipelineAudioCodecEncoder.addProcessor(syncMuxer);
      pipelines.add(pipelineAudioCodecEncoder);
    } else {
      // Video-only output goes through a RecordEncoder, which is told when video is transcoded.
      RecordEncoder recordEncoder = new RecordEncoder(args.outputPath);
      recordEncoder.setVideoTranscode(videoTranscode);
      pipelineVideoCodecEncoder.addProcessor(recordEncoder);
    }
    new MuxGroup(pipelines, listener).start();
  }


  private static class MuxGroup {

    private final List<MuxPipeline> pipelines;
    private final List<TrackCallback> callbacks;
    private final PipelineListener listener;

    /**
     * This makes sure onStart reaches the listener only once, however many tracks start.
     */
    private boolean notified;

    private MuxGroup(List<MuxPipeline> pipelines, PipelineListener listener) {
      this.pipelines = pipelines;
      this.listener = listener;

      this.callbacks = new ArrayList<>();
      for (MuxPipeline pipeline : pipelines) {
        TrackCallback callback = new TrackCallback();
        pipeline.setListener(callback);
        callbacks.add(callback);
      }
    }

    public void start() {
      for (MuxPipeline pipeline : pipelines) {
        pipeline.start();
      }
    }

    private void reportError(int errorCode) {
      listener.onError(errorCode);
    }

    /**
     * The average is skipped while any track reports -1. For example, video at 0.8 and audio at
     * 0.4 report 0.6.
     */
    private void reportProgress() {
      float total = 0f;
      for (TrackCallback callback : callbacks) {
        if (callback.progress == -1) {
          return;
        }
        total += callback.progress;
      }
      total /= callbacks.size();
      listener.onProgress(total);
    }

    private void notifyStart() {
      if (!notified) {
        notified = true;
        listener.onStart();
      }
    }

    /**
     * The group finishes only once every track has finished, and it counts as a success if any
     * track succeeded. After a track error, onFinish is never sent.
     */
    private void checkFinish() {
      boolean finish = true;
      boolean success = false;
      for (TrackCallback callback : callbacks) {
        // when any track has failed, stop here
        if (callback.errored) {
          return;
        }
        finish &= callback.finished;
        success |= callback.success;
      }
      if (finish) {
        listener.onFinish(success);
      }
    }

    private class TrackCallback implements PipelineListener {

      private double progress;
      private boolean finished;
      private boolean success;
      private boolean errored;

      @Override
      public void onStart() {
        notifyStart();
      }

      @Override
      public void onError(int errorCode) {
        this.errored = true;
        reportError(errorCode);
      }

      @Override
      public void onProgress(float progress) {
        this.progress = progress;
        reportProgress();
      }

      @Override
      public void onFinish(boolean success) {
        finished = true;
        this.success = success;
        checkFinish();
      }
    }
  }

  /**
   * Stages run in the order they are added: the rotating encoder comes first, and the adapter
   * feeds its decoded textures into the transcode encoder after it. Returns false, and adds
   * nothing, when no transcode settings are given.
   */
  private static boolean setupVideo(MuxPipeline provider, MuxArgs config) {
    final VideoTranscodeArgs transcodeConfig = config.videoTranscodeArgs;
    if (transcodeConfig == null) {
      return false;
    }
    TranscodeEncoder transcodeEncoder = new TranscodeEncoder(transcodeConfig);
    RotatedCodecEncoder rotatedCodecEncoder = new RotatedCodecEncoder(transcodeConfig,
        FrameListenerAdapter.create(transcodeEncoder));

    provider.addProcessor(rotatedCodecEncoder);
    provider.addProcessor(transcodeEncoder);
    return true;
  }

  private static boolean setupAudio(MuxPipeline provider, MuxArgs args) {
    // Audio is processed only for a mix with a music path, or when audio transcode settings are
    // present.
    if (provider == null || (!args.hasMixArgs() && args.audioTranscodeArgs == null)) {
      return false;
    }
    AudioCodecEncoder audioCodecEncoder = new AudioCodecEncoder("Audio");
    provider.addProcessor(audioCodecEncoder);
    // The mix stage is added whenever mixArgs exists, even without a music path. It mixes the
    // first audio period's file with looping background music between the given clip times.
    if (args.mixArgs != null) {
      BgmMixProcessor mixProcessor = BgmMixProcessor.newBuilder()
          .audioVolume(args.mixArgs.audioVolume)
          .bgmVolume(args.mixArgs.musicVolume)
          .bgmLoop(true)
          .clipStart(args.mixArgs.musicStartTime)
          .clipEnd(args.mixArgs.musicEndTime)
          .audioPath(args.audios.get(0).filePath)
          .bgmPath(args.mixArgs.musicPath)
          .build();
      provider.addProcessor(mixProcessor);
    }
    // The resample stage always comes last, after the optional mix.
    AudioResampleEncoder audioResampleEncoder = new AudioResampleEncoder("Audio");
    provider.addProcessor(audioResampleEncoder);
    return true;
  }

  /**
   * 混音入参
   */
  @Builder
  public static class MixArgs {

    private String musicPath;
    private long musicStartTime;
    private long musicEndTime;
    private float audioVolume;
    private float musicVolume;

    boolean hasMusicPath() {
      return musicPath != null && !TextUtils.isEmpty(musicPath);
    }
  }

  @Builder
  @EqualsAndHashCode
  public static class PeriodArgs {

    private String filePath;
    private long startTime;
    private long endTime;
  }

  /**
   * 转码
   */
  @Getter
  @Builder
  public static class VideoTranscodeArgs {
    private int maxWidth;
    private int maxHeight;
    private int rotation;
    private int maxBitrate;
    private boolean squareVideo;
    private List<RenderTask> renderTasks;
    private FilterEffectList filterEffectList;
  }

  /**
   * 音频转码
   */
  @Builder
  public static class AudioTranscodeArgs {
  }

  @Builder
  public static class MuxArgs {

    private List<PeriodArgs> videos;
    private List<PeriodArgs> audios;
    private String outputPath;
    private VideoTranscodeArgs videoTranscodeArgs;
    private AudioTranscodeArgs audioTranscodeArgs;
    private MixArgs mixArgs;

    /**
     * Only video and an output path are required; audio, transcoding and mixing stay optional.
     */
    boolean isValid() {
      return videos != null && !videos.isEmpty() && !TextUtils.isEmpty(videos.get(0).filePath) && outputPath != null && !TextUtils.isEmpty(outputPath);
    }

    boolean hasMixArgs() {
      return mixArgs != null && mixArgs.hasMusicPath();
    }
  }
}
