/*
 * Records MP4 clips by driving a RecorderStateMachine. start, stop and release only post messages,
 * and the machine calls back prepareAudio, handleStart, handleStop and clearListeners on its own
 * thread. The inner listeners pass encoder formats and samples from the RecordController and the
 * AudioEncoder into a MuxerController. Every RecorderCallback call is posted to the main thread.
 */
package com.garbeto.media.nier.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.controller.RecordController;
import com.garbeto.media.nier.record.audio.AudioEncoder;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.garbeto.media.video.EncoderCallback;

import java.nio.ByteBuffer;

public class Mpeg4Recorder {
  private RecorderStateMachine stateMachine;

  private RecordController videoEncoder;
  private AudioEncoder audioEncoder;

  private MuxerController muxerController;

  private float speed = 1F;
  private RecorderCallback callback;

  public Mpeg4Recorder(RecordController videoEncoder) {
    this.videoEncoder = videoEncoder;
    this.muxerController = new MuxerController();
    this.stateMachine = new RecorderStateMachine(this);
    // The machine is started before init sends MSG_INITIAL, which makes it create and prepare the
    // audio encoder.
    this.stateMachine.start();
    init();
  }

  public void setSpeed(float speed) {
    // Read only in handleStart, so a new speed takes effect from the next recording.
    this.speed = speed;
  }

  public void setVideoSource(VideoConfig config) {
    videoEncoder.setVideoConfig(config);
  }

  public void setCallback(RecorderCallback callback) {
    this.callback = callback;
  }

  private void init() {
    stateMachine.sendMessage(RecorderStateMachine.MSG_INITIAL);
  }

  public void start(String outputPath, boolean video, boolean audio) {
    Message msg = stateMachine.obtainStartMessage(outputPath, video, audio);
    stateMachine.sendMessage(msg);
  }

  public void stop() {
    stateMachine.sendMessage(RecorderStateMachine.MSG_STOP);
  }

  public void release() {
    stateMachine.sendMessage(RecorderStateMachine.MSG_RELEASE);
    stateMachine.quit();
  }

  /**
   * The muxer is configured and reset before either encoder starts, so the encoders' first formats
   * and samples find fresh tracks and an initial state.
   */
  void handleStart(String outputPath, boolean hasVideo, boolean hasAudio) {
    muxerController.setOutputPath(outputPath);
    muxerController.setCallback(new MuxerListener());
    muxerController.configureTracks(hasVideo, hasAudio);
    muxerController.reset();

    if (hasAudio) {
      audioEncoder.setSpeed(speed);
      audioEncoder.setListener(new AudioListener());
      audioEncoder.start();
    }

    if (hasVideo) {
      videoEncoder.setSpeed(speed);
      videoEncoder.setListener(new VideoListener());
      videoEncoder.startRecording();
    }

    MainThreadPoster.post(() -> callback.onStarted());
  }

  /**
   * Each call replaces the audio encoder. A false result sends the machine to its released state.
   */
  boolean prepareAudio() {
    audioEncoder = new AudioEncoder();
    return audioEncoder.prepare();
  }

  /**
   * Encoders stop before the muxer so their last output can still be written. onStopped reports
   * success unless the muxer saw a sample gap that was too large, and gives the duration in ms.
   * The closing init queues MSG_INITIAL so a fresh audio encoder is prepared for the next start.
   */
  void handleStop() {
    if (videoEncoder != null) {
      videoEncoder.stopRecording();
    }
    if (audioEncoder != null) {
      audioEncoder.stop();
    }
    if (muxerController != null) {
      muxerController.stopMuxing();
    }
    MainThreadPoster.post(() -> callback.onStopped(!muxerController.isIntervalExceeded(), muxerController.getDurationMs()));
    init();
  }

  /**
   * With the listeners detached, late encoder output and muxer events no longer reach the muxer or
   * the callback.
   */
  void clearListeners() {
    if (videoEncoder != null) {
      videoEncoder.setListener((EncoderCallback) null);
    }
    if (audioEncoder != null) {
      audioEncoder.setListener(null);
    }
    if (muxerController != null) {
      muxerController.setCallback((MuxerController.MuxCallback) null);
    }
  }

  private class AudioListener implements AudioEncoder.EncoderListener {
    @Override
    public void onFormatChanged(MediaFormat format) {
      if (muxerController != null) {
        muxerController.setAudioFormat(format);
      }
    }

    @Override
    public void onEncodedData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
      if (muxerController != null) {
        muxerController.writeAudio(byteBuffer, bufferInfo);
      }
    }

    /**
     * An audio encoder failure closes the output and reports code 30005.
     */
    @Override
    public void onError() {
      if (muxerController != null) {
        muxerController.stopMuxing();
      }
      MainThreadPoster.post(() -> callback.onError(true, 30005));
    }
  }

  private class VideoListener implements EncoderCallback {
    @Override
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
      if (muxerController != null) {
        muxerController.writeVideo(buffer, info);
      }
    }

    @Override
    public void onOutputFormatChanged(MediaFormat format) {
      if (muxerController != null) {
        muxerController.setVideoFormat(format);
      }
    }
  }

  private class MuxerListener implements MuxerController.MuxCallback {
    @Override
    public void onProgress(long progress) {
      // progress is the muxer's getDurationMs value, in milliseconds.
      MainThreadPoster.post(() -> callback.onProgress(progress));
    }

    @Override
    public void onIntervalTooLarge() {
      MainThreadPoster.post(() -> callback.onError(true, 30003));
    }

    @Override
    public void onMuxerFailed() {
      // 30006 reports an output file the muxer cannot create. No sample of this recording is kept.
      MainThreadPoster.post(() -> callback.onError(true, 30006));
    }
  }

}
