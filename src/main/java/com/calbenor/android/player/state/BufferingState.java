/*
 * Index 2, passed through rather than held. enter calls player.setBufferingState, which sends
 * 1000021 back into the machine, and this state answers it by jumping to PrepareState inside that
 * same enter call. Every other message is dropped.
 */
package com.calbenor.android.player.state;

import android.util.Log;

import com.calbenor.android.player.core.MediaPlayerCore;

public class BufferingState implements State {

    private static final String TAG = BufferingState.class.getSimpleName();

    private MediaPlayerCore player;
    private StateMachine machine;

    BufferingState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msgId) {
        Log.i(TAG, "entry");
        player.setBufferingState();
    }

    @Override
    public void handleMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            case 1000021:{
                machine.jumpTo(3,msgId);
                break;
            }
            default: break;
        }
    }

    @Override
    public void exit() {
    }
}
