package com.calbenor.base.net.policy;

public enum MGHttpType {
    IMAGE,      //图片
    COMMON,     //普通请求
    UPLOAD,     //上传
    LOG,        //日志上报
}
