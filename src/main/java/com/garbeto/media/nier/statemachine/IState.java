/*
 * The contract a StateMachine drives: enter when a state becomes current, processMessage for each
 * message while it is current, exit when it is left.
 */
package com.garbeto.media.nier.statemachine;

import android.os.Message;

public interface IState {
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;

    void enter();

    void exit();

    /**
     * @return true when the message was handled
     */
    boolean processMessage(Message msg);

    String getName();
}
