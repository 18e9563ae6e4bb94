/*
 * Serializable bundle of recording options assembled through Lombok's builder. Only getters are
 * generated, so the class's own API cannot change fields after building.
 */
package com.ali.android.record.bean;

import com.ali.android.record.nier.model.Video;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ToRecordExtra implements Serializable {

    private static final long serialVersionUID = 8548775867543361266L;

    private Video video;
    private boolean forDuetRes;
    private String duetResId;
    private boolean recreate;
    private String tab;
    private String type;
    private String shoot_type;
    private String shoot_id;
    /**
     * For a boolean field that already starts with "is", Lombok names the getter isLongVideo() and
     * does not add a second prefix.
     */
    private boolean isLongVideo;
    private String from;
    private boolean laterPrint;
    private String itemId;
    private String sourceType;
}
