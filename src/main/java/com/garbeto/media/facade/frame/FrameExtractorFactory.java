/*
 * Makes a new extractor for the video at the given path on every call.
 */
package com.garbeto.media.facade.frame;

public class FrameExtractorFactory {
    public static FrameExtractor create(String videoPath) {
        return new FrameExtractor(videoPath);
    }
}
