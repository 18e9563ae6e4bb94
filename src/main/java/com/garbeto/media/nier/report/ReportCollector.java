/*
 * Gathers report sections from across the app into one process-wide instance and renders them as
 * one text record. Callers set sections and free-form key/value pairs as they occur.
 * generateReportAndClear fills the basic device section, builds the text with toString, then
 * resets. reset clears camera, record, edit, codecInfo and others, but gpu, clips,
 * recordTranscoder and basic carry into the next report until they are replaced.
 */
package com.garbeto.media.nier.report;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class ReportCollector {
    private static ReportCollector instance = new ReportCollector();

    private Basic basic;//基础信息
    private CameraInfo camera;//相机
    private RecordInfo record;//录制
    private EditInfo edit;//编辑
    private GpuInfo gpu;//GPU信息
    private Clips clips;//段落
    private TranscodeInfo recordTranscoder;//录制转码摘要

    private CodecInfo codecInfo;

    /**
     * A repeated key keeps its last value, and HashMap order means the pairs may not print in
     * insertion order.
     */
    private Map<String, String> others = new HashMap<>();


    @Override
    public String toString() {
        return "{" +
                "basic=" + basic +
                ", camera=" + camera +
                ", record=" + record +
                ", edit=" + edit +
                ", gpu=" + gpu +
                ", clips=" + clips +
                ", recordTranscoder=" + recordTranscoder +
                ", codecInfo=" + codecInfo +
                ", others=" + others +
                '}';
    }

    public static ReportCollector getInstance() {
        return instance;
    }

    public void reset() {
        camera = null;
        record = null;
        edit = null;
        codecInfo = null;
        others.clear();
    }

    /**
     * basic is rebuilt on every call, so the device details reflect the moment the report is made.
     */
    public String generateReportAndClear(Context context) {
        basic = Basic.newBuilder()
                .model(Build.MODEL)
                .os(Build.VERSION.RELEASE)
                .version("1.190402.105215.6a722f7a")
                .display(getScreenDesc(context.getApplicationContext()))
                .cpu(Build.CPU_ABI)
                .build();


        // The text is built before reset, so the sections cleared there still appear in this
        // report.
        String report = toString();
        reset();
        return report;

    }

    public void setRecordTranscoder(TranscodeInfo recordTranscoder) {
        this.recordTranscoder = recordTranscoder;
    }

    public void setGpu(GpuInfo gpu) {
        this.gpu = gpu;
    }

    public void setCamera(CameraInfo camera) {
        this.camera = camera;
    }

    public void setRecord(RecordInfo record) {
        this.record = record;
    }


    public void setEdit(EditInfo edit) {
        this.edit = edit;
    }

    public void setValue(String key, String value) {
        others.put(key, value);
    }

    public void setClips(Clips clips) {
        this.clips = clips;
    }

    public void setCodecInfo(CodecInfo codecInfo) {
        this.codecInfo = codecInfo;
    }

    /**
     * Returns width and height joined by X, for example 1080X1920. With no window manager, the
     * values of a new DisplayMetrics are used.
     */
    private static String getScreenDesc(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width + "X" + height;
    }
}
