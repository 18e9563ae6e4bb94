/*
 * Index 5, entered from PrepareState on completion (1000012); entering calls
 * player.onSeekComplete(). From here 1000001 resets to InitState and 1000004 replays through
 * PlayingState's entry. 1000002, 1000007 and 1000020 jump to PrepareState, whose entry restarts
 * the surface. The error message 1000011 is ignored in this state.
 */
package com.calbenor.android.player.state;

import com.calbenor.android.player.core.MediaPlayerCore;

public class PlaybackEndState implements State {
    private MediaPlayerCore player;
    private StateMachine machine;
    PlaybackEndState(MediaPlayerCore player,StateMachine machine){
        this.player=player;
        this.machine=machine;
    }


    @Override
    public void enter(int msgId) {
        player.onSeekComplete();
    }

    @Override
    public void handleMessage(int msgId) {
            switch (msgId) {
                case 1000001: {
                    machine.jumpTo(0,msgId);
                    break;
                }
                case 1000002: {
                    machine.jumpTo(3,msgId);
                    break;
                }
                case 1000004: {
                    machine.jumpTo(1,msgId);
                    break;
                }
                case 1000007: {
                    machine.jumpTo(3,msgId);
                    break;
                }
                case 1000018:{
                    player.onRetry();
                    break;
                }
                // The index is always 5 while this state is current, so 1000019 always re-enters
                // it and calls onSeekComplete again.
                case 1000019:{
                    if(machine.getState()==5){
                        machine.jumpTo(5,msgId);
                    }
                    break;
                }
                case 1000020: {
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
