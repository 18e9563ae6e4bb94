/*
 * Index 0 and the machine's starting state. It answers 1000001 by running setInitState in place
 * and moves to PlayingState for 1000002, 1000004 and 1000007; anything else, including
 * onPrepared's 1000008, is dropped. Its enter runs only when another state jumps back to index 0,
 * because the machine starts here without a jump.
 */
package com.calbenor.android.player.state;

import android.util.Log;

import com.calbenor.android.player.core.MediaPlayerCore;

public class InitState implements State{

    private static final String TAG = InitState.class.getSimpleName();
    private MediaPlayerCore player;
    private StateMachine machine;

    InitState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msgId) {
        //初始化初始状态及参数
        Log.i(TAG, "entry");
        player.setInitState();

    }

    @Override
    public void handleMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            case 1000001: {
                player.setInitState();
                break;
            }
            case 1000002: {
                machine.jumpTo(1,msgId);
                break;
            }
            case 1000004: {
                machine.jumpTo(1,msgId);
                break;
            }
            case 1000007: {
                machine.jumpTo(1,msgId);
                break;
            }
            default: break;
        }
    }

    @Override
    public void exit() {

    }
}
