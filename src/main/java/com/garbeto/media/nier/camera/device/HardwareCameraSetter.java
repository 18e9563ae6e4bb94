/*
 * Writes each setting change into a single Camera.Parameters snapshot taken at construction and
 * pushes the whole snapshot to the device on every call. Because the snapshot accumulates, each
 * push also resends every earlier change that was accepted. Failures are swallowed in apply, so
 * callers never see a rejected value.
 */
package com.garbeto.media.nier.camera.device;

import android.hardware.Camera;

import com.garbeto.media.nier.camera.FocusMode;
import com.garbeto.media.nier.camera.FpsRangeSelector;

import java.util.List;

public class HardwareCameraSetter implements CameraSetter {

    private final Camera camera;
    /**
     * Mutable snapshot owned by this setter; CameraDevice builds a new setter on each open, so it
     * is read from the camera this setter holds.
     */
    private final Camera.Parameters parameters;

    HardwareCameraSetter(Camera camera) {
        this.camera = camera;
        this.parameters = camera.getParameters();
    }

    @Override
    public void setZoom(int zoom) {
        parameters.setZoom(zoom);
        apply(camera, parameters);
    }

    @Override
    public void setFocusMode(int focusMode) {
        // The int mode is converted to the platform's mode name by FocusMode.modeToName.
        parameters.setFocusMode(FocusMode.modeToName(focusMode));
        apply(camera, parameters);
    }

    @Override
    public void setPreviewFpsRange(int fps) {
        // FpsRangeSelector picks from the supported ranges for the target, for example 30; nothing
        // is written unless it returns a two-element pair.
        int[] range = FpsRangeSelector.selectWidestRange(parameters.getSupportedPreviewFpsRange(), fps);
        if (range != null && range.length == 2) {
            parameters.setPreviewFpsRange(range[0], range[1]);
            apply(camera, parameters);
        }
    }

    @Override
    public void setFlashMode(int index) {
        // 0: flash unsupported, 1: torch, otherwise off
        if (index == 0) {
            return;
        }
        parameters.setFlashMode(index == 1 ? "torch" : "off");
        apply(camera, parameters);
    }

    @Override
    public void setPreviewFormat(int format) {
        parameters.setPreviewFormat(format);
        apply(camera, parameters);
    }

    @Override
    public void setRecording(boolean isRecording) {
        parameters.setRecordingHint(isRecording);
        apply(camera, parameters);
    }

    @Override
    public void setFocusAreas(List<Camera.Area> focusAreas, List<Camera.Area> meterAreas) {
        parameters.setFocusAreas(focusAreas);
        parameters.setMeteringAreas(meterAreas);
        apply(camera, parameters);
    }

    @Override
    public void setPreviewSize(Camera.Size selected) {
        // Only width and height are copied from the given size.
        parameters.setPreviewSize(selected.width, selected.height);
        apply(camera, parameters);
    }

    /**
     * A rejected set is dropped silently. The snapshot is then reloaded from the device, so the
     * rejected value is not sent again with the next change.
     */
    private static void apply(Camera camera, Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
            try {
                parameters.unflatten(camera.getParameters().flatten());
            } catch (RuntimeException alsoIgnored) {
            }
        }
    }

}
