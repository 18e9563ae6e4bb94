/*
 * Dispatches integer messages to the current State and switches states by index into a fixed list,
 * with no transition table of its own. Each state decides which messages it answers and where they
 * lead. Unrecognised messages fall through each state's switch and are dropped.
 */
package com.calbenor.android.player.state;

import android.util.Log;

import com.calbenor.android.player.core.MediaPlayerCore;

import java.util.ArrayList;
import java.util.List;

public class PlayerStateMachine implements StateMachine {

    private static final String TAG = PlayerStateMachine.class.getSimpleName();
    /**
     * Index of currentState in the list. jumpTo keeps it in step; it stays at its default 0 for
     * InitState, which the constructor makes current without calling enter.
     */
    private int state;
    private State currentState;
    private List<State> states = new ArrayList<>();

    public PlayerStateMachine(MediaPlayerCore player) {
        InitState initState = new InitState(player, this);
        PlayingState playingState = new PlayingState(player, this);
        BufferingState bufferingState = new BufferingState(player, this);
        PrepareState prepareState = new PrepareState(player, this);
        PausedState pausedState = new PausedState(player, this);
        PlaybackEndState playbackEndState = new PlaybackEndState(player, this);
        PlayerErrorState playerErrorState = new PlayerErrorState(player,this);

        // List order fixes the indices used by jumpTo and getState: 0 InitState, 1 PlayingState, 2
        // BufferingState, 3 PrepareState, 4 PausedState, 5 PlaybackEndState, 6 PlayerErrorState.
        // Reordering changes every transition.
        states.add(initState);
        states.add(playingState);
        states.add(bufferingState);
        states.add(prepareState);
        states.add(pausedState);
        states.add(playbackEndState);
        states.add(playerErrorState);
        currentState = initState;
    }

    public void handleMessage(int msgId) {
        Log.d(TAG, "handleMessage : " + currentState.getClass().getSimpleName() + " " + msgId);
        currentState.handleMessage(msgId);
    }

    /**
     * Exits the old state, then records the new index before calling enter, so getState() inside
     * enter already reports the new index. An enter that sends a message may jump again from
     * inside this call, as BufferingState does, leaving the machine one state further on when the
     * outer call returns. An index outside 0 to 6 throws IndexOutOfBoundsException after exit()
     * has already run on the old state.
     */
    @Override
    public void jumpTo(int nextState, int action) {
        String preStateName = currentState.getClass().getSimpleName();
        currentState.exit();
        currentState = states.get(nextState);
        String currentStateName = currentState.getClass().getSimpleName();
        Log.d(TAG, "jump : " + preStateName + " -> " + currentStateName);
        this.state = nextState;
        currentState.enter(action);
    }

    @Override
    public int getState() {
        return state;
    }
}
