/*
 * Runs the socket handshake and the lighter fast-connect exchange over a SocketConnection, filling
 * the shared HandshakeSession from the server's replies. handshake and fastConnect each send an
 * encrypted request while holding the lock, then wait up to ten seconds on the responded
 * condition. onMessage or onError, reached through the SocketApi listener registered in the
 * constructor, take the same lock, update the session and signal the waiter. On success a
 * follow-up command message is sent; on timeout a background network probe is logged.
 */
package com.calbenor.base.net.socket.internal.handshake;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.net.socket.Header;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.Payload;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.SocketConnection;
import com.calbenor.base.net.socket.SocketLog;
import com.calbenor.base.net.socket.SocketRequest;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.net.socket.internal.codec.EncryptedTransport;
import com.calbenor.base.net.socket.internal.heartbeat.HeartbeatManager;
import com.calbenor.base.net.socket.monitor.ConnectionLogger;
import com.calbenor.base.net.socket.ping.Ping;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HandshakeClient implements SocketCallback {

    private final Lock lock = new ReentrantLock();
    /**
     * Pairs each outbound request with its reply. The sender holds the lock while sending, so a
     * reply cannot signal before await begins and be lost.
     */
    private final Condition responded = lock.newCondition();
    private SocketConnection connection;
    /**
     * Shared singleton fetched at construction. If the previous one had expired, getInstance
     * replaced it with a fresh one that has new keys and no session id.
     */
    private HandshakeSession session;
    /**
     * Set while a network probe runs, so overlapping timeouts start at most one probe at a time.
     */
    private AtomicBoolean reporting = new AtomicBoolean(false);

    public HandshakeClient(SocketConnection connection) throws MGSocketException {
        this.connection = connection;
        try {
            this.session = HandshakeSession.getInstance();
        } catch (Exception e) {
            throw new MGSocketException(e);
        }
        // From here on, type 2, 5 and 2333 messages and socket errors are delivered to this object
        // until unregister is called.
        SocketApi.addListener(this);
    }

    /**
     * Full-handshake body: the session's client key and iv plus device and app identifiers.
     * requestId comes from the formatted time that handshake sets just before. A JSONException is
     * only printed, so the body may lack fields.
     */
    private byte[] buildKeyRequest() {
        JSONObject entity = new JSONObject();
        try {
            entity.put("clientKey", session.getClientKey());
            entity.put("iv", session.getIv());
            entity.put("utdid", AppSettings.getUtdid());
            entity.put("vn", AppSettings.getAppVersion());
            entity.put("requestId", session.getFormattedTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity.toJSONString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Fast-connect body reuses the stored sessionId instead of sending key material.
     */
    private byte[] buildSessionRequest() {
        JSONObject entity = new JSONObject();
        try {
            entity.put("sessionId", session.getSessionId());
            entity.put("utdid", AppSettings.getUtdid());
            entity.put("requestId", session.getFormattedTime());
            SocketLog.logDebug(entity.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity.toJSONString().getBytes(Charset.forName("UTF-8"));
    }

    public byte[] getSharedKey() {
        return session.getSharedKey();
    }

    public byte[] getIv() {
        return session.getIv();
    }

    public byte[] getClientKey() {
        return session.getClientKey();
    }

    public String getSessionId() {
        return session.getSessionId();
    }

    /**
     * Returns true only when the reply arrived within ten seconds and left the session valid: a
     * non-empty sessionId, a shared key set by setServerKey, and an expiry not yet passed.
     */
    public boolean handshake() {
        // ack starts true, so an exception before the wait does not trigger the network probe in
        // finally.
        boolean ack = true;
        boolean success = false;
        boolean valid;
        lock.lock();
        try {
            final long start = TimeUtils.elapsedRealtime();
            session.setFormattedTime(System.currentTimeMillis());
            // The timestamp is cleared, then set to the measured round trip. For example, a send
            // at elapsed 5000 with the reply handled by 5300 records 300.
            session.setTimestamp(0);
            byte[] payload = buildKeyRequest();
            ConnectionLogger.logHandshakeStart(session);
            // message type 2 is the handshake
            SocketRequest request = new SocketRequest.RequestBuilder().setType(2).setPayload(Payload.fromBytes(payload)).setRetries(Header.of(true)).build();
            EncryptedTransport writer = new EncryptedTransport(request, connection);
            writer.send();
            // await releases the lock so onMessage or onError can run; false means ten seconds
            // passed with no signal.
            ack = responded.await(10 * 1000, TimeUnit.MILLISECONDS);
            long diff = TimeUtils.elapsedRealtime() - start;
            session.setTimestamp(diff);
            valid = session.isValid();
            if (!valid) {
                session.setErrorMessage("session invalid");
            }
            if (!ack) {//time out
                // An expire time of 0 makes isExpired true, so the next getInstance builds a new
                // session.
                session.setExpireTime(0);
                session.setErrorMessage("timeout");
            }
            success = valid && ack;
            if (success) {
                // Tells the server which exchange succeeded, here the handshake type.
                sendCommand(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            session.setErrorMessage(e.getMessage());
        } finally {
            lock.unlock();
            // The probe runs after unlock and on a pool thread, so it never delays the caller.
            if (!ack) {
                reportNetworkState();
            }
            ConnectionLogger.logHandshakeResult(success, session);
        }
        return success;
    }

    /**
     * Only attempted while the current session is still valid. Otherwise it returns false without
     * sending anything, and the caller needs handshake instead.
     */
    public boolean fastConnect() {
        boolean ack = true;
        boolean valid = false;
        if (session.isValid()) {
            lock.lock();
            try {
                final long start = TimeUtils.elapsedRealtime();
                session.setFormattedTime(System.currentTimeMillis());
                session.setTimestamp(0);
                ConnectionLogger.logFastConnectStart(session);
                byte[] payload = buildSessionRequest();
                // message type 5 is the fast connect
                SocketRequest request = new SocketRequest.RequestBuilder().setType(5).setPayload(Payload.fromBytes(payload)).setRetries(Header.of(true)).build();
                EncryptedTransport writer = new EncryptedTransport(request, connection);
                writer.send();
                ack = responded.await(10 * 1000, TimeUnit.MILLISECONDS);
                long diff = TimeUtils.elapsedRealtime() - start;
                session.setTimestamp(diff);
                valid = session.isValid();
                if (!valid) {
                    session.setErrorMessage("session invalid");
                }
                if (!ack) {//time out
                    session.setExpireTime(0);
                    session.setErrorMessage("timeout");
                    // valid was computed before the expire time was cleared, so it must be reset
                    // here to report the timeout as a failure.
                    valid = false;
                }
                if (valid) {
                    sendCommand(5);
                }
            } catch (Exception e) {
                session.setErrorMessage(e.getMessage());
                e.printStackTrace();
            } finally {
                lock.unlock();
                if (!ack) {
                    reportNetworkState();
                }
                ConnectionLogger.logFastConnectResult(valid, session);
            }
        }
        return valid;
    }

    @Override
    public boolean shouldHandle(int type) {
        // 2333 is accepted, but onMessage acts only on types 2 and 5.
        return type == 2 || type == 5 || type == 2333;
    }

    @Override
    public void onMessage(SocketMessage message) {
        lock.lock();
        try {
            if (message.getType() == 2) {
                // A type 2 reply supplies the server key, from which the session derives the
                // shared key, plus the session id, heartbeat and expiry.
                MGHandShakeResponse response = JSONObject.parseObject(message.getBody().readBytes(), MGHandShakeResponse.class);
                if (response != null) {
                    session.setServerKey(response.getServerKey());
                    session.setSessionId(response.getSessionId());
                    session.setHeartbeatInterval(response.getHeartbeat());
                    // The server's expireTime is treated as a length in milliseconds: 600000
                    // received at time T gives an expiry of T plus ten minutes.
                    session.setExpireTime(System.currentTimeMillis() + response.getExpireTime());
                    HeartbeatManager.setInterval(response.getHeartbeat());

                    SocketLog.logDebug("handshake " + response.getSessionId() + " heartbeat:" + response.getHeartbeat() + " expire:" + response.getExpireTime());
                } else {
                    session.setErrorMessage("json error");
                }
                // Signal even on a parse failure so the waiter returns promptly; the missing
                // session id then makes it report invalid.
                responded.signal();
            } else if (message.getType() == 5) {
                MGHandShakeResponse response = JSONObject.parseObject(message.getBody().readBytes(), MGHandShakeResponse.class);
                if (response != null) {
                    SocketLog.logDebug("fastconnect " + response.toString());
                    // A fast-connect reply only refreshes the heartbeat; keys, session id and
                    // expiry stay as they were.
                    session.setHeartbeatInterval(response.getHeartbeat());
                    HeartbeatManager.setInterval(response.getHeartbeat());
                } else {
                    session.setErrorMessage("json error");
                }
                responded.signal();
            }
        } catch (Exception e) {
            e.printStackTrace();
            session.setErrorMessage(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onError(ErrorEvent error) {
        if (error.getResponse() != null) {
            session.setErrorMessage(error.getResponse().getReason());
            SocketLog.logDebug("handshake error code:" + error.getResponse().getCode() + "reason:" + error.getResponse().getReason());
        }
        if (error.getException() != null) {
            session.setErrorMessage(error.getException().getMessage());
            SocketLog.logDebug("handshake exception:" + error.getException().getMessage());
        }
        lock.lock();
        try {
            session.setExpireTime(0);
            responded.signal();
        } finally {
            lock.unlock();
        }
    }

    private void reportNetworkState() {
        WorkThreadPool.execute(() -> {
            // getAndSet returns the old flag, so a probe started while another runs exits at once.
            if (reporting.getAndSet(true)) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable() && NetworkDetector.checkUploadReachable()) {
                String host = connection.getRemoteHost();
                // Pings the connection's remote host, or the configured host when that is empty,
                // and logs the result with the session.
                ConnectionLogger.logPing(Ping.ping(CollectionUtils.isEmpty(host) ? UrlConfig.getHost() : host), session);
            }
            reporting.set(false);
        });
    }

    private void sendCommand(int type) {
        // The narrowing cast keeps the low byte; the types passed here, 2 and 5, fit unchanged.
        byte command = (byte) type;
        try {
            byte[] payload = buildCommandPayload(command);
            // message type 23 carries the command
            SocketRequest request = new SocketRequest.RequestBuilder().setType(23).setPayload(Payload.fromBytes(payload)).setRetries(Header.of(true)).build();
            EncryptedTransport writer = new EncryptedTransport(request, connection);
            writer.send();
        } catch (Exception e) {
            // Failures are only printed and do not change the result the caller returns.
            e.printStackTrace();
        }
    }

    private byte[] buildCommandPayload(byte command) {
        JSONObject entity = new JSONObject();
        try {
            entity.put("cmd", command);
            SocketLog.logDebug(entity.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity.toJSONString().getBytes(Charset.forName("UTF-8"));
    }

    public void unregister() {
        // Needed before discarding the client, since SocketApi otherwise keeps delivering messages
        // and errors to it.
        SocketApi.removeListener(this);
    }
}
