/*
 * Holds one EncoderListener, an interface with no methods, set through setListener; nothing in
 * this class reads it.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 监听器持有者。
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EncoderListenerHolder {

    private EncoderListener listener;

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    public interface EncoderListener {
    }
}
