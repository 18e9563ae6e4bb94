/*
 * Holds a source's duration, size, bitrate and rotation; Lombok generates getters, a builder, and
 * a setter only for the non-final duration.
 */
package com.garbeto.media.nier.mux;

import com.garbeto.media.shortvideo.metadata.MediaInfo;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProviderInfo {

  private long duration;
  private final int width;
  private final int height;
  private final int bitrate;
  private final int rotation;

  /**
   * Multiplies the millisecond duration by 1000, the microsecond unit MuxPipeline divides
   * presentation timestamps by.
   */
  public static ProviderInfo fromSource(MediaInfo info) {
    return ProviderInfo.builder()
        .duration(info.getDurationMs() * 1000L)
        .width(info.getWidth())
        .height(info.getHeight())
        .bitrate(info.getBitrate())
        .rotation(info.getRotation())
        .build();
  }

}
