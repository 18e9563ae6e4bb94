/*
 * Holds two float levels, audio and music, and moves them between Android components as a
 * Parcelable. createDefault builds an instance with audio 1.0 and music 0.5. The static update
 * helpers change the instance they are given and return that same object, not a copy.
 * writeToParcel and the Parcel constructor must keep the same field order: audio, then music.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Volume implements Parcelable {
    /**
     * 声音
     */
    private float audio;

    /**
     * 音乐
     */
    private float music;

    public void setAudio(float audio) {
        this.audio = audio;
    }

    public void setMusic(float music) {
        this.music = music;
    }

    public float getAudio() {
        return audio;
    }

    public float getMusic() {
        return music;
    }

    public Volume() {
    }

    protected Volume(Parcel in) {
        audio = in.readFloat();
        music = in.readFloat();
    }

    public static com.ali.android.record.nier.model.Volume updateMusic(com.ali.android.record.nier.model.Volume vdo, float music) {
        // newVdo is the same reference as vdo, so the caller's object is changed as well. A null
        // vdo throws NullPointerException at the setter call.
        com.ali.android.record.nier.model.Volume newVdo = vdo;
        newVdo.setMusic(music);
        return newVdo;
    }

    public static com.ali.android.record.nier.model.Volume updateAudio(com.ali.android.record.nier.model.Volume vdo, float audio) {
        com.ali.android.record.nier.model.Volume newVdo = vdo;
        newVdo.setAudio(audio);
        return newVdo;
    }

    public static com.ali.android.record.nier.model.Volume createDefault() {
        com.ali.android.record.nier.model.Volume vdo = new com.ali.android.record.nier.model.Volume();
        // The default levels are audio 1.0 and music 0.5, so music starts at half the audio value.
        vdo.audio = 1.0f;
        vdo.music = 0.5f;
        return vdo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads audio first and then
        // music. Swapping either side would swap the two levels when they are read back.
        dest.writeFloat(this.audio);
        dest.writeFloat(this.music);
    }

    public static final Creator<com.ali.android.record.nier.model.Volume> CREATOR = new Creator<com.ali.android.record.nier.model.Volume>() {
        @Override
        public com.ali.android.record.nier.model.Volume createFromParcel(Parcel source) {
            return new com.ali.android.record.nier.model.Volume(source);
        }

        @Override
        public com.ali.android.record.nier.model.Volume[] newArray(int size) {
            return new com.ali.android.record.nier.model.Volume[size];
        }
    };
}
