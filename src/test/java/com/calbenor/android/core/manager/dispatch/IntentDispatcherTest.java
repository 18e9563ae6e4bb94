/*
 * Feeds deep links to the dispatch activity and checks which screen it starts and with which
 * extras. Each link enters as an ACTION_VIEW intent to DispatchActivity, and Backend.nextStarted
 * returns the next activity that was started. The web link goes through UrlDispatcher.open
 * directly. The cases cover a full like action, one missing a field, a user push, a web URL and an
 * unknown host.
 */
package com.calbenor.android.core.manager.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.calbenor.android.core.manager.dispatch.action.LikeAction;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.activity.DispatchActivity;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.android.webview.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentDispatcherTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Setting up the activity runs its dispatch. The intent returned is the first one started, so
     * a test that expects several starts keeps reading with Backend.nextStarted.
     */
    private Intent open(String link) {
        Robolectric.buildActivity(DispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return Backend.nextStarted();
    }

    @Test
    public void likeLinkOpensMainWithTheAction() {
        Intent main = open("mage://main?action=like&like_user_name=ann&like_uid=7&like_vid=v9");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        LikeAction action = (LikeAction) main.getSerializableExtra("action");
        assertEquals("7", action.getLikeUid());
        assertEquals("v9", action.getLikeVid());
        // Neither the window reason nor the share source appears in the link, so these values are
        // filled in when the action is built.
        assertEquals("h5", action.getWindowReason());
        assertEquals("other", action.getShareSource());
    }

    @Test
    public void actionMissingAFieldOpensMainWithout() {
        // Without like_vid the link produces no action extra, yet the main screen still opens.
        Intent main = open("mage://main?action=like&like_user_name=ann&like_uid=7");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("action"));
    }

    @Test
    public void userPushOpensTheProfile() {
        // The profile is started with the main screen beneath it.
        Intent profile = open("mage://push/?uid=42&type=100");
        // Skips the intents started before the profile, such as the main screen, until the
        // profile's own intent comes up.
        while (!profile.getComponent().getClassName().equals(UserInfoActivity.class.getName())) {
            profile = Backend.nextStarted();
        }
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("42", profile.getStringExtra("user_id"));
    }

    @Test
    public void webLinkOpensTheBrowserScreen() {
        UrlDispatcher.open(app, Uri.parse("https://h5.example/page"));

        Intent web = Backend.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL is passed on whole, in the extra named url.
        assertEquals("https://h5.example/page", web.getStringExtra("url"));
    }

    @Test
    public void unknownHostOpensMain() {
        Intent main = open("mage://nowhere");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // No extras at all: an unknown host adds neither an action nor any other key.
        assertNull(main.getExtras());
    }
}
