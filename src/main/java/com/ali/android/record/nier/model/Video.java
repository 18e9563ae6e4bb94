/*
 * Holds everything about one recorded video: text fields, nested model objects, lists and three
 * int settings, and can be sent through an Android Parcel. Lombok generates getters, setters,
 * equals and hashCode over all fields, so two videos compare equal only when every field matches.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, so any
 * field added must go in the same position in both methods.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ali.android.record.bean.AtUidsBean;
import com.ali.android.record.bean.PasterDescriptor;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class Video implements Parcelable {

    private String title;
    private String path;
    private String topic;
    private Origin origin;
    private Duet duet;
    private Recreate recreate;
    private Record record;
    private Music music;//选中的音乐
    private Magic magic;//选中的动效
    private Volume volume;//音量
    private Effect effect;
    private Filter filter;
    private Cover cover;
    private Wallet wallet;
    private Makeup makeup;
    private List<PasterDescriptor> pasters;
    private ArrayList<String> localMediaList;

    private List<EffectEditInfo> filterEffectInfos;
    private List<AtUidsBean> atUidBeans;
    private String videoPath;
    private String workspace;
    private LocationInfo location;
    private BaseInfo baseInfo;
    private int scene;
    private int resType;
    private int guideType;


    /**
     * Android uses this to rebuild a Video from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Parcelable.Creator<Video> CREATOR
            = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public Video() {
    }

    /**
     * Parcel data has no field names, only positions, so a read out of order takes bytes meant for
     * a different field and corrupts every later field. Each nested object is read with its own
     * class's loader.
     */
    protected Video(Parcel in) {
        title = in.readString();
        path = in.readString();
        topic = in.readString();
        origin = in.readParcelable(Origin.class.getClassLoader());
        duet = in.readParcelable(Duet.class.getClassLoader());
        recreate = in.readParcelable(Recreate.class.getClassLoader());
        record = in.readParcelable(Record.class.getClassLoader());
        music = in.readParcelable(Music.class.getClassLoader());
        magic = in.readParcelable(Magic.class.getClassLoader());
        volume = in.readParcelable(Volume.class.getClassLoader());
        effect = in.readParcelable(Effect.class.getClassLoader());
        filter = in.readParcelable(Filter.class.getClassLoader());
        cover = in.readParcelable(Cover.class.getClassLoader());
        wallet = in.readParcelable(Wallet.class.getClassLoader());
        makeup = in.readParcelable(Makeup.class.getClassLoader());
        // Reads the length that writeTypedList wrote first; a null list is written as -1 and comes
        // back as null, not empty.
        pasters = in.createTypedArrayList(PasterDescriptor.CREATOR);
        localMediaList = in.createStringArrayList();
        filterEffectInfos = in.createTypedArrayList(EffectEditInfo.CREATOR);
        atUidBeans = in.createTypedArrayList(AtUidsBean.CREATOR);
        videoPath = in.readString();
        workspace = in.readString();
        location = in.readParcelable(LocationInfo.class.getClassLoader());
        baseInfo = in.readParcelable(BaseInfo.class.getClassLoader());
        scene = in.readInt();
        resType = in.readInt();
        guideType = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor expects to read back.
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(topic);
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(duet, flags);
        dest.writeParcelable(recreate, flags);
        dest.writeParcelable(record, flags);
        dest.writeParcelable(music, flags);
        dest.writeParcelable(magic, flags);
        dest.writeParcelable(volume, flags);
        dest.writeParcelable(effect, flags);
        dest.writeParcelable(filter, flags);
        dest.writeParcelable(cover, flags);
        dest.writeParcelable(wallet, flags);
        dest.writeParcelable(makeup, flags);
        // Lists are written as a length followed by their elements.
        dest.writeTypedList(pasters);
        dest.writeStringList(localMediaList);
        dest.writeTypedList(filterEffectInfos);
        dest.writeTypedList(atUidBeans);
        dest.writeString(videoPath);
        dest.writeString(workspace);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(baseInfo, flags);
        // The three ints go last; on a Video never given them they stay 0.
        dest.writeInt(scene);
        dest.writeInt(resType);
        dest.writeInt(guideType);
    }
}
