/*
 * Models one message notice read from JSON by fastjson, with Lombok generating the accessors. The
 * integer notice_type picks the kind of notice from the TYPE_ codes. The nested content, users,
 * comment and entity objects are bound to their own classes.
 */
package com.calbenor.android.entity.msg;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.base.basefragment.model.Entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
@Data
public class Notice implements Serializable {
    // The two negative codes are the only TYPE_ constants left out of supportTypes.
    public static final int TYPE_READ = -1;
    public static final int TYPE_LATEST = -2;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_FOLLOW = 5;
    public static final int TYPE_FOLLOW_BACK = 6;
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_REPLY = 4;
    public static final int TYPE_SHARE = 7;
    public static final int TYPE_DUET = 10;
    public static final int TYPE_IMITATE = 9;
    public static final int TYPE_DUET_CONTRIBUTE = 11;
    public static final int TYPE_USER_SHARED = 8;
    public static final int TYPE_WATERMARK_TIP = 14;
    public static final int TYPE_DUET_PK = 15;
    public static final int TYPE_MERGED_LIKES = 16;
    public static final int TYPE_ASK_FOR_VIDEOS = 17;
    public static final int TYPE_MERGED_SHARES = 608;
    // A fixed value keeps earlier serialized Notice objects readable after compatible field
    // changes.
    public static final long serialVersionUID = 2378877863087985015L;
    public static final int TYPE_TITLE_AT_INFO = 12;
    public static final int TYPE_COMMENT_AT_INFO = 13;
    // Lists seventeen codes: every positive TYPE_ constant, in an order that does not follow their
    // numbers.
    public static final Integer[] supportTypes = {TYPE_LIKE,
            TYPE_FOLLOW,
            TYPE_FOLLOW_BACK,
            TYPE_COMMENT,
            TYPE_REPLY,
            TYPE_SHARE,
            TYPE_DUET,
            TYPE_IMITATE,
            TYPE_DUET_CONTRIBUTE,
            TYPE_TITLE_AT_INFO,
            TYPE_COMMENT_AT_INFO,
            TYPE_WATERMARK_TIP,
            TYPE_USER_SHARED,
            TYPE_DUET_PK,
            TYPE_MERGED_LIKES,
            TYPE_ASK_FOR_VIDEOS,
            TYPE_MERGED_SHARES
    };

    // With no JSONField name, id and ctime bind to JSON keys of the same name.
    private long id;
    private String ctime;
    // Holds a TYPE_ code; if "notice_type" is absent it stays 0, which matches no constant.
    @JSONField(name = "notice_type")
    private int noticeType;
    @JSONField(name = "content")
    private NoticeContentDetail contentDetail;
    // The JSON "users" array is bound element by element to NoticeUserDetail.
    @JSONField(name = "users")
    private List<NoticeUserDetail> userDetailList;
    @JSONField(name = "entity")
    private Entity entity;
    @JSONField(name = "comment")
    private NoticeCommentDetail commentDetail;
    // An int, so a missing "fold_count" reads as 0 rather than null.
    @JSONField(name = "fold_count")
    private int foldCount;
}
