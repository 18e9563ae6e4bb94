/*
 * Index 1, the start of a playback attempt: entry calls player.setPrepareState, which runs
 * playVideo with the stored path. An empty path makes playVideo send 1000006, so this state jumps
 * to index 6 before its own enter returns; otherwise it waits here for onPrepared's 1000008. Stop
 * (1000015) goes to index 4 and 1000020 to PrepareState, while errors and completion are ignored
 * here.
 */
package com.calbenor.android.player.state;

import android.util.Log;

import com.calbenor.android.player.core.MediaPlayerCore;

public class PlayingState implements State {
    private static final String TAG = PlayingState.class.getSimpleName();
    private MediaPlayerCore player;
    private StateMachine machine;

    PlayingState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msgId) {
        Log.i(TAG, "entry");
        player.setPrepareState();
    }

    @Override
    public void handleMessage(int msg) {
        Log.i(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 1000005: {
                machine.jumpTo(6,msg);
                break;
            }
            case 1000006: {
                machine.jumpTo(6,msg);
                break;
            }
            // Sent by onPrepared. It goes to BufferingState, which forwards straight to
            // PrepareState.
            case 1000008: {
                machine.jumpTo(2,msg);
                break;
            }
            case 1000015: {
                machine.jumpTo(4,msg);
                break;
            }
            case 1000020: {
                machine.jumpTo(3,msg);
                break;
            }
            default: break;
        }
    }

    @Override
    public void exit() {
    }

}
