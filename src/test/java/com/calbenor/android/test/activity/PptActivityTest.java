package com.calbenor.android.test.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.util.image.ImageLoadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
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
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(PptActivity.class).setup().get();

        assertEquals("1/4", ((TextView) activity.findViewById(R.id.ppt_player_page_indicator)).getText().toString());
        String firstPage = "http://localhost:" + backend.server.getPort() + "/img/00/01/b00000000000b5.jpg";
        Backend.waitFor(() -> ImageLoadManager.getInstance().getCachedBytes(firstPage) != null);
        Backend.waitFor(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
    }
}
