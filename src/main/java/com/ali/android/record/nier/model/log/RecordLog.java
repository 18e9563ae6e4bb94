/*
 * Holds six string settings named tap, camera, light, fair, speed and time as a Parcelable record
 * with getters only. Instances are created through the Lombok builder or the public constructor
 * and are copied across component boundaries by writeToParcel and the private parcel constructor,
 * which share one fixed field order.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.beans.ConstructorProperties;

import lombok.Builder;

@Builder
public class RecordLog implements Parcelable {
    private String tap;
    private String camera;
    private String light;
    private String fair;
    private String speed;
    private String time;

    /**
     * The names in ConstructorProperties follow the parameter order, so bean tools can map named
     * values onto this constructor; keep both lists in step when fields change.
     */
    @ConstructorProperties({"tap", "camera", "light", "fair", "speed", "time"})
    public RecordLog(String tap,
                     String camera,
                     String light,
                     String fair,
                     String speed,
                     String time) {
        this.tap = tap;
        this.camera = camera;
        this.light = light;
        this.fair = fair;
        this.speed = speed;
        this.time = time;

    }

    public String getTap() {
        return tap;
    }

    public String getCamera() {
        return camera;
    }

    public String getLight() {
        return light;
    }

    public String getFair() {
        return fair;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTime() {
        return time;
    }

    /**
     * Only CREATOR calls this; it reads the six strings in the same order writeToParcel writes
     * them, and a null field comes back as null.
     */
    private RecordLog(Parcel in) {
        tap = in.readString();
        camera = in.readString();
        light = in.readString();
        fair = in.readString();
        speed = in.readString();
        time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tap);
        dest.writeString(camera);
        dest.writeString(light);
        dest.writeString(fair);
        dest.writeString(speed);
        dest.writeString(time);
    }

    public static final Creator<RecordLog> CREATOR = new Creator<RecordLog>() {
        @Override
        public RecordLog createFromParcel(Parcel in) {
            return new RecordLog(in);
        }

        @Override
        public RecordLog[] newArray(int size) {
            return new RecordLog[size];
        }
    };
}
