/*
 * Receives camera open and camera error notifications, which RenderCameraView posts to the main
 * thread.
 */
package com.garbeto.media.facade.record;

public interface CameraOpenListener {
    void onCameraOpened();
    void onCameraError(int errorCode);
}
