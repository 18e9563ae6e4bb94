/*
 * Distinct integer codes that Player puts in Message.what and that the state machine's states
 * switch on.
 */
package com.garbeto.media.nier.playback;

/** Message codes handled by {@link PlayerStateMachine}. */
final class PlayerEvent {
    static final int PREPARE = 1001;
    static final int START = 1002;
    static final int PAUSE = 1003;
    static final int RESUME = 1004;
    static final int STOP = 1005;
    static final int SEEK = 1006;

    private PlayerEvent() {
    }
}
