/*
 * Wraps a User that fastjson reads from the JSON key userDetail.
 */
package com.calbenor.android.entity.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.base.model.user.User;

import lombok.Data;

@Data
public class ServerCardModel {
    @JSONField(name = "userDetail")
    private User user;
}
