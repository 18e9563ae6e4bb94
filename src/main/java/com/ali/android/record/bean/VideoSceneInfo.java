/*
 * Serializable record for one video scene, with public mutable fields and no methods.
 * VideoSceneResponse maps its JSON data object onto an instance of this class.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class VideoSceneInfo implements Serializable {
    private static final long serialVersionUID = 5096521535989360712L;
    public String id;
    public String url;
    public String md5;
    public String title;
    public String mark;
    public String singer;
    /**
     * This deletion flag is a boolean here, whereas the other material records store deleted as an
     * int.
     */
    public boolean isDelete;
    public int subType;
    public boolean allowRecord;
    public int topicType;
    public int duration;
    public String userId;
    public String poster;
    public int videoNum;
    public int magicType;
    public String musicId;
    public int musicSource;
    public String playSDUrl;
}
