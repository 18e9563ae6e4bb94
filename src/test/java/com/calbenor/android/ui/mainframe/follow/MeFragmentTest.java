/*
 * Checks the me drawer for signed-in lina. It shows her name, and clicking the favourites row
 * starts UserFavActivity. A second test builds MainActivity and checks that the missions row title
 * in its left drawer stays on one line. That test resets MissionManager and waits for the banner
 * name in the misc config before building the screen, so the row is laid out with the banner
 * present.
 */
package com.calbenor.android.ui.mainframe.follow;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.ui.fav.UserFavActivity;
import com.calbenor.android.wallet.mission.sync.MissionManager;
import com.calbenor.base.account.ServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
        // Idling lets the fragment's posted binding run before its views are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Lina", ((TextView) fragment.getView().findViewById(R.id.tv_user_name)).getText().toString());
        ListView list = fragment.getView().findViewById(R.id.me_page_list);
        TextView favourites = Views.findText(list, activity.getString(R.string.me_page_fav));
        // The favourites row is found by its text and mapped to its adapter position.
        int position = list.getPositionForView(favourites);
        // performItemClick needs the row's child view, whose index is the position minus the first
        // visible position; for example, position 3 with the list scrolled to 1 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);

        // nextStarted returns the intent the click started without running that activity.
        assertEquals(UserFavActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void theHomeDrawersMissionsRowKeepsItsTitleOnOneLineBesideTheBanner() throws Exception {
        // The missions' banner, loaded by a launch task that runs once a process.
        MissionManager.reset();
        // The screen is built only once the banner name is non-empty, since the row lays out its
        // title beside that banner.
        Backend.waitFor(() -> !TextUtils.isEmpty(ServiceRegistry.getMissionManager().getMiscConfig().getBannerShowName()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drawer = activity.findViewById(R.id.left_drawer);

        // The drawer binds its missions asynchronously, so the row's text is awaited first.
        Backend.waitFor(() -> Views.findText(drawer, "Daily missions") != null);
        // getLineCount reflects real wrapping only because native graphics mode measures the title
        // with real text widths.
        assertEquals(1, Views.findText(drawer, activity.getString(R.string.mission_header_title)).getLineCount());
    }
}
