/*
 * Contract for each machine state: enter with the triggering message id, message handling, and
 * exit.
 */
package com.calbenor.android.player.state;

public interface State {

    void enter(int msgId);

    // 状态处理
    void handleMessage(int msgCode);

    void exit();
}
