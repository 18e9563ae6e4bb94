/*
 * Server error reply deserialised by fastjson from the keys cmd, code, reason and data;
 * ErrorHandler branches on code, which is held in a signed byte.
 */
package com.calbenor.base.net.socket.exception;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Setter
@ToString
@Getter
public class ErrorResponse implements Serializable {
    @JSONField(name = "cmd")
    public byte cmd;
    @JSONField(name = "code")
    public byte code;
    @JSONField(name = "reason")
    public String reason;
    @JSONField(name = "data")
    public String data;
}
