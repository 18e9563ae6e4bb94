/*
 * Forwards every setting change to two CameraSetter targets in a fixed order: first the
 * CameraCapability record parsed from the device, then the HardwareCameraSetter that writes to the
 * camera. Reads go only to the capability object, so getters report what is recorded there rather
 * than querying the device. CameraDevice builds a new group on each open and routes all parameter
 * changes through it.
 */
package com.garbeto.media.nier.camera.device;

import android.hardware.Camera;

import com.garbeto.media.nier.camera.CameraSettings;
import com.garbeto.media.nier.camera.FocusMode;

import java.util.ArrayList;
import java.util.List;

public class CameraSettingsGroup implements CameraSetter {

    private final CameraCapability capabilities;

    /**
     * Capabilities first, hardware second; every set method walks this list in that order.
     */
    private List<CameraSetter> setters;

    CameraSettingsGroup(CameraCapability capabilities, HardwareCameraSetter setter) {
        this.capabilities = capabilities;
        setters = new ArrayList<>();
        setters.add(capabilities);
        setters.add(setter);
    }

    int getMaxFocusAreas() {
        return capabilities.getMaxFocusAreas();
    }

    int getMaxMeteringAreas() {
        return capabilities.getMaxMeteringAreas();
    }

    int getFlashMode() {
        return capabilities.getFlashMode();
    }

    CameraSettings getZoom() {
        return capabilities.getZoom();
    }

    List<Camera.Size> getPreviewSizes() {
        return capabilities.getPreviewSizes();
    }

    Camera.Size getPreviewSize() {
        return capabilities.getPreviewSize();
    }

    FocusMode getFocusMode() {
        return capabilities.getFocus();
    }

    /**
     * Read by reportCameraInfo, which shows "default" when this is null.
     */
    int[] getSelectedFpsRange() {
        return capabilities.getFpsRange().getSelected();
    }

    /**
     * Each set method forwards the same value to both targets; an exception from the first target
     * propagates and the second is never called.
     */
    @Override
    public void setZoom(int zoom) {
        for (CameraSetter setter : setters) {
            setter.setZoom(zoom);
        }
    }

    @Override
    public void setFocusMode(int focusMode) {
        for (CameraSetter setter : setters) {
            setter.setFocusMode(focusMode);
        }
    }

    @Override
    public void setPreviewFpsRange(int fps) {
        for (CameraSetter setter : setters) {
            setter.setPreviewFpsRange(fps);
        }
    }

    @Override
    public void setFlashMode(int index) {
        for (CameraSetter setter : setters) {
            setter.setFlashMode(index);
        }
    }

    @Override
    public void setPreviewFormat(int format) {
        for (CameraSetter setter : setters) {
            setter.setPreviewFormat(format);
        }
    }

    @Override
    public void setRecording(boolean isRecording) {
        for (CameraSetter setter : setters) {
            setter.setRecording(isRecording);
        }
    }

    @Override
    public void setFocusAreas(List<Camera.Area> focusAreas, List<Camera.Area> meterAreas) {
        for (CameraSetter setter : setters) {
            setter.setFocusAreas(focusAreas, meterAreas);
        }
    }

    @Override
    public void setPreviewSize(Camera.Size selected) {
        for (CameraSetter setter : setters) {
            setter.setPreviewSize(selected);
        }
    }
}
