/*
 * Video stage that hands packets to a VideoCodec built with the caller's callback. init writes the
 * combined rotation into the video format and configures the codec. The sink is kept only when
 * configure succeeds, so process belongs after an init that returned true.
 */
package com.garbeto.media.nier.mux.encode;

import android.media.MediaFormat;

import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mediacodec.VideoCodec;
import com.garbeto.media.nier.mux.MuxExecutor.VideoTranscodeArgs;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;

public class RotatedCodecEncoder implements Encoder {

  private final VideoTranscodeArgs config;
  private VideoCodec codec;
  private UnitCallback sink;

  public RotatedCodecEncoder(VideoTranscodeArgs config, VideoCodec.Callback callback) {
    this.config = config;
    this.codec = new VideoCodec(callback);
  }

  @Override
  public boolean init(ProviderInfo probeInfo, MediaFormat videoFormat, MediaFormat audioFormat, UnitCallback sink) {
    // Rotations add modulo 360, so 270 + 180 gives 90. A total of 0 leaves the format without a
    // rotation key, and videoFormat must be non-null here.
    int rotation = (config.getRotation() + probeInfo.getRotation()) % 360;
    if (rotation > 0) {
      videoFormat.setInteger("rotation-degrees", rotation);
    }

    if (!codec.configure(videoFormat)) {
      return false;
    }

    this.sink = sink;
    return true;
  }

  @Override
  public boolean process(EncodedPacket packet) {
    return codec.process(packet, sink);
  }

  @Override
  public void release(boolean flush) {
    if (codec != null) {
      codec.release();
    }
  }
}
