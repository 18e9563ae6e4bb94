/*
 * One element of a notice's "users" array. Each JSON key is bound by its JSONField name to a
 * private field.
 */
package com.calbenor.android.entity.msg;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class NoticeUserDetail {
    @JSONField(name = "uid")
    private String uid;
    /**
     * The "rs" key is read into an int, so it is 0 when absent.
     */
    @JSONField(name = "rs")
    private int followFlag;
    @JSONField(name = "avatar_url")
    private String avatarUrl;
    @JSONField(name = "nickname")
    private String nickName;

}
