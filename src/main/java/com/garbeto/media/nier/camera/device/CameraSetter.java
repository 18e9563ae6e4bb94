/*
 * Parameter operations implemented by both the hardware writer and the group that forwards each
 * change to the capability record and the device.
 */
package com.garbeto.media.nier.camera.device;

import android.hardware.Camera;

import java.util.List;

interface CameraSetter {
    void setZoom(int zoomLevel);
    void setFocusMode(int focusMode);
    void setFlashMode(int flashMode);
    void setPreviewFpsRange(int fpsRange);
    void setPreviewFormat(int format);
    void setRecording(boolean isRecording);
    void setFocusAreas(List<Camera.Area> focusAreas, List<Camera.Area> meterAreas);
    void setPreviewSize(Camera.Size selected);
}
