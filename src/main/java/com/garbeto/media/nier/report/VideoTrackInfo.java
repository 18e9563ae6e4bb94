/*
 * Holds a video track's width, height, bit rate, frame rate, ifi and duration; Lombok generates
 * its builder, getters and setters.
 */
package com.garbeto.media.nier.report;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@Setter
public class VideoTrackInfo {
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    private int ifi;
    private long duration;
}
