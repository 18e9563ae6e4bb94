/*
 * The error state of the player's StateMachine. Entering it marks the core as failed. Only the six
 * listed messages move the machine out of this state; any other message id is ignored, so the
 * player stays in error until one of them arrives. exit has no cleanup to do.
 */
package com.calbenor.android.player.state;

import com.calbenor.android.player.core.MediaPlayerCore;

public class PlayerErrorState implements State{
    private MediaPlayerCore player;
    private StateMachine machine;
    /**
     * Package-private, so only classes in the state package can create it; it shares their single
     * core and machine.
     */
    PlayerErrorState(MediaPlayerCore player,StateMachine machine){
        this.player=player;
        this.machine=machine;
    }

    /**
     * Index 6, entered via onError's 1000011 or PlayingState's 1000005 and 1000006.
     */
    @Override
    public void enter(int msgId) {
        // The message that led here is not used; every entry does the same thing.
        player.setPlayErrState();
    }

    /**
     * start() and the other handled messages all return to PlayingState, which tries to play
     * again. 1000001 resets to InitState.
     */
    @Override
    public void handleMessage(int msgId) {
        switch (msgId) {
            case 1000001: {
                machine.jumpTo(0,msgId);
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
            case 1000016:{
                machine.jumpTo(1,msgId);
                break;
            }
            case 1000017:{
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
