/*
 * Hands out a new VideoCutter on every call; no instance is shared.
 */
package com.garbeto.media.facade.cut;

import android.content.Context;

public class VideoCutterFactory {
    public static VideoCutter create(Context context) {
        return new VideoCutter();
    }
}
