/*
 * Models one chat message or event and maps server JSON keys onto fields through fastjson
 * @JSONField names; @Data adds accessors, equals, hashCode and toString.
 */
package com.calbenor.android.entity.messenger;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Data;

@Keep
@Data
public class MsgItem implements Serializable {

    private static final long serialVersionUID = -1043790172401749224L;
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "from_user")
    private String fromUid;
    @JSONField(name = "fromMageId")
    private String fromMageId;

    @JSONField(name = "nickname")
    private String nickName;
    @JSONField(name = "icon")
    private String icon;

    @JSONField(name = "to_user")
    private String toUid;
    @JSONField(name = "toMageId")
    private String toMageId;

    @JSONField(name = "content")
    private String content;
    @JSONField(name = "create_time")
    private long createdTime;
    @JSONField(name = "client_msg_id")
    String clientMsgId;


    @JSONField(name = "server_send_type")
    int serverSendType;

    @JSONField(name = "user_type")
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
