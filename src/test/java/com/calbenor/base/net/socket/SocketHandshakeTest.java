/*
 * Drives SocketApi against the local Backend's socket endpoint, which each test sets before it
 * starts. The first test registers a listener for message type 1, sends one byte and expects the
 * server's answer to arrive exactly once, after the connection's handshake. The second registers a
 * listener that throws from onError and provokes a type-3 failure. It then checks that removing
 * that listener from another thread finishes rather than hangs.
 */
package com.calbenor.base.net.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.socket.exception.ErrorEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SocketHandshakeTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void heartbeatIsAnsweredOnceTheHandshakeCompletes() throws Exception {
        SocketApi.setEndpoint(UrlConfig.getHost(), UrlConfig.getPort());
        // Copy-on-write list because messages arrive on a socket thread while the test thread
        // polls and reads it.
        List<Integer> answers = new CopyOnWriteArrayList<>();
        SocketApi.addListener(new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                return type == 1;
            }

            @Override
            public void onMessage(SocketMessage message) {
                try {
                    // The byte is masked to its unsigned value: 0xDF read as a Java byte is -33,
                    // and -33 & 0xff gives 223, which equals 0xDF.
                    answers.add(message.getBody().readBytes()[0] & 0xff);
                } catch (IOException ignored) {
                }
            }

            @Override
            public void onError(ErrorEvent event) {
            }
        });

        // A send opens the connection, which first runs the RSA/AES handshake with the server.
        SocketApi.sendBytes(1, new byte[]{(byte) 0xDF}, false);
        Backend.waitFor(() -> !answers.isEmpty());

        assertEquals(1, answers.size());
        assertEquals(0xDF, (int) answers.get(0));
    }

    @Test
    public void aListenerThatThrowsOnAnErrorLeavesListenersFreeToChange() throws Exception {
        SocketApi.setEndpoint(UrlConfig.getHost(), UrlConfig.getPort());
        AtomicInteger errors = new AtomicInteger();
        SocketCallback failing = new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                return type == 3;
            }

            @Override
            public void onMessage(SocketMessage message) {
            }

            @Override
            public void onError(ErrorEvent event) {
                errors.incrementAndGet();
                throw new IllegalStateException("listener failed");
            }
        };
        SocketApi.addListener(failing);

        // A type-3 send with no live connection fails at once and is reported to the listeners.
        SocketApi.sendRequestAsync(3, new RequestParams());
        Backend.waitFor(() -> errors.get() == 1);
        // Removal runs on its own daemon thread, so a blocked call cannot stall the test or keep
        // the JVM alive. The join waits at most 5 s, and the thread must have ended by then.
        Thread remove = new Thread(() -> SocketApi.removeListener(failing));
        remove.setDaemon(true);
        remove.start();
        remove.join(5000);

        assertFalse(remove.isAlive());
    }
}
