/*
 * Serializes Mpeg4Recorder's requests through four states. Ready prepares the audio encoder on
 * MSG_INITIAL and moves to prepared, or to released if preparation fails. Prepared starts
 * recording on MSG_START and moves to running. Running stops on MSG_STOP and returns to ready.
 * MSG_RELEASE in ready, prepared or running clears the recorder's listeners and moves to released,
 * which handles no message.
 */
package com.garbeto.media.nier.record;

import android.os.Message;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.statemachine.State;
import com.garbeto.media.nier.statemachine.StateMachine;

class RecorderStateMachine extends StateMachine {
  private final Mpeg4Recorder recorder;
  private ReadyState readyState;
  private PreparedState preparedState;
  private RunningState runningState;
  private ReleasedState releasedState;

  static final int MSG_INITIAL = 1001;
  static final int MSG_START = 1002;
  static final int MSG_STOP = 1003;
  static final int MSG_RELEASE = 1004;

  RecorderStateMachine(Mpeg4Recorder recorder) {
    super("Mpeg4RecorderStateMachine");
    this.recorder = recorder;
    readyState = new ReadyState();
    preparedState = new PreparedState();
    runningState = new RunningState();
    releasedState = new ReleasedState();

    addState(readyState);
    addState(preparedState);
    addState(runningState);
    addState(releasedState);
    setInitialState(readyState);
  }

  /**
   * The path goes in obj, and the video and audio flags go in arg1 and arg2 as 1 or 0.
   * PreparedState reads them back with == 1.
   */
  Message obtainStartMessage(String outputPath, boolean videoSync, boolean audioSync) {
    Message msg = Message.obtain();
    msg.what = MSG_START;
    msg.obj = outputPath;
    msg.arg1 = videoSync ? 1 : 0;
    msg.arg2 = audioSync ? 1 : 0;
    return msg;
  }

  private class ReadyState extends State {
    @Override
    public void enter() {
      super.enter();
      Logger.debug("Mpeg4RecorderStateMachine", "State -> IdleState: Mpeg4 Recorder machine ready.");
    }

    @Override
    public boolean processMessage(Message msg) {
      // MSG_STOP reaches the default branch here and is reported unhandled.
      boolean handled = true;
      switch (msg.what) {
        case MSG_INITIAL:
          if (recorder.prepareAudio()) {
            RecorderStateMachine.this.transitionTo(preparedState);
          } else {
            RecorderStateMachine.this.transitionTo(releasedState);
          }
          break;
        case MSG_START:
          // Not prepared yet, handle the start request once prepared.
          RecorderStateMachine.this.deferMessage(msg);
          break;
        case MSG_RELEASE:
          recorder.clearListeners();
          RecorderStateMachine.this.transitionTo(releasedState);
          break;
        default:
          handled = false;
          break;
      }
      return handled;
    }
  }

  private class PreparedState extends State {
    @Override
    public void enter() {
      super.enter();
      Logger.debug("Mpeg4RecorderStateMachine", "State -> IdleState: Audio/Video Recorder is prepared.");
    }

    @Override
    public boolean processMessage(Message msg) {
      // Starts as unhandled, so a start without a path, and any other message including MSG_STOP,
      // returns false.
      boolean handled = false;
      switch (msg.what) {
        case MSG_START:
          // Without a path, the machine stays prepared and nothing is recorded.
          if (msg.obj == null) {
            Logger.warn("A boy who want to start record without path, Ahhhh!");
          } else {
            String destPath = (String) msg.obj;
            boolean video = msg.arg1 == 1;
            boolean audio = msg.arg2 == 1;
            recorder.handleStart(destPath, video, audio);
            RecorderStateMachine.this.transitionTo(runningState);
            handled = true;
          }
          break;
        case MSG_RELEASE:
          recorder.clearListeners();
          RecorderStateMachine.this.transitionTo(releasedState);
          handled = true;
          break;
      }
      return handled;
    }
  }

  private class RunningState extends State {
    @Override
    public void enter() {
      super.enter();
      Logger.debug("Mpeg4RecorderStateMachine", "State -> IdleState: Audio/Video Recorder is runnnnnnnnnning.");
    }

    @Override
    public boolean processMessage(Message msg) {
      boolean handled = true;
      switch (msg.what) {
        case MSG_STOP:
          // handleStop queues MSG_INITIAL, which ReadyState turns into a fresh audio encoder for
          // the next start.
          recorder.handleStop();
          RecorderStateMachine.this.transitionTo(readyState);
          break;
        case MSG_RELEASE:
          recorder.clearListeners();
          RecorderStateMachine.this.transitionTo(releasedState);
          break;
        default:
          // Other messages, including a second MSG_START, go to the base State handler.
          handled = super.processMessage(msg);
          break;
      }
      return handled;
    }
  }

  /**
   * Terminal state: it returns false for every message, so nothing is handled after release.
   */
  private static class ReleasedState extends State {
    @Override
    public void enter() {
      super.enter();
      Logger.debug("Mpeg4RecorderStateMachine", "State -> IdleState: Recorder is release, pls don't wake me up again.");
    }

    @Override
    public boolean processMessage(Message msg) {
      return false;
    }
  }
}
