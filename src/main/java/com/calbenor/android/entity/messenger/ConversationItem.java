package com.calbenor.android.entity.messenger;

import com.alibaba.fastjson.a.b_2;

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
     * Fields are package-private and Lombok adds public accessors; renaming a field keeps its b_2
     * string, e.g. fromUid stays from_user.
     */
    @b_2(b = "id")
    String id;

    @b_2(b = "from_user")
    String fromUid;

    @b_2(b = "fromMageId")
    String fromMageId;


    @b_2(b = "nickname")
    String nickname;

    @b_2(b = "icon")
    String icon; //头像

    @b_2(b = "toMageId")
    String toMageId;


    @b_2(b = "to_user")
    String toUid;
    @b_2(b = "content")
    String lastMsg;
    @b_2(b = "last_message_time")
    long lastTime;
    @b_2(b = "unread_num")
    int unread;
    @b_2(b = "user_type")
    int userType;

}
