package com.garbeto.media.nier.mux.encode;

import android.media.MediaFormat;

import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.record.MuxerController;

/**
 * Writes already-encoded video and audio packets through MuxerController without re-encoding them.
 */
public class RecordEncoder implements Encoder {

  private MuxerController recorder = new MuxerController();
  private boolean videoTranscode;

  public RecordEncoder(String outputPath) {
    this.recorder.setOutputPath(outputPath);
  }

  public void setVideoTranscode(boolean videoTranscode) {
    this.videoTranscode = videoTranscode;
  }

  @Override
  public boolean init(ProviderInfo probeInfo, MediaFormat videoFormat, MediaFormat audioFormat,
      UnitCallback sink) {
    // An output file the muxer cannot create fails the pipeline with 70007, as a failed copy does.
    recorder.setCallback(new MuxerController.MuxCallback() {
      @Override
      public void onProgress(long timestamp) {
      }

      @Override
      public void onIntervalTooLarge() {
      }

      @Override
      public void onMuxerFailed() {
        sink.onError(70007);
      }
    });
    recorder.configureTracks(
        videoFormat != null,
        audioFormat != null
    );

    // With videoTranscode, the formats passed here are not applied. The tracks get their formats later
    // from format packets in process.
    if (!this.videoTranscode) {
      if (videoFormat != null) {
        recorder.setVideoFormat(videoFormat);
      }
      if (audioFormat != null) {
        recorder.setAudioFormat(audioFormat);
      }
    }

    return true;
  }

  @Override
  public boolean process(EncodedPacket packet) {
    boolean result = true;
    // Format packets are applied only with videoTranscode. Data packets of any type other than "Video" or
    // "Audio" are ignored but still return true.
    if (this.videoTranscode && packet.isFormatChanged()) {
      switch (packet.getTrackType()) {
        case "Video":
          recorder.setVideoFormat(packet.getFormat());
          break;
        case "Audio":
          recorder.setAudioFormat(packet.getFormat());
          break;
      }
    } else if (packet.hasData()) {
      switch (packet.getTrackType()) {
        case "Video":
          recorder.writeVideo(packet.getBuffer(), packet.getBufferInfo());
          break;
        case "Audio":
          recorder.writeAudio(packet.getBuffer(), packet.getBufferInfo());
          break;
      }
    } else {
      result = false;
    }
    return result;
  }

  @Override
  public void release(boolean flush) {
    // Safe to call twice, since the recorder is nulled after stopping. The flush flag is not used.
    if (recorder != null) {
      recorder.stopMuxing();
      recorder = null;
    }
  }
}
