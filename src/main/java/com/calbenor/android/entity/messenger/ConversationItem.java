package com.calbenor.android.entity.messenger;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConversationItem implements Serializable {

    /**
     * Keep this value fixed so conversations serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -778114433066840802L;

    /**
     * Fields are package-private and Lombok adds public accessors; renaming a field keeps its @JSONField
     * string, e.g. fromUid stays from_user.
     */
    @JSONField(name = "id")
    String id;

    @JSONField(name = "from_user")
    String fromUid;

    @JSONField(name = "fromMageId")
    String fromMageId;


    @JSONField(name = "nickname")
    String nickname;

    @JSONField(name = "icon")
    String icon; //头像

    @JSONField(name = "toMageId")
    String toMageId;


    @JSONField(name = "to_user")
    String toUid;
    @JSONField(name = "content")
    String lastMsg;
    @JSONField(name = "last_message_time")
    long lastTime;
    @JSONField(name = "unread_num")
    int unread;
    @JSONField(name = "user_type")
    int userType;

}
