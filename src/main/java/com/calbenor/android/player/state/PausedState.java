/*
 * Index 4, reached from PlayingState or PrepareState; entering pauses the surface and notifies the
 * callback. Messages 1000002, 1000007, 1000014, 1000020 and 1000022 jump to PrepareState, 1000004
 * restarts through PlayingState, 1000001 resets to InitState and 1000011 goes to index 6.
 */
package com.calbenor.android.player.state;

import android.util.Log;

import com.calbenor.android.player.core.MediaPlayerCore;

public class PausedState implements State{
    private static final String TAG = PausedState.class.getSimpleName();
    private MediaPlayerCore player;
    private StateMachine machine;
    PausedState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msgId) {
        Log.i(TAG, "entry");
        player.setPauseState();
    }

    @Override
    public void handleMessage(int msg){
        Log.i(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 1000001: {
                machine.jumpTo(0,msg);
                break;
            }
            case 1000002: {
                machine.jumpTo(3,msg);
                break;
            }
            case 1000004: {
                machine.jumpTo(1,msg);
                break;
            }
            case 1000007: {
                machine.jumpTo(3,msg);
                break;
            }
            case 1000010: {
                player.setCompleteState();
                break;
            }
            case 1000011: {
                machine.jumpTo(6,msg);
                break;
            }
            case 1000014: {
                machine.jumpTo(3,msg);
                break;
            }
            case 1000018:{
                player.onRetry();
                break;
            }
            // While this state is current the machine's index is always 4, so the check passes.
            // The state is re-entered, pausing the surface and notifying the callback again.
            case 1000019: {
                if(machine.getState()==4){
                    machine.jumpTo(4,msg);
                }
                break;
            }
            case 1000020: {
                machine.jumpTo(3,msg);
                break;
            }
            // Entered with 1000022, PrepareState skips setPlayState, so this moves to index 3
            // without starting the surface.
            case 1000022: {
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
