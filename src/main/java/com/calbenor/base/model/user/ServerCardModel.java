package com.calbenor.base.model.user;

import android.support.annotation.Keep;

import com.alibaba.fastjson.a.b_2;

import java.io.Serializable;

import lombok.Data;

@Keep
@Data
public class ServerCardModel implements Serializable {

    private static final long serialVersionUID = 7446424662677647585L;
    @b_2(b = "userDetail")
    private User user;

}
