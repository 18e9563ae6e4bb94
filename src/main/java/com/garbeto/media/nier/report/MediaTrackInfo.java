/*
 * Groups a destination file path with one VideoTrackInfo and one AudioTrackInfo. It can be built
 * through builder() or changed later through setters, and unset fields are null. The track objects
 * are stored as given, so changes made through AudioTrackInfo's setters show through this object
 * too.
 */
package com.garbeto.media.nier.report;

import java.beans.ConstructorProperties;

public class MediaTrackInfo {
    private String destFilePath;
    private VideoTrackInfo videoInfo;
    private AudioTrackInfo audioInfo;

    public static MediaTrackInfoBuilder builder() {
        return new MediaTrackInfoBuilder();
    }

    public String getDestFilePath() {
        return this.destFilePath;
    }

    public VideoTrackInfo getVideoInfo() {
        return this.videoInfo;
    }

    public AudioTrackInfo getAudioInfo() {
        return this.audioInfo;
    }

    /**
     * Values can be set in any order, and each build creates a new MediaTrackInfo holding the same
     * track objects the builder holds.
     */
    public static class MediaTrackInfoBuilder {
        private String destFilePath;
        private VideoTrackInfo videoInfo;
        private AudioTrackInfo audioInfo;

        MediaTrackInfoBuilder() {
        }

        public MediaTrackInfoBuilder audioInfo(AudioTrackInfo audioInfo) {
            this.audioInfo = audioInfo;
            return this;
        }

        public MediaTrackInfo build() {
            return new MediaTrackInfo(this.destFilePath, this.videoInfo, this.audioInfo);
        }

        public MediaTrackInfoBuilder destFilePath(String destFilePath) {
            this.destFilePath = destFilePath;
            return this;
        }

        @Override
        public String toString() {
            // Describes the builder's pending values. The track objects appear through their own
            // toString, which AudioTrackInfo does not override.
            return "MediaTrackInfo.MediaTrackInfoBuilder(destFilePath=" + this.destFilePath + ", videoInfo=" + this.videoInfo + ", audioInfo=" + this.audioInfo + ")";
        }

        public MediaTrackInfoBuilder videoInfo(VideoTrackInfo videoInfo) {
            this.videoInfo = videoInfo;
            return this;
        }
    }

    public void setAudioInfo(AudioTrackInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
    }

    public void setVideoInfo(VideoTrackInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * The names listed here must follow the parameter order, so any reordering has to change both
     * together.
     */
    @ConstructorProperties({"destFilePath", "videoInfo", "audioInfo"})
    MediaTrackInfo(String destFilePath, VideoTrackInfo videoInfo, AudioTrackInfo audioInfo) {
        this.destFilePath = destFilePath;
        this.videoInfo = videoInfo;
        this.audioInfo = audioInfo;
    }
}
