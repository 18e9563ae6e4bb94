package com.calbenor.android.ui.mainframe.follow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.android.ui.fav.UserFavActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        backend.signIn("lina");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theDrawerShowsTheUserAndItsFavouritesRowOpensFavourites() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment fragment = new MeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        assertEquals("Lina", ((TextView) fragment.getView().findViewById(R.id.tv_user_name)).getText().toString());
        ListView list = fragment.getView().findViewById(R.id.me_page_list);
        TextView favourites = Views.findText(list, activity.getString(R.string.me_page_fav));
        int position = list.getPositionForView(favourites);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);

        assertEquals(UserFavActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
