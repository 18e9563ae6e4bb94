/*
 * Wraps the user record the server sends under the JSON key "userDetail", which fastjson binds
 * into a User.
 */
package com.calbenor.base.model.user;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Data;

@Keep
@Data
public class ServerCardModel implements Serializable {

    private static final long serialVersionUID = 7446424662677647585L;
    @JSONField(name = "userDetail")
    private User user;

}
