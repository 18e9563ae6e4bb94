/*
 * Audio stage that runs packets through a MediaEncoder. init chooses the encoder format: the
 * incoming audio format when CodecFactory reports it supported, otherwise an AAC format at 44100
 * Hz that keeps the source channel count. process passes each packet with the stored sink and
 * needs a successful init first. release goes through ResourceUtils.releaseRecorder and ignores
 * flush.
 */
package com.garbeto.media.nier.mux.encode;

import android.media.MediaFormat;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mediacodec.MediaEncoder;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.nier.util.ResourceUtils;

public class AudioResampleEncoder implements Encoder {

  private final String type;
  private MediaEncoder codec;
  private UnitCallback sink;

  public AudioResampleEncoder(String type) {
    this.type = type;
  }

  @Override
  public boolean init(ProviderInfo probeInfo, MediaFormat videoFormat, MediaFormat audioFormat, UnitCallback sink) {
    boolean result = true;
    this.sink = sink;
    // The type must be exactly "Audio" (case-sensitive); on failure no codec is created, yet the
    // sink is still stored.
    if (!"Audio".equals(type) || audioFormat == null) {
      Logger.error("Can't create encoder from type(%s)", type);
      result = false;
    } else {
      if (!CodecFactory.isFormatSupported(audioFormat, "Audio")) {
        // Only the channel count is taken from the source, so an unsupported 2-channel format
        // becomes a 44100 Hz, 2-channel AAC format.
        MediaFormat resampleFormat = MediaUtils
            .createAacFormat(
                MediaUtils.createAudioConfig(44100,
                    audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)));
        codec = new MediaEncoder(resampleFormat);
      } else {
        codec = new MediaEncoder(audioFormat);
      }
      codec.start();
    }
    return result;
  }

  @Override
  public boolean process(EncodedPacket origin) {
    return codec.process(origin, sink);
  }

  @Override
  public void release(boolean flush) {
    ResourceUtils.releaseRecorder(codec);
  }
}
