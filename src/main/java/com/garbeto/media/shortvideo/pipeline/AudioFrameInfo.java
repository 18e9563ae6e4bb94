/*
 * A plain holder with public fields and no behaviour; speed starts at 1.0, and both times are in
 * microseconds.
 */
package com.garbeto.media.shortvideo.pipeline;

/**
 * A piece of background music: file, start in the file and length (µs), and its volume (kept in
 * speed).
 */
public class AudioFrameInfo {
    public String path;
    public long startTimeUs;
    public long durationUs;
    public float speed = 1.0f;
}
