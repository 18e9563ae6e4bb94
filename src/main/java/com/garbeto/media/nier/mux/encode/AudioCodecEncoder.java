/*
 * Audio stage that, given type "Audio" and a non-null audio format, creates and starts an
 * AudioDecoder on that format, then passes each packet and the stored sink to it. The codec exists
 * only after init has returned true, so process must not be called otherwise. release hands the
 * codec to ResourceUtils.releaseEncoder and ignores flush.
 */
package com.garbeto.media.nier.mux.encode;

import android.media.MediaFormat;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.AudioDecoder;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.util.ResourceUtils;

public class AudioCodecEncoder implements Encoder {

  private final String type;
  private AudioDecoder codec;
  private UnitCallback sink;

  public AudioCodecEncoder(String type) {
    this.type = type;
  }

  @Override
  public boolean init(ProviderInfo probeInfo, MediaFormat videoFormat, MediaFormat audioFormat, UnitCallback sink) {
    boolean result = true;
    this.sink = sink;
    if (!"Audio".equals(type) || audioFormat == null) {
      Logger.error("Can't create encoder from type(%s)", type);
      result = false;
    } else {
      codec = new AudioDecoder(audioFormat);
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
    ResourceUtils.releaseEncoder(codec);
  }
}
