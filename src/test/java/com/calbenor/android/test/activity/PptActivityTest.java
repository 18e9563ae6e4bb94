/*
 * Loads the test album in PptActivity from a local Backend and checks its pictures, music and
 * on-screen drawing. Native graphics mode makes Bitmap and Canvas produce real pixels, which the
 * last check reads. The test records every MediaPlayer created, gives every source a fixed
 * duration and starts the activity. It then waits in turn for the first picture's bytes in the
 * image cache, the first player to start and the first page's drawable, before rendering the
 * window.
 */
package com.calbenor.android.test.activity;

import static com.calbenor.android.testing.Views.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.ppt.AlbumPlayer;
import com.calbenor.base.util.image.ImageLoadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PptActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theTestAlbumLoadsItsPicturesAndMusicFromTheServer() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // The create listener runs for every player the app makes. The copy-on-write list lets the
        // test thread read it while other threads add to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay, so
        // prepare completes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(PptActivity.class).setup().get();

        TextView indicator = activity.findViewById(R.id.ppt_player_page_indicator);
        // Checked right after setup, before any load finishes: four pages, with the first one
        // current.
        assertEquals("1/4", indicator.getText().toString());
        // The URL is built on the backend's port, the key under which the image cache holds the
        // first page.
        String firstPage = "http://localhost:" + backend.server.getPort() + "/img/00/01/b00000000000b5.jpg";
        Backend.waitFor(() -> ImageLoadManager.getInstance().getCachedBytes(firstPage) != null);
        Backend.waitFor(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        AlbumPlayer player = activity.findViewById(R.id.pptPlayer);
        // Child 0 of the pager is taken as the first page.
        ImageView page = (ImageView) player.getViewPager().getChildAt(0);
        Backend.waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
        // With the first picture shown, the indicator's end, beside it, is drawn on a backdrop of
        // another colour than its text.
        View screen = activity.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap of the same size so that its pixels can be
        // read back.
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        Rect at = inWindow(indicator);
        // The pixel at the bottom-right corner inside the indicator's bounds, which inWindow gives
        // in window coordinates, must differ from the text colour.
        assertNotEquals(indicator.getCurrentTextColor(),
                shown.getPixel(at.right - 1, at.bottom - 1));
    }
}
