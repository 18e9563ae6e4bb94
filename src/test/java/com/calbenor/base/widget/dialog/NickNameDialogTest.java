package com.calbenor.base.widget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.calbenor.base.R;
import com.calbenor.base.TestServices;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.model.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NickNameDialogTest {
    private TestServices.Users users;
    private Activity activity;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        users = TestServices.users();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void guestNicknameIsSavedWithTheRestOfTheProfile() {
        User guest = new User();
        guest.setEmail("g@mail.example");
        guest.setWhatsAccount("whats");
        guest.setInsAccount("ins");
        users.user = guest;
        users.guest = true;

        assertTrue(DialogHelper.showGuestLoginTip(activity));
        NickNameDialog dialog = (NickNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nick_name_edit_text)).setText("Bea");
        dialog.findViewById(R.id.btnRight).performClick();

        assertEquals(1, users.registered.size());
        Object[] args = users.registered.get(0);
        assertEquals("Bea", args[0]);
        assertArrayEquals(new Object[]{"g@mail.example", "whats", "ins"}, new Object[]{args[6], args[7], args[8]});
        assertFalse(dialog.isShowing());
    }

    @Test
    public void membersAreNotAskedForANickname() {
        users.user = new User();

        assertFalse(DialogHelper.showGuestLoginTip(activity));
    }
}
