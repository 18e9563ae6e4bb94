/*
 * Receives a processor's output packets and integer error codes from downstream.
 */
package com.garbeto.media.nier.mux;

import com.garbeto.media.nier.mediacodec.EncodedPacket;

public interface UnitCallback {

  void onError(int errorCode);

  void onData(EncodedPacket unitData);

}
