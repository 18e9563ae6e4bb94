package com.calbenor.base.net.socket;

import static org.junit.Assert.assertEquals;

import com.calbenor.android.core.manager.UserManagerImpl;
import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.socket.exception.ErrorEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.MageServer;

@RunWith(RobolectricTestRunner.class)
public class SocketHandshakeTest {
    private MageServer server;

    @Before
    public void startServer() throws Exception {
        server = MageServer.startOnFreePort();
        System.setProperty("mage.server", "localhost:" + server.getPort());
        AppContext.init(RuntimeEnvironment.getApplication());
        registerUserManager();
    }

    @After
    public void stopServer() {
        System.clearProperty("mage.server");
        server.stop();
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
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, answers.size());
        assertEquals(0xDF, (int) answers.get(0));
    }

    /** The Application registers it at start; a second registration would throw. */
    private static void registerUserManager() {
        try {
            AccountManager2.getUserManager();
        } catch (RuntimeException notRegistered) {
            UserManagerImpl.registerProvider();
        }
    }
}
