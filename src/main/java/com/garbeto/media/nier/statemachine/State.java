/*
 * A state that does nothing on enter and exit and handles no message, so subclasses override only
 * what they need.
 */
package com.garbeto.media.nier.statemachine;

import android.os.Message;

public class State implements IState {
    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        String name = getClass().getName();
        // For a nested class Outer$Inner this gives "Inner"; a top-level class has no '$', so
        // lastIndexOf is -1 and the full qualified name is returned.
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
