/*
 * Data holder that fastjson fills from the JSON body of a handshake or fast-connect reply, binding
 * each field by its JSONField name. HandshakeClient copies serverKey and sessionId into the
 * session and passes heartbeat on as the heartbeat interval in milliseconds. It adds expireTime to
 * the current time to get the session's expiry, and toString is what the fast-connect path logs.
 */
package com.calbenor.base.net.socket.internal.handshake;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Arrays;

class MGHandShakeResponse implements Serializable {

    @JSONField(name = "serverKey")
    private byte[] serverKey;
    @JSONField(name = "heartbeat")
    private int heartbeat;
    @JSONField(name = "sessionId")
    private String sessionId;
    @JSONField(name = "expireTime")
    private long expireTime;

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public void setServerKey(byte[] serverKey) {
        this.serverKey = serverKey;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    @Override
    public String toString() {
        return "MGHandShakeResponse(serverKey=" + Arrays.toString(getServerKey()) + ", heartbeat=" + getHeartbeat()  + ", sessionId=" + getSessionId() + ", expireTime=" + getExpireTime() + ")";
    }

    public byte[] getServerKey() {
        return serverKey;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
