/*
 * Gathers eight nested Parcelable log objects, two boolean flags and a long start time into one
 * mutable object that callers fill through setters and pass along as a Parcelable. writeToParcel
 * and the protected parcel constructor walk the fields in one shared sequence: the eight nested
 * logs, then the two booleans, then the long. writeParcelable records each nested object's class
 * name, and readParcelable resolves that name with the class loader it is given.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportLog implements Parcelable {

    /**
     * Any of these eight fields may be left null; writeParcelable then writes a null marker and
     * readParcelable returns null for it.
     */
    private MusicLog musicLog;
    private CropLog cropLog;
    private RecordLog recordLog;
    private CoverLog coverLog;
    private MagicLog magicLog;
    private MakeupLog makeupLog;
    private FilterLog filterLog;
    private ClipsLog clipsLog;
    /**
     * 是否修改封面裁剪范围
     */
    private boolean isCut;
    /**
     * 自动发布
     */
    private boolean autoPost;
    /**
     * 编辑起始时间
     */
    private long startEditTime;

    public void setAutoPost(boolean autoPost) {
        this.autoPost = autoPost;
    }

    public void setClipsLog(ClipsLog clipsLog) {
        this.clipsLog = clipsLog;
    }

    public void setCoverLog(CoverLog coverLog) {
        this.coverLog = coverLog;
    }

    public void setCropLog(CropLog cropLog) {
        this.cropLog = cropLog;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public void setFilterLog(FilterLog filterLog) {
        this.filterLog = filterLog;
    }

    public void setMagicLog(MagicLog magicLog) {
        this.magicLog = magicLog;
    }

    public void setMakeupLog(MakeupLog makeupLog) {
        this.makeupLog = makeupLog;
    }

    public void setMusicLog(MusicLog musicLog) {
        this.musicLog = musicLog;
    }

    public void setRecordLog(RecordLog recordLog) {
        this.recordLog = recordLog;
    }

    public void setStartEditTime(long startEditTime) {
        this.startEditTime = startEditTime;
    }

    public MusicLog getMusicLog() {
        return musicLog;
    }

    public CropLog getCropLog() {
        return cropLog;
    }

    public RecordLog getRecordLog() {
        return recordLog;
    }

    public CoverLog getCoverLog() {
        return coverLog;
    }

    public MagicLog getMagicLog() {
        return magicLog;
    }

    public MakeupLog getMakeupLog() {
        return makeupLog;
    }

    public FilterLog getFilterLog() {
        return filterLog;
    }

    public ClipsLog getClipsLog() {
        return clipsLog;
    }

    public boolean isCut() {
        return isCut;
    }

    public boolean isAutoPost() {
        return autoPost;
    }

    public long getStartEditTime() {
        return startEditTime;
    }

    /**
     * Leaves every nested log null, both flags false and startEditTime 0 until the setters are
     * called.
     */
    public ReportLog() {

    }

    protected ReportLog(Parcel in) {
        // Each read passes the class loader of the expected type so the stored class name can be
        // resolved; the order of these eleven reads must mirror writeToParcel exactly.
        musicLog = in.readParcelable(MusicLog.class.getClassLoader());
        cropLog = in.readParcelable(CropLog.class.getClassLoader());
        recordLog = in.readParcelable(RecordLog.class.getClassLoader());
        coverLog = in.readParcelable(CoverLog.class.getClassLoader());
        magicLog = in.readParcelable(MagicLog.class.getClassLoader());
        makeupLog = in.readParcelable(MakeupLog.class.getClassLoader());
        filterLog = in.readParcelable(FilterLog.class.getClassLoader());
        clipsLog = in.readParcelable(ClipsLog.class.getClassLoader());
        // Each boolean arrives as a single byte, and any nonzero byte counts as true, matching the
        // 1 or 0 that writeToParcel stores.
        isCut = in.readByte() != 0;
        autoPost = in.readByte() != 0;
        startEditTime = in.readLong();
    }

    public static final Parcelable.Creator<ReportLog> CREATOR = new Parcelable.Creator<ReportLog>() {
        @Override
        public ReportLog createFromParcel(Parcel in) {
            return new ReportLog(in);
        }

        @Override
        public ReportLog[] newArray(int size) {
            return new ReportLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is handed on to each nested object's own writeToParcel, so nested logs are written
        // with the same flags as this one.
        dest.writeParcelable(musicLog, flags);
        dest.writeParcelable(cropLog, flags);
        dest.writeParcelable(recordLog, flags);
        dest.writeParcelable(coverLog, flags);
        dest.writeParcelable(magicLog, flags);
        dest.writeParcelable(makeupLog, flags);
        dest.writeParcelable(filterLog, flags);
        dest.writeParcelable(clipsLog, flags);
        // Each flag is stored as one byte, 1 for true and 0 for false, which the constructor turns
        // back into a boolean with != 0.
        dest.writeByte((byte) (isCut ? 1 : 0));
        dest.writeByte((byte) (autoPost ? 1 : 0));
        dest.writeLong(startEditTime);
    }
}
