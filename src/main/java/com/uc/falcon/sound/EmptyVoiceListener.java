/*
 * Voice listener that ignores both format changes and PCM data callbacks.
 */
package com.uc.falcon.sound;

public class EmptyVoiceListener implements OnVoiceListener {
    @Override
    public void onVoiceInfoChanged(int oldCount, int oldRate, int bit) {

    }

    @Override
    public void onVoice(byte[] data, long time) {

    }
}
