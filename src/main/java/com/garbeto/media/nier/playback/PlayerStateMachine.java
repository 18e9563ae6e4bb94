/*
 * Serializes player commands through five states: idle until prepare succeeds, then prepared,
 * running, paused and stopped. Each state's processMessage calls back into Player for the work and
 * then picks the next state; returning false marks a message as not handled in that state. STOP is
 * accepted from prepared, running and paused, and the stopped state handles no message, so a
 * stopped player cannot be restarted through this machine. isRunning lets Player decide whether a
 * seek should resume playback.
 */
package com.garbeto.media.nier.playback;

import android.os.Message;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.statemachine.State;
import com.garbeto.media.nier.statemachine.StateMachine;

public class PlayerStateMachine extends StateMachine {

    private static final String TAG = "PlayerStateMachine";

    private IdleState idleState;
    private PrepareState prepareState;
    private RunningState runningState;
    private PausedState pausedState;
    private StoppedState stoppedState;

    private final Player player;

    PlayerStateMachine(Player player) {
        super(TAG);

        this.player = player;

        idleState = new IdleState();
        prepareState = new PrepareState();
        runningState = new RunningState();
        pausedState = new PausedState();
        stoppedState = new StoppedState();

        addState(idleState);
        addState(prepareState);
        addState(runningState);
        addState(pausedState);
        addState(stoppedState);

        setInitialState(idleState);
    }

    public boolean isRunning() {
        return getCurrentState() == runningState;
    }

    private class IdleState extends State {

        @Override
        public void enter() {
            super.enter();
            Logger.info(TAG,
                    "State -> IdleState: Player State Machine is working.");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case PlayerEvent.PREPARE:
                    // Preparation runs here on the machine's thread; on failure the machine stays
                    // idle, so PREPARE can be sent again.
                    if (player.prepareParts()) {
                        PlayerStateMachine.this.transitionTo(prepareState);
                    } else {
                        Logger.error(TAG,
                                "prepare media player failed.");
                    }
                    break;
                case PlayerEvent.START:
                    // Not prepared yet; handle the start request later.
                    PlayerStateMachine.this.deferMessage(msg);
                    break;
                // SEEK, PAUSE, RESUME and STOP are not handled before preparation.
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    private class PrepareState extends State {
        @Override
        public void enter() {
            super.enter();
            Logger.info(TAG,
                    "State -> PrepareState: Player is prepared to work already.");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case PlayerEvent.START:
                    // startPlayback clears the finished flag and starts video before audio.
                    player.startPlayback();
                    PlayerStateMachine.this.transitionTo(runningState);
                    break;

                // A seek while prepared does not start playback, because isRunning is false in
                // this state.
                case PlayerEvent.SEEK:
                    player.seekInternal(msg.arg1);
                    break;

                case PlayerEvent.STOP:
                    player.stopPlayback();
                    PlayerStateMachine.this.transitionTo(stoppedState);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    private class RunningState extends State {

        @Override
        public void enter() {
            super.enter();
            Logger.info(TAG,
                    "State -> RunningState: Player is playing.");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case PlayerEvent.PAUSE:
                    player.pausePlayback();
                    PlayerStateMachine.this.transitionTo(pausedState);
                    break;
                case PlayerEvent.STOP:
                    player.stopPlayback();
                    PlayerStateMachine.this.transitionTo(stoppedState);
                    break;
                case PlayerEvent.SEEK:
                    player.seekInternal(msg.arg1);
                    break;
                // START and RESUME are not handled while running.
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    private class PausedState extends State {

        @Override
        public void enter() {
            super.enter();
            Logger.info(TAG,
                    "State -> PausedState: Player has been paused.");
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;

            switch (msg.what) {
                case PlayerEvent.START:
                // START and RESUME are treated alike here, so a start after the end-of-stream
                // pause resumes both parts rather than restarting them.
                case PlayerEvent.RESUME:
                    player.resumePlayback();
                    PlayerStateMachine.this.transitionTo(runningState);
                    break;
                case PlayerEvent.SEEK:
                    player.seekInternal(msg.arg1);
                    break;
                case PlayerEvent.STOP:
                    player.stopPlayback();
                    PlayerStateMachine.this.transitionTo(stoppedState);
                    break;
                default:
                    // Unlisted messages go to the base State handler instead of returning false
                    // directly.
                    handled = super.processMessage(msg);
                    break;
            }
            return handled;
        }
    }

    /**
     * Static, unlike the other states, since it never touches the player.
     */
    private static class StoppedState extends State {

        @Override
        public void enter() {
            super.enter();
            Logger.info(TAG,
                    "State -> StoppedState: Player is stopped, won't work anymore.");
        }

        @Override
        public boolean processMessage(Message msg) {
            // Every message is logged and reported as unhandled.
            Logger.error(TAG,
                    "Player has been stopped, developer should not call any other apis.");
            return false;
        }
    }
}
