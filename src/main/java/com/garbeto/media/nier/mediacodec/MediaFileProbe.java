/*
 * Opens a media file with MediaExtractor and turns the formats of its tracks into a
 * MediaTrackInfo. Video tracks fill the video info, audio tracks fill the audio info, and tracks
 * of any other mime type are skipped. A missing key reads as 0. Any failure while reading yields
 * null, and the extractor is released on every path.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.garbeto.media.nier.report.AudioTrackInfo;
import com.garbeto.media.nier.report.MediaTrackInfo;
import com.garbeto.media.nier.report.VideoTrackInfo;

/**
 * Reads the track formats of a media file for the quality report.
 */
public class MediaFileProbe {

    private static int intOf(MediaFormat format, String key) {
        // getInteger throws when the key is absent, so the check turns a missing key into 0
        // instead of an exception that would fail the whole probe.
        return format.containsKey(key) ? format.getInteger(key) : 0;
    }

    /**
     * Null when the file cannot be read.
     */
    public static MediaTrackInfo probe(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaTrackInfo.MediaTrackInfoBuilder builder = MediaTrackInfo.builder().destFilePath(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // A track without a mime type cannot be classified, so it is ignored instead of
                // failing the probe.
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/")) {
                    // Duration is a long in MediaFormat, so it has its own containsKey check
                    // instead of going through intOf.
                    builder.videoInfo(VideoTrackInfo.builder()
                            .width(intOf(format, MediaFormat.KEY_WIDTH))
                            .height(intOf(format, MediaFormat.KEY_HEIGHT))
                            .bitRate(intOf(format, MediaFormat.KEY_BIT_RATE))
                            .frameRate(intOf(format, MediaFormat.KEY_FRAME_RATE))
                            .ifi(intOf(format, MediaFormat.KEY_I_FRAME_INTERVAL))
                            .duration(format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0)
                            .build());
                } else if (mime.startsWith("audio/")) {
                    builder.audioInfo(AudioTrackInfo.builder()
                            .sampleRate(intOf(format, MediaFormat.KEY_SAMPLE_RATE))
                            .channel(intOf(format, MediaFormat.KEY_CHANNEL_COUNT))
                            .bitrate(intOf(format, MediaFormat.KEY_BIT_RATE))
                            .build());
                }
            }
            return builder.build();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after the return value is built as well, so the extractor is released on
            // success and on failure.
            extractor.release();
        }
    }
}
