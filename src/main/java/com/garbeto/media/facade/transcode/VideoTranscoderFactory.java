/*
 * Makes a new VideoTranscoder on every call.
 */
package com.garbeto.media.facade.transcode;

import android.content.Context;

public class VideoTranscoderFactory {
    public static VideoTranscoder create(Context context) {
        return new VideoTranscoder();
    }
}
