package com.garbeto.media.shortvideo.metadata;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;

/**
 * Size, rotation, duration, average bitrate and track count of a media file, read once when made.
 * A file that cannot be read gives zeros (its bitrate takes the duration as 1 ms; no path gives 0),
 * or throws IllegalArgumentException when strict.
 */
public class MediaInfo {
    private int width;
    private int height;
    private int rotation;
    private long durationUs;
    private int trackCount;
    private int bitrate;

    public MediaInfo(String path, boolean strict) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (mime != null && mime.startsWith("video/") && width == 0) {
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                }
            }
        } catch (Exception e) {
            if (strict) {
                throw new IllegalArgumentException("cannot read " + path, e);
            }
        } finally {
            extractor.release();
        }
        if (path != null) {
            bitrate = (int) (new File(path).length() * 8000 / Math.max(1, getDurationMs()));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Clockwise rotation the video is shown with, in degrees.
     */
    public int getRotation() {
        return rotation;
    }

    public long getDurationMs() {
        return durationUs / 1000;
    }

    public int getDurationSeconds() {
        return (int) (durationUs / 1000000);
    }

    /**
     * Bits per second over the whole file, its size divided by its duration (at least 1 ms).
     */
    public int getBitrate() {
        return bitrate;
    }

    public int getTrackCount() {
        return trackCount;
    }
}
