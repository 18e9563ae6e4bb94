/*
 * Plays an AlbumPlayer inflated from ppt_detail_play_view, with its page pictures and music served
 * by the local Backend. Robolectric's MediaPlayer shadow records each player that is created and
 * gives every source a 3000 ms duration. The first test has no preparation delay and the second
 * has 100 ms. The first test checks the page indicator, a loaded first picture and looping music
 * started from a download. The second checks that a local track still reaches STARTED when
 * onResume arrives while its player is still preparing.
 */
package com.calbenor.base.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void theAlbumShowsItsPicturesAndLoopsItsDownloadedMusic() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // MediaInfo(3000, 0): 3000 ms long, and ready with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = View.inflate(activity, R.layout.ppt_detail_play_view, null);
        activity.setContentView(root);
        AlbumPlayer player = root.findViewById(R.id.pptPlayer);
        AlbumInfo album = new AlbumInfo();
        album.setPages(Arrays.asList(new Picture(backend.url("/files/cover_1.jpg")), new Picture(backend.url("/files/cover_2.jpg"))));
        // The id gets System.nanoTime, so each run uses an id that no earlier run has used.
        album.setMusicId("sunny" + System.nanoTime());
        album.setMusicUri(backend.url("/files/sunny.mp3"));

        player.setAlbumInfo(album);
        player.onResume();

        // The indicator reads current page over page count: the first of two pages.
        assertEquals("1/2", ((TextView) root.findViewById(R.id.ppt_player_page_indicator)).getText().toString());
        Backend.waitFor(() -> album.getPages().get(0).isLoaded());
        // The player is created asynchronously, so the list is checked to be non-empty before its
        // first entry is read.
        Backend.waitFor(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(players.get(0).isLooping());
    }

    @Test
    public void aLocalTrackStartsWhenTheHostResumesWhileItIsPreparing() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // As on a device, a call in a state that does not allow it is refused.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        // A 100 ms preparation delay keeps the player preparing long enough for onResume to arrive
        // first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = View.inflate(activity, R.layout.ppt_detail_play_view, null);
        activity.setContentView(root);
        AlbumPlayer player = root.findViewById(R.id.pptPlayer);
        AlbumInfo album = new AlbumInfo();
        album.setPages(Arrays.asList(new Picture(backend.url("/files/cover_1.jpg"))));
        // An empty temp file is enough, since the shadow supplies the media info for any source.
        album.setLocalMusicPath(File.createTempFile("music", ".mp3").getPath());

        // The edit screen's album: its music is a local file, and the screen resumes right away.
        player.setAlbumInfo(album);
        player.onResume();
        Backend.waitFor(() -> album.getPages().get(0).isLoaded());

        Backend.waitFor(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
    }
}
