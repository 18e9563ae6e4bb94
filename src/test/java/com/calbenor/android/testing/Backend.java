/*
 * Runs a local MageServer on a free port for one test and points the app at it by setting the
 * mage.server system property. It also gives tests blocking helpers that drive Robolectric's main
 * looper. signIn and signInAsGuest go through the app's own user manager, awaitLog reads what the
 * app uploaded from the server's store, and nextStarted takes started activities off the queue.
 * Every wait ends in await, which sleeps in real time for network threads and also moves the
 * looper clock on for posted work. stop must run after each test so the property and the server do
 * not carry over into the next one.
 */
package com.calbenor.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.core.manager.dispatch.action.WalletAction;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.MageServer;

/**
 * The replacement server started for one test, with the app pointed at it through the mage.server setting.
 */
public class Backend {
    public final MageServer server;

    public Backend() throws IOException {
        // The port is only known once the server has started, so the property is built from
        // getPort() afterwards.
        server = MageServer.startOnFreePort();
        System.setProperty("mage.server", "localhost:" + server.getPort());
    }

    public void stop() {
        // Settles before clearing the property and stopping the server, so requests still in
        // flight finish against a running server and their callbacks run in this test.
        settle();
        System.clearProperty("mage.server");
        server.stop();
    }

    /** Lets the app's requests in flight end and their callbacks run in this test, not at the next test's start. */
    public static void settle() {
        // Polls every 25 ms, at most 200 times (about 5 s), while any thread whose name starts
        // with "OkHttp http" is alive. An interrupt ends the wait without idling the looper.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("OkHttp http")); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Runs whatever the finished requests posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Signs in through the app's user manager as a user of the server's seed (e.g. "lina"). */
    public void signIn(String name) throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag that the wait lambda reads; a
        // failed login never sets it, so waitFor fails after its twenty seconds.
        boolean[] done = new boolean[1];
        // The mail is the name plus "@mail.test" and the password is the name plus "-pass",
        // matching the server's seed accounts.
        ServiceRegistry.getUserManager().loginWithPassword(null, name + "@mail.test", name + "-pass",
                new IUserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }
                }, IUserManager.LoginSource.NONE);
        waitFor(() -> done[0]);
    }

    /** Signs in as a guest through the app's user manager, which takes logins once its start task has run. */
    public User signInAsGuest() throws InterruptedException {
        IUserManager users = ServiceRegistry.getUserManager();
        // Makes up to ten tries, each awaiting login for up to twenty seconds. It uses await
        // rather than waitFor, so a try that is ignored before the start task runs does not fail
        // the test.
        for (int i = 0; i < 10 && !users.isLoggedIn(); i++) {
            users.login(null, "guest", null, IUserManager.LoginSource.NONE);
            await(users::isLoggedIn);
        }
        return users.getUser();
    }

    public String url(String path) {
        return "http://localhost:" + server.getPort() + path;
    }

    /** Analytics makes its sender 10 s after its first use. */
    public static void startAnalytics() {
        // getInstance is the first use that starts the 10 s timer; idling 11 s of looper time
        // passes it without waiting in real time.
        AnalyticsManager.getInstance();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
    }

    /** The first event of this type that the app uploaded. */
    public JSONObject awaitLog(String type) throws InterruptedException {
        // Every poll rescans all logs, and the found[0] == null check keeps the first match in the
        // store's order.
        JSONObject[] found = {null};
        waitFor(() -> {
            for (JSONObject log : server.getStore().logs()) {
                if (found[0] == null && type.equals(log.getString("type"))) {
                    found[0] = log;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The activity the app started last, past the home screen's that the wallet's start task sends once a process. */
    public static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An empty queue gives null, which is returned as is.
        Object action = next == null ? null : next.getSerializableExtra("action");
        // The recursion drops each skipped intent from the queue, so several such intents in a row
        // are all passed over.
        return action instanceof WalletAction && "internal".equals(((WalletAction) action).getFrom()) ? nextStarted() : next;
    }

    /** Runs the main looper (its clock going along) until done holds, for at most twenty seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // assertTrue turns a timeout into a test failure.
        assertTrue(await(done));
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // 800 steps of 25 ms give about twenty seconds of wall time and the same of looper time,
        // so both background threads and delayed main-thread posts get their turn. The condition
        // is checked once more after the loop, so a result reached on the last step still counts.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }
}
