/*
 * Checks the LINE login path through ProxyLoginActivity. The platform's login starts that
 * activity, the test builds it from the started intent, and the activity reads the static
 * LineLoginResult current value to decide what reaches the callback. outcome records each callback
 * in order, so tests can assert both what arrived and that nothing arrived twice.
 */
package com.calbenor.android.third.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyLoginActivityTest {
    private final List<Object> outcome = new ArrayList<>();

    @After
    public void tearDown() {
        // The current result is static, so it is cleared to keep one test's login from carrying
        // into the next.
        LineLoginResult.setCurrent(null);
    }

    private void loginWithLine() {
        Application app = RuntimeEnvironment.getApplication();
        PlatformFactory.create(PlatformFactory.Platform.LINE, app).login(new LoginPlatform.LoginCallback<Object>() {
            @Override
            public void onSuccess(Object token) {
                outcome.add(token);
            }

            @Override
            public void onCancel() {
                outcome.add("cancel");
            }

            @Override
            public void onFailure(Exception exception) {
                outcome.add(exception);
            }
        });
        // login only queues the proxy activity; building it here runs its creation, so the
        // callback fires before the assertions.
        Intent proxy = Backend.nextStarted();
        assertEquals(ProxyLoginActivity.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(ProxyLoginActivity.class, proxy).setup();
    }

    @Test
    public void signedInLineUserReachesTheCallback() {
        LineLoginResult line = new LineLoginResult(
                new LineLoginResult.Profile("Ann", "u1", Uri.parse("http://img.example/a.png")),
                new LineLoginResult.Credential(new LineLoginResult.AccessToken("t0k")));
        LineLoginResult.setCurrent(line);

        loginWithLine();

        assertEquals(1, outcome.size());
        // assertSame shows the callback gets the very result object that was set.
        assertSame(line, outcome.get(0));
    }

    @Test
    public void noLineUserCancelsTheLogin() {
        // No result was set, so the proxy answers with a cancel.
        loginWithLine();

        assertEquals(1, outcome.size());
        assertEquals("cancel", outcome.get(0));
        // The callback is released, so a late result reaches no one.
        LoginPlatform.getCallbackHolder().dispatch(new ProxyResult(ProxyResult.CODE_SUCCESS, "late", null));
        assertEquals(1, outcome.size());
    }
}
