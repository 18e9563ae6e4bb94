/*
 * Serialises CameraDevice's lifecycle and control requests as numbered messages and handles each
 * one in the current state. The path runs from Idle via open (103) to Ready, via start (101) to
 * Preview, via pause (102) to Pause, and via start again back to Preview. Release (104) from
 * Ready, Preview or Pause leads to Release, and open from there returns to Ready. Recording-hint,
 * flash, zoom and focus messages (201 to 204) are acted on only in PreviewState. A failed open or
 * start leaves the state unchanged.
 */
package com.garbeto.media.nier.camera.device;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.camera.FocusMode;
import com.garbeto.media.nier.statemachine.IState;
import com.garbeto.media.nier.statemachine.State;
import com.garbeto.media.nier.statemachine.StateMachine;

public class CameraStateMachine extends StateMachine {

    private final CameraDevice cameraDevice;
    private IdleState idleState;
    private ReadyState readyState;
    private PreviewState previewState;
    private PauseState pauseState;
    private ReleaseState releaseState;

    /**
     * Set directly by requestFocus rather than carried in the message, and read when a focus
     * message is handled.
     */
    private FocusMode.FocusCallback focusCallback;

    private CameraStateMachine(CameraDevice camera) {
        super("Camera-Device-Machine");
        cameraDevice = camera;
        idleState = new IdleState();
        readyState = new ReadyState();
        previewState = new PreviewState();
        pauseState = new PauseState();
        releaseState = new ReleaseState();
        addState(idleState);
        addState(readyState);
        addState(previewState);
        addState(pauseState);
        addState(releaseState);
        // The machine begins in IdleState.
        setInitialState(idleState);
    }

    /**
     * Carries the touch coordinates of a focus request in Message.obj; the parcel order is x then
     * y, matching the reading constructor.
     */
    static class FocusPoint implements Parcelable {

        public static final Creator<FocusPoint> CREATOR = new Creator<FocusPoint>() {
            @Override
            public FocusPoint createFromParcel(Parcel source) {
                return new FocusPoint(source);
            }

            @Override
            public FocusPoint[] newArray(int size) {
                return new FocusPoint[size];
            }
        };
        float focusX;
        float focusY;

        protected FocusPoint(Parcel in) {
            this.focusX = in.readFloat();
            this.focusY = in.readFloat();
        }

        public FocusPoint() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.focusX);
            dest.writeFloat(this.focusY);
        }
    }

    /**
     * The only way to build one; the machine is started before it is returned.
     */
    public static CameraStateMachine create(CameraDevice camera){
        CameraStateMachine stateMachine = new CameraStateMachine(camera);
        stateMachine.start();
        return stateMachine;
    }

    public void setFocusCallback(FocusMode.FocusCallback callback){
        this.focusCallback = callback;
    }

    /**
     * Compares identity with the state instances held here.
     */
    public boolean isPreviewing() {
        return this.getCurrentState() == this.previewState;
    }

    public boolean isPaused() {
        return this.getCurrentState() == this.pauseState;
    }

    private class IdleState extends State {

        @Override
        public boolean processMessage(Message msg) {
            // Only open is accepted here; any other code returns false.
            boolean handled = true;
            switch (msg.what) {
                case 103: // open
                    if (cameraDevice.openCamera(msg.arg1, msg.arg2)) {
                        transitionTo((IState) readyState);
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void enter() {
            super.enter();
            Logger.log("State -> IdleState: Camera-Device-Machine begin to work, with init IdleState.");
        }
    }

    private class ReadyState extends State {

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case 101: // start preview
                    if (cameraDevice.startPreview()){
                        transitionTo((IState) previewState);
                    }
                    break;
                case 104: // release
                    // Here the state change is requested before releaseCamera, whereas
                    // PreviewState does the reverse.
                    transitionTo((IState) releaseState);
                    cameraDevice.releaseCamera();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void enter() {
            super.enter();
            Logger.log("State -> ReadyState: Camera opened, Camera-Device-Machine set to ReadyState.");
        }
    }

    private class PreviewState extends State {

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case 102: // pause
                    cameraDevice.stopPreview();
                    transitionTo((IState) pauseState);
                    break;
                case 104: // release
                    // releaseCamera stops the preview first, because this is not the paused state.
                    cameraDevice.releaseCamera();
                    transitionTo((IState) releaseState);
                    break;
                case 201: // recording hint
                    // An arg1 of 1 means true and any other value means false; the flash case
                    // below uses the same convention.
                    cameraDevice.setRecording(msg.arg1 == 1);
                    break;
                case 202: // flash
                    cameraDevice.setFlashMode(msg.arg1 == 1);
                    break;
                case 203: // zoom
                    cameraDevice.setZoom(msg.arg1);
                    break;
                case 204: // focus
                    // Expects msg.obj to be a FocusPoint, as built by requestFocus.
                    FocusPoint point = (FocusPoint) msg.obj;
                    cameraDevice.doFocus(point.focusX, point.focusY,focusCallback);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void enter() {
            super.enter();
            Logger.log("State -> PreviewState: Camera is previewing, Camera-Device-Machine set to PreviewState.");
        }
    }

    private class PauseState extends State {
        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                // Like ReadyState, this stays in PauseState when preview cannot start.
                case 101: // start preview
                    if (cameraDevice.startPreview()) {
                        transitionTo((IState) previewState);
                    }
                    break;
                case 104: // release
                    // releaseCamera skips stopPreview when the machine reports paused, because
                    // pausing already stopped the preview.
                    transitionTo((IState) releaseState);
                    cameraDevice.releaseCamera();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void enter() {
            super.enter();
            Logger.log("State -> PauseState: Camera preview is paused, Camera-Device-Machine set to PauseState.");
        }
    }

    private class ReleaseState extends State {

        @Override
        public boolean processMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                // Reopening after release rebuilds both the camera and the settings and goes
                // straight to ReadyState.
                case 103: // open
                    if (cameraDevice.openCamera(msg.arg1, msg.arg2)) {
                        transitionTo((IState) readyState);
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void enter() {
            super.enter();
            Logger.log("State -> ReleaseState: Finally camera can't be used anymore.");
        }
    }

}
