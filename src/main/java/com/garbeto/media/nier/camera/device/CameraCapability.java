/*
 * Reads a legacy android.hardware.Camera's Camera.Parameters once, through the static parse
 * method, into a snapshot of zoom, focus, preview frame-rate range, torch state, exposure
 * compensation, video stabilization, white balance, preview sizes and focus/metering area limits.
 * The private constructor leaves parse as the only way to get an instance, and parse returns null
 * when given null parameters. After parsing, the CameraSetter methods update the snapshot. The
 * zoom, focus and fps-range setters forward to holder objects that parse creates, so they rely on
 * parse having run on non-null parameters.
 */
package com.garbeto.media.nier.camera.device;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.text.TextUtils;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.camera.CameraConfig;
import com.garbeto.media.nier.camera.CameraSettings;
import com.garbeto.media.nier.camera.FocusMode;
import com.garbeto.media.nier.camera.FpsRangeSelector;
import com.garbeto.media.nier.camera.WhiteBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机状态类
 */

public class CameraCapability implements CameraSetter {

    // 变焦
    private CameraSettings zoom;
    // 对焦
    private FocusMode focus;
    // 帧率
    private FpsRangeSelector fpsRange;
    // 闪光灯
    private int flashMode;
    // 曝光
    private CameraConfig exposure;
    // 防抖
    private int stabilization;
    // 白平衡
    private WhiteBalance whiteBalance;
    // 预览尺寸
    private List<Camera.Size> previewSizes = new ArrayList<>();
    // 预览格式
    private int previewFormat = ImageFormat.NV21; // 这个值只是默认的
    // 录制
    private boolean recording;
    // 最大对焦区域
    private int maxFocusAreas = -1;
    // 最大测光区域
    private int maxMeteringAreas = -1;
    // 真实尺寸
    private Camera.Size previewSize;

    /**
     * Private so that instances come only from parse, which fills every holder field that the
     * setters later use.
     */
    private CameraCapability() {
    }

    /**
     * 解析方法
     * @param params 相机参数
     * @return 实例
     */
    public static CameraCapability parse(Camera.Parameters params) {

        CameraCapability capability = new CameraCapability();

        // A null Parameters is logged and the result becomes null, so callers must check the
        // return value before using any getter or setter.
        if (params == null) {

            Logger.error("Can't parse support info with null parameters!");
            capability = null;

        } else {

            // 变焦
            if (params.isZoomSupported()) {
                // Zoom is described as the range 0 to getMaxZoom, with the camera's current zoom
                // step as the value; e.g. a camera reporting max 30 at zoom 0 yields enabled, min
                // 0, max 30, value 0.
                capability.zoom =
                       CameraSettings.builder().setEnabled(true).setMin(0)
                                .setMax(params.getMaxZoom())
                                .setValue(params.getZoom())
                                .build();
            }
            else {
                // Without zoom support only the disabled flag is set, so min, max and value keep
                // whatever defaults the builder has.
                capability.zoom = CameraSettings.builder().setEnabled(false).build();
            }

            // 对焦
            capability.focus =
                    FocusMode.builder(params.getSupportedFocusModes()).setDefaultMode(FocusMode.modeFromName(params.getFocusMode())).build();

            // 帧率
            capability.fpsRange = new FpsRangeSelector();
            // The selector keeps every supported range so that a later setPreviewFpsRange can
            // choose among them.
            capability.fpsRange.setRanges(params.getSupportedPreviewFpsRange());

            // getPreviewFpsRange fills index 0 with the minimum and index 1 with the maximum, both
            // in frames per second multiplied by 1000, and that pair becomes the initial
            // selection.
            int[] range = new int[2];
            params.getPreviewFpsRange(range);
            capability.fpsRange.setSelected(range);

            // 闪光灯
            List<String> modes = params.getSupportedFlashModes();
            // Torch support is the only test: a device listing only "auto" and "on" still gets 0,
            // and a null or empty list also gives 0.
            if (modes == null || modes.isEmpty() || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                // supports flash is false
                capability.flashMode = 0;
            } else {
                // Reached only when torch is supported, so 0 here means the current flash mode
                // string was empty, 1 means torch is on and 2 means any other mode.
                capability.flashMode = parseFlashMode(params.getFlashMode());
            }

            // 曝光
            capability.exposure =
                    CameraConfig.builder()
                         .setPreviewWidth(params.getMaxExposureCompensation())
                         .setPreviewHeight(params.getMinExposureCompensation())
                         .setFps(params.getExposureCompensation())
                         .setFocalLength(params.getExposureCompensationStep())
                         .build();

            // 防抖
            if (params.isVideoStabilizationSupported()) {
                // 1代表已开启，2代表未开启
                capability.stabilization = params.getVideoStabilization() ? 1 : 2;
            } else {
                // 0 marks stabilization as unsupported, alongside the 1 and 2 codes used above.
                capability.stabilization = 0;
            }

            // 白平衡
            String whiteBalanceName = params.getWhiteBalance();
            // A null white-balance name is passed as an empty string so that modeFromName never
            // receives null.
            capability.whiteBalance =
                    WhiteBalance.builder()
                            .setSupportedModes(params.getSupportedWhiteBalance())
                            .setMode(WhiteBalance.modeFromName(whiteBalanceName == null ? "" : whiteBalanceName))
                            .build();

            // Replaces the initial empty list with the camera's own list; getPreviewSizes returns
            // this list object as is.
            capability.previewSizes = params.getSupportedPreviewSizes();

            // Android reports 0 when focus areas are unsupported; parse always overwrites the -1
            // initial value, and the same holds for metering areas below.
            capability.maxFocusAreas = params.getMaxNumFocusAreas();
            capability.maxMeteringAreas = params.getMaxNumMeteringAreas();
        }
        return capability;
    }

    /**
     * 解析闪光灯模式
     * @param mode 模式值
     * @return 模式
     */
    private static int parseFlashMode(String mode) {
        // TextUtils.isEmpty covers both null and "", giving 0; "torch" gives 1; anything else,
        // e.g. "off" or "auto", gives 2.
        return TextUtils.isEmpty(mode) ? 0 : Camera.Parameters.FLASH_MODE_TORCH.equals(mode) ? 1 : 2;
    }

    public int getMaxFocusAreas() {
        return maxFocusAreas;
    }

    public int getMaxMeteringAreas() {
        return maxMeteringAreas;
    }

    /**
     * 变焦信息
     * @return 变焦信息
     */
    public CameraSettings getZoom() {
        return zoom;
    }

    public FocusMode getFocus() {
        return focus;
    }

    public FpsRangeSelector getFpsRange() {
        return fpsRange;
    }

    public int getFlashMode() {
        return flashMode;
    }

    /**
     * 预览尺寸
     * @return 预览尺寸
     */
    public List<Camera.Size> getPreviewSizes() {
        return previewSizes;
    }

    /**
     * 设置变焦
     * @param value 变焦值
     */
    @Override
    public void setZoom(int value) {
        // Delegates to the holder built by parse; no check against the maximum zoom is made here.
        this.zoom.setValue(value);
    }

    /**
     * 设置对焦模式
     * @param value 对焦模式
     */
    @Override
    public void setFocusMode(int value) {
        // Stores the new mode in the focus holder as its default mode.
        this.focus.setDefaultMode(value);
    }

    @Override
    public void setPreviewFpsRange(int value) {
        // The stored range is the supported range that selectWidestRange picks for value, not
        // value itself.
        int[] range = FpsRangeSelector.selectWidestRange(this.fpsRange.getRanges(), value);
        this.fpsRange.setSelected(range);
    }

    /**
     * 设置闪光灯
     * @param mode 模式
     */
    @Override
    public void setFlashMode(int mode) {
        // Stores the code as given; no check keeps it within the 0, 1, 2 encoding that parse
        // produces.
        this.flashMode = mode;
    }

    /**
     * 设置预览格式
     * @param format 格式
     */
    @Override
    public void setPreviewFormat(int format) {
        // Overrides the NV21 value assigned at construction.
        this.previewFormat = format;
    }

    /**
     * 设置可录制
     * @param recording 是否可录制
     */
    @Override
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * 设置对焦区域
     * @param focusAreas 对焦区域
     * @param meteringAreas 测光区域
     */
    @Override
    public void setFocusAreas(List<Camera.Area> focusAreas, List<Camera.Area> meteringAreas) {

    }

    /**
     * 设置预览尺寸
     * @param size 尺寸
     */
    @Override
    public void setPreviewSize(Camera.Size size) {
        // getPreviewSize returns null until this is called, since parse never sets previewSize.
        this.previewSize = size;
    }

    /**
     * 获取预览尺寸
     * @return 尺寸
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }
}
