package com.calbenor.android.entity.messenger;

import android.support.annotation.Keep;

import com.alibaba.fastjson.a.b_2;

import java.io.Serializable;

import lombok.Data;

@Keep
@Data
public class MsgItem implements Serializable {

    /**
     * Changing this breaks deserializing MsgItem objects serialized earlier.
     */
    private static final long serialVersionUID = -1043790172401749224L;
    @b_2(b = "id")
    private String id;
    @b_2(b = "from_user")
    private String fromUid;
    @b_2(b = "fromMageId")
    private String fromMageId;

    @b_2(b = "nickname")
    private String nickName;
    @b_2(b = "icon")
    private String icon;

    @b_2(b = "to_user")
    private String toUid;
    @b_2(b = "toMageId")
    private String toMageId;

    @b_2(b = "content")
    private String content;
    @b_2(b = "create_time")
    private long createdTime;
    @b_2(b = "client_msg_id")
    String clientMsgId;


    @b_2(b = "server_send_type")
    int serverSendType;

    @b_2(b = "user_type")
    private int userType;

    // 消息类型
    private int msgType;

    // 违规码类型
    private int permissionTag;

    // event 类型
    private int eventType;
    // event 文案
    private String copywriter;
    // event body
    private MsgBody body;
}
