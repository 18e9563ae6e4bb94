/*
 * Lets a state jump by list index and read the current index.
 */
package com.calbenor.android.player.state;

public interface StateMachine {

    void jumpTo(int nextState,int action);

    int getState();
}
