package com.calbenor.base.widget.followview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbenor.base.TestServices;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FollowViewTest {
    private TestServices.Follows follows;
    private FollowView view;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        follows = TestServices.follows();
        view = new FollowView(Robolectric.buildActivity(Activity.class).setup().get());
        view.bind("77", false, "LIKE");
    }

    @Test
    public void loggedInTapFollowsTheUser() {
        User me = new User();
        me.setUid("1");
        TestServices.USERS.user = me;

        view.performClick();

        assertEquals(Collections.singletonList("77"), follows.followed);
    }

    @Test
    public void loggedOutTapAsksForLoginFirst() {
        view.performClick();

        assertTrue(follows.followed.isEmpty());
        assertEquals(1, TestServices.USERS.loginDialogs);
    }
}
