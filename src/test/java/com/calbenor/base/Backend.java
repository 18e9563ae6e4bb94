package com.calbenor.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.MageServer;

/** The replacement server (stubs/server) for one test, with the app pointed at it. */
public class Backend extends ExternalResource {
    public MageServer server;

    @Override
    protected void before() throws IOException {
        server = MageServer.startOnFreePort();
        System.setProperty("mage.server", "localhost:" + server.getPort());
    }

    @Override
    protected void after() {
        System.clearProperty("mage.server");
        server.stop();
    }

    public String url(String path) {
        return "http://localhost:" + server.getPort() + path;
    }

    /** Signs in as a guest through the app's user manager, which takes logins once its start task has run. */
    public User signInAsGuest() throws InterruptedException {
        IUserManager users = AccountManager2.getUserManager();
        for (int i = 0; i < 10 && !users.isLoggedIn(); i++) {
            users.login(null, "guest", null, IUserManager.LoginSource.NONE);
            await(users::isLoggedIn);
        }
        return users.getUser();
    }

    /** Analytics makes its sender 10 s after its first use. */
    public static void startAnalytics() {
        AnalyticsManager.getInstance();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /** The first event of this type that the app uploaded. */
    public JSONObject awaitLog(String type) throws InterruptedException {
        JSONObject[] found = {null};
        await(() -> {
            for (JSONObject log : server.getStore().logs()) {
                if (found[0] == null && type.equals(log.getString("type"))) {
                    found[0] = log;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(done, Duration.ofMillis(20));
    }

    /** Waits up to 20 s for the app's threads and the server, running the main looper with the clock on by step each 20 ms. */
    public static boolean await(BooleanSupplier done, Duration step) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        return done.getAsBoolean();
    }
}
