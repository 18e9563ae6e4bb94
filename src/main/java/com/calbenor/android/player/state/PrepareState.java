/*
 * Index 3, the state in which the surface plays: entering calls player.setPlayState, which starts
 * the surface and notifies the callback. Messages 1000002, 1000007, 1000013 and 1000015 jump to
 * PausedState, 1000011 goes to index 6, 1000004 restarts through PlayingState and 1000001 resets
 * to InitState. Messages 1000008, 1000019 and 1000020 re-run setPlayState without a jump.
 */
package com.calbenor.android.player.state;

import android.util.Log;

import com.calbenor.android.player.core.MediaPlayerCore;

public class PrepareState implements State {

    private static final String TAG = PrepareState.class.getSimpleName();
    private MediaPlayerCore player;
    private StateMachine machine;

    PrepareState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msgId) {
        Log.i(TAG, "entry");
        // 1000022, as PausedState forwards it, lands here without starting the surface. Other
        // entries, such as 1000021 forwarded by BufferingState, start playback.
        if (msgId != 1000022) {
            player.setPlayState();
        }
    }

    @Override
    public void handleMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            case 1000001: {
                 machine.jumpTo(0,msgId);
                break;
            }
            case 1000002: {
                machine.jumpTo(4,msgId);
                break;
            }
            case 1000004: {
                machine.jumpTo(1,msgId);
                break;
            }
            case 1000007: {
                machine.jumpTo(4,msgId);
                break;
            }
            case 1000008: {
                player.setPlayState();
                break;
            }
            case 1000010:{
                player.setStopState();
                break;
            }
            case 1000011: {
                machine.jumpTo(6,msgId);
                break;
            }
            // onCompletion's message goes to PlaybackEndState, and onError's 1000011 goes to
            // state 6.
            case 1000012: {
                machine.jumpTo(5,msgId);
                break;
            }
            case 1000013: {
                machine.jumpTo(4,msgId);
                break;
            }
            case 1000015: {
                machine.jumpTo(4,msgId);
                break;
            }
            // The index is always 3 while this state is current, so the check always passes.
            case 1000019: {
                if(machine.getState()==3){
                    player.setPlayState();
                }
                break;
            }
            case 1000020: {
                player.setPlayState();
                break;
            }
            default: break;
        }
    }

    @Override
    public void exit() {

    }
}
