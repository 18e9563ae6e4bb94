/*
 * Holds the "comment" object of a notice. The comment and reply ids are kept as strings, as sent.
 */
package com.calbenor.android.entity.msg;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class NoticeCommentDetail {
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "comment_id")
    private String commentId;
    @JSONField(name = "reply_id")
    private String replyId;
}
