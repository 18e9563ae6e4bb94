/*
 * Declares the source side of a track pipeline: track name, per-type formats, source info, packet
 * reads and release.
 */
package com.garbeto.media.nier.mux;

import android.media.MediaFormat;

import com.garbeto.media.nier.mediacodec.EncodedPacket;

public interface DataProvider {

  String getTrackName();

  MediaFormat createFormat(String trackType);

  ProviderInfo getInfo();

  EncodedPacket read() throws ProviderException;

  void releaseProvider();

}
