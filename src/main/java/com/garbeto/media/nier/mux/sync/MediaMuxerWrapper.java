/*
 * Wraps an MP4 MediaMuxer that has one audio track and one video track. The muxer starts itself as
 * soon as both tracks are added, and writeSample sends each packet to the track named by its type
 * string. Muxer exceptions either become false returns or are ignored.
 */
package com.garbeto.media.nier.mux.sync;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.garbeto.media.nier.mediacodec.EncodedPacket;

import java.io.IOException;

public class MediaMuxerWrapper {
  private MediaMuxer muxer;
  /**
   * -1 means the track has not been added yet; startIfReady needs both indexes set.
   */
  private int audioTrack = -1;
  private int videoTrack = -1;

  MediaMuxerWrapper(String path) throws IOException {
    muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
  }

  /**
   * Returns false when the muxer is missing or addTrack throws. Otherwise, adding the second of
   * the two tracks starts the muxer.
   */
  public boolean addAudioTrack(MediaFormat format) {
    if (muxer != null) {
      try {
        audioTrack = muxer.addTrack(format);
      } catch (Exception e) {
        return false;
      }
      startIfReady();
      return true;
    }
    return false;
  }

  public boolean addVideoTrack(MediaFormat format) {
    if (muxer != null) {
      try {
        videoTrack = muxer.addTrack(format);
      } catch (Exception e) {
        return false;
      }
      startIfReady();
      return true;
    }
    return false;
  }

  private void startIfReady() {
    if (audioTrack != -1 && videoTrack != -1) {
      muxer.start();
    }
  }

  /**
   * A packet is dropped without notice if it has no data, has a type other than "Audio" or
   * "Video", or makes the muxer throw.
   */
  public void writeSample(EncodedPacket packet) {
    boolean ready = packet.hasData();
    try {
      if (ready) {
        switch (packet.getTrackType()) {
          case "Audio":
            muxer.writeSampleData(audioTrack, packet.getBuffer(), packet.getBufferInfo());
            break;
          case "Video":
            muxer.writeSampleData(videoTrack, packet.getBuffer(), packet.getBufferInfo());
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {

    }
  }

  public void release(boolean success) {
    try {
      muxer.release();
    } catch (Exception e) {

    }
  }
}
