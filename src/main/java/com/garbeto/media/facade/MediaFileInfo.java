/*
 * Exposes the size, duration in milliseconds, rotation and track count of a media file; each
 * getter delegates to a MediaInfo built for the path in the constructor.
 */
package com.garbeto.media.facade;

import com.garbeto.media.shortvideo.metadata.MediaInfo;

/**
 * 媒体文件信息.
 */
public class MediaFileInfo {

    private final String path;

    private MediaInfo info;

    public MediaFileInfo(String path) {
        this.path = path;
        info = new MediaInfo(path, true);
    }

    public int getWidth() {
        return info.getWidth();
    }

    public int getHeight() {
        return info.getHeight();
    }

    public long getDuration() {
        return info.getDurationMs();
    }

    public int getRotation() {
        return info.getRotation();
    }

    public int getTrackCount() {
        return info.getTrackCount();
    }
}
