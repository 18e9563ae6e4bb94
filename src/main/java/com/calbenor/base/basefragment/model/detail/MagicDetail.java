/*
 * Serializable record of one magic effect or track: ids, title, singer, owner, file URL with MD5,
 * poster, hints, type, flags for deletion and recording, and video counts.
 */
package com.calbenor.base.basefragment.model.detail;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MagicDetail implements Serializable {
    private static final long serialVersionUID = 4472934407545025234L;
    public String id;
    public String title;
    public String singer;
    public String userId;
    public String url;
    public String poster;
    public String md5;
    public String mark;
    public String hint;
    public boolean isDeleted;
    /**
     * fastjson maps the JSON key subType to this field.
     */
    @JSONField(name = "subType")
    public int magicType;
    public boolean allowRecord;
    //视频数
    public int videoNum;
    //主题
    public int topicType;
    /**
     * 是否违规
     */
    public boolean isBreakRule;
}
