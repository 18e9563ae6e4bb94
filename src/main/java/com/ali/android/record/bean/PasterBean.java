/*
 * Serializable sticker record compared by value: Lombok's equals/hashCode covers id, name,
 * preview, url, md5, deleted and sticker_type.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class PasterBean implements Serializable {
    private static final long serialVersionUID = -5958193804828961956L;
    public int id;
    public String name;
    public String preview;
    public String url;
    public String md5;
    public int deleted;
    public int sticker_type;
}
