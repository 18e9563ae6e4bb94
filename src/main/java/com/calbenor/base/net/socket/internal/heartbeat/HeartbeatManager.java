/*
 * Sends a one-byte heartbeat over the socket on the main thread at a repeating interval and logs
 * the server's matching ack. start registers the ack listener and schedules the first beat once
 * per process. Each beat then reschedules itself, so an interval set from handshake replies takes
 * effect from the next beat onward.
 */
package com.calbenor.base.net.socket.internal.heartbeat;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.util.log.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeartbeatManager {
    private static AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Default of 30 seconds, matching HandshakeSession's initial heartbeat; setInterval overwrites
     * it.
     */
    private static int intervalMillis = 30 * 1000;

    private static Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            byte[] bytes = {(byte) 0xDF};
            // message type 1 is the heartbeat
            SocketApi.sendBytes(1, bytes, false);
            // intervalMillis is read at each reschedule, and nothing here removes the task, so
            // beats continue indefinitely after start.
            AppContext.postToMainDelayed(heartbeatTask, intervalMillis);
        }
    };

    private static SocketCallback ackListener = new SocketCallback() {
        @Override
        public boolean shouldHandle(int type) {
            // Only heartbeat-type messages reach this listener; handshake traffic goes to
            // HandshakeClient.
            return type == 1;
        }

        @Override
        public void onMessage(SocketMessage message) {
            try {
                byte[] bytes = message.getBody().readBytes();
                // check server ack (0xdf)
                if (bytes[0] == (byte) 0xdf) {
                    Logger.debug("heartbeat", "received server heartbeat ack:" + bytes[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorEvent error) {
            if (error.getException() != null) {
                Logger.debug("heartbeat", "" + error.getException().getMessage());
            }
        }
    };

    public static void start() {
        // getAndSet makes repeated calls no-ops, preventing a second listener and a second chain
        // of beats.
        if (!started.getAndSet(true)) {
            SocketApi.addListener(ackListener);
            // The first beat goes out after 10 ms, then every intervalMillis.
            AppContext.postToMainDelayed(heartbeatTask, 10);
        }
    }

    public static void setInterval(int millis) {
        // Takes effect at the next reschedule and is used as the delay as given; for example,
        // 15000 yields a beat every 15 seconds.
        intervalMillis = millis;
    }
}
