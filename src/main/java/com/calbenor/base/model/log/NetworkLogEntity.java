/*
 * A serializable record of one network request's details. Lombok's @Data generates its getters,
 * setters, equals, hashCode and toString at compile time.
 */
package com.calbenor.base.model.log;

import java.io.Serializable;

@lombok.Data
public class NetworkLogEntity implements Serializable {

    private static final long serialVersionUID = -1409184292134852722L;

    /**
     * 图片地址
     */
    private String pic_url;
    /**
     * 请求的URL地址
     */

    private String request_url;

    /**
     * 视频地址
     */
    private String videoUrl;
    /**
     * 请求的ID
     */
    private String requestId;

    /**
     * 请求时长
     */
    private String duration;
    /**
     * 连接时长
     */
    private String connect;

    private String dns;
    /**
     * 请求头
     */
    private String sendHeader;
    /**
     * 发送的包体
     */
    private String sendBody;

    /**
     * 接收的头
     */
    private String receiveHeader;

    /**
     * 接收的包体
     */
    private String receiveBody;

    private String error;

    /**
     * A primitive long that defaults to 0; every other field is a String that stays null until
     * set.
     */
    private long byteCount;
}
