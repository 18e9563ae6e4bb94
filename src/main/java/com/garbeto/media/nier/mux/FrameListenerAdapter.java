/*
 * Passes each texture the video decoder reports as available to a TranscodeEncoder as the frame it
 * renders from.
 */
package com.garbeto.media.nier.mux;

import com.garbeto.media.nier.mediacodec.VideoCodec;
import com.garbeto.media.nier.mux.encode.TranscodeEncoder;
import com.garbeto.media.opengl.ExternalTexture;

final class FrameListenerAdapter implements VideoCodec.Callback {

  private final TranscodeEncoder encoder;

  private FrameListenerAdapter(TranscodeEncoder encoder) {
    this.encoder = encoder;
  }

  static VideoCodec.Callback create(TranscodeEncoder encoder) {
    return new FrameListenerAdapter(encoder);
  }

  @Override
  public void onFrameAvailable(ExternalTexture texture) {
    encoder.setRenderer(texture);
  }
}
