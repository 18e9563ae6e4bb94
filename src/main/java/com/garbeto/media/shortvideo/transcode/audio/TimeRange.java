/*
 * A time span; duration is end minus start, computed once in the constructor.
 */
package com.garbeto.media.shortvideo.transcode.audio;

class TimeRange {
    long start;
    long end;
    long duration;

    TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
        this.duration = end - start;
    }
}
