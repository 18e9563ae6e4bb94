/*
 * Holds the process-wide handshake state: the client key and iv generated at creation, the server
 * key and derived shared key, the session id, heartbeat, expiry and diagnostics. getInstance hands
 * out one shared instance and replaces it once its expiry has passed, so a cleared expiry forces
 * new keys on the next handshake. HandshakeClient fills it from server replies, and isValid
 * decides whether the stored session can be reused for fast connect.
 */
package com.calbenor.base.net.socket.internal.handshake;

import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.net.socket.EmptyBytes;
import com.calbenor.base.net.socket.crypto.CryptoHelper;
import com.calbenor.base.util.CollectionUtils;

public class HandshakeSession {

    private static volatile HandshakeSession instance = null;

    private byte[] clientKey;
    private byte[] iv;
    private byte[] serverKey;
    private byte[] sharedKey;
    private String sessionId;
    private int heartbeatInterval;
    private long expireTime;
    private String formattedTime;
    private String errorMessage;
    private long timestamp;

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExpireTime(long expire) {
        this.expireTime = expire;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public byte[] getClientKey() {
        return clientKey;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getSharedKey() {
        return sharedKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static HandshakeSession getInstance() {
        synchronized (HandshakeSession.class) {
            // The check and replacement run under the class lock, so concurrent callers get the
            // same instance. An expired instance is dropped, not reset.
            if (instance == null || instance.isExpired()) {
                synchronized (HandshakeSession.class) {
                    instance = new HandshakeSession();
                }
            }
            return instance;
        }
    }


    private HandshakeSession() {
        clientKey = CryptoHelper.DEFAULT.randomIv();
        iv = CryptoHelper.DEFAULT.randomKey();
        serverKey = EmptyBytes.EMPTY;
        sharedKey = EmptyBytes.EMPTY;
        sessionId = "";
        heartbeatInterval = 30 * 1000;
        // Long.MAX_VALUE keeps the session unexpired until the server sets a real expiry or a
        // failure sets it to 0.
        expireTime = Long.MAX_VALUE;
    }

    void setServerKey(byte[] serverKey) {
        this.serverKey = serverKey;
        // The shared key is recomputed for each server key, combining it with this session's
        // client key.
        this.sharedKey = CryptoHelper.DEFAULT.xor(clientKey, serverKey);
    }

    /**
     * Expired once the current time passes expireTime; with expireTime 0, any real clock reading
     * is past it.
     */
    private boolean isExpired() {
        return System.currentTimeMillis() - expireTime > 0;
    }

    boolean isValid() {
        // sharedKey is compared by reference with the EMPTY sentinel, so it counts as set only
        // after setServerKey has replaced it.
        return !CollectionUtils.isEmpty(sessionId) && sharedKey != EmptyBytes.EMPTY && !isExpired();
    }

    void setFormattedTime(long time) {
        // Request ids are refreshed by handshake and fastConnect before each request body is
        // built.
        this.formattedTime = UtdidHelper.buildRequestId(time);
    }
}
