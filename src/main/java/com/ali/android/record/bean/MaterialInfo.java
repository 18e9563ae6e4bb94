/*
 * Serializable record for one material, with public mutable fields and no methods, so callers read
 * and assign values directly. MaterialDetailResponse carries one instance in its materialVo field.
 * On a new instance, strings start as null, numeric fields as zero and allowRecord as false until
 * they are assigned.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class MaterialInfo implements Serializable {

    private static final long serialVersionUID = -803125285843241521L;

    public boolean allowRecord;
    public int deleted;
    public int duration;
    public long filesize;
    public String hint;
    public String id;
    public String img;
    public int isdelete;
    public String md5;
    public String name;
    public String poster;
    public String showName;
    public String singer;
    public String title;
    public String uid;
    public String url;
    public String version;
    public String zip;
    public String sourceId;
    public int tabId;
    public String tabName;
    public int videoCount;
    public int videoPlayCount;
    public int viewOrder;
    public int hasSubtitle;
    public int magicType;
    public int creationType;
    public int startTime;
    public int recommend;
    public String mageId;
}
