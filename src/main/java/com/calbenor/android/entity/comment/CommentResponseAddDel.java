/*
 * Response model on BaseApiModel that holds a comment's cid, vid and content through plain
 * accessors. @Keep stops code shrinking from removing or renaming it, so field-name mapping keeps
 * working.
 */
package com.calbenor.android.entity.comment;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

@Keep
public class CommentResponseAddDel extends BaseApiModel {

    private static final long serialVersionUID = -582721086670539990L;

    private String cid;
    private String vid;
    private String content;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public String getVid() {
        return vid;
    }

    public String getContent() {
        return content;
    }
}
