/*
 * Contract for a pipeline stage: init once with probe info, the optional video and audio formats
 * and a sink, then process packets one by one, then release.
 */
package com.garbeto.media.nier.mux.encode;

import android.media.MediaFormat;

import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;

public interface Encoder {

  boolean init(ProviderInfo probeInfo, MediaFormat videoFormat, MediaFormat audioFormat, UnitCallback sink);

  boolean process(EncodedPacket packet);

  void release(boolean flush);
}
