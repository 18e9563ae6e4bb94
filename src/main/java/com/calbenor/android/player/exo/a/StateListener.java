package com.calbenor.android.player.exo.a;

import com.google.android.exoplayer2.a.b_2;

/**
 * Receives the playback state changes that PlaybackReporter forwards from the player's listener.
 */
abstract class StateListener {

    abstract void onStateChanged(b_2.a_2 eventTime, boolean
            playWhenReady, int playbackState);

}
