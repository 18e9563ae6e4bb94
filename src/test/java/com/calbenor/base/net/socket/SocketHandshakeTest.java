package com.calbenor.base.net.socket;

import static org.junit.Assert.assertEquals;

import com.calbenor.android.testing.Backend;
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
        List<Integer> answers = new CopyOnWriteArrayList<>();
        SocketApi.addListener(new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                return type == 1;
            }

            @Override
            public void onMessage(Message2 message) {
                try {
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
}
