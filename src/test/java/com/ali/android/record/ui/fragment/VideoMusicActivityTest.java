/*
 * Tests the music picker screen: downloading an online song, keeping a download spinner across
 * rebinding, returning a device song and releasing preview players on close. A Backend is created
 * before each test and stopped after it. start opens the screen with a resource type 1 Video and a
 * 15,000 ms duration, and returns the controller so a test can drive the lifecycle. page finds the
 * first attached fragment of a type, sunnyLoopRow finds the list row holding a song title, and
 * DeviceSongs, registered under the media authority, supplies the device songs.
 */
package com.ali.android.record.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoMusicActivity;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.basefragment.model.detail.MusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VideoMusicActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private VideoMusicActivity launch() {
        return start().get();
    }

    private static ActivityController<VideoMusicActivity> start() {
        Video video = new Video();
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMusicActivity.class)
                .putExtra("key_video", video)
                .putExtra("key_duration", 15000L);
        ActivityController<VideoMusicActivity> controller = Robolectric.buildActivity(VideoMusicActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Returns null when no attached fragment has the type, and callers read a field from the
     * result straight away.
     */
    private static <T extends Fragment> T page(VideoMusicActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits for the server's song "Sunny Loop" and returns its row in the list. */
    private static View sunnyLoopRow(RecyclerView list) throws InterruptedException {
        // The online list loads from the server, so the title may be absent until the wait ends.
        Backend.waitFor(() -> Views.findText(list, "Sunny Loop") != null);
        View row = Views.findText(list, "Sunny Loop");
        // Climbs from the title text to the list's direct child, which is the item view; the text
        // must sit inside the list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void anOnlineSongIsDownloadedFromTheServerAndReturned() throws Exception {
        VideoMusicActivity activity = launch();
        RecyclerView list = page(activity, OnlineMusicFragment.class).musicRecycler;
        View row = sunnyLoopRow(list);
        int position = list.getChildAdapterPosition(row);

        // A tap on the row shows its select container once the song is ready. The holder is looked
        // up by position each time because rebinding can change which view holds that row.
        row.findViewById(R.id.ugc_music_item_container).performClick();
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.ugc_music_select_container).getVisibility() == View.VISIBLE);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ugc_music_add_btn).performClick();

        // The returned Music must carry the server's id "1" and a non-empty downloaded file.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Music music = shadowOf(activity).getResultIntent().getParcelableExtra("key_music");
        assertEquals("1", music.getId());
        assertTrue(new File(music.getPath()).length() > 0);
    }

    @Test
    public void aDownloadingSongKeepsItsSpinnerWhenItsRowIsBoundAgain() throws Exception {
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. The accept loop ends when closing this socket
        // makes accept throw.
        ServerSocket slow = new ServerSocket(0);
        // Sends the headers and the first 2048 bytes of a 100000-byte song, then holds the connection.
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = slow.accept();
                    // Sockets are kept so that finally can close them. The list is copy-on-write
                    // because this thread adds to it while the test thread iterates over it.
                    held.add(socket);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    socket.getOutputStream().write(new byte[2048]);
                }
            } catch (IOException closed) {
            }
        }).start();
        VideoMusicActivity activity = launch();
        try {
            RecyclerView list = page(activity, OnlineMusicFragment.class).musicRecycler;
            View row = sunnyLoopRow(list);
            int position = list.getChildAdapterPosition(row);
            // Points this row's song at the slow server and at a file in the temporary folder
            // before the tap starts the download.
            MusicInfo info = (MusicInfo) row.getTag(R.id.music_mode);
            info.musicBean.url = "http://localhost:" + slow.getLocalPort() + "/sunny.mp3";
            info.path = new File(folder.getRoot(), "sunny.mp3").getPath();

            Supplier<View> spinner = () -> list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.ugc_music_progress);

            row.findViewById(R.id.ugc_music_item_container).performClick();
            // A non-empty path + ".temp" file shows that the first 2048 bytes arrived while 97,952
            // of the 100,000 are still owed, so the download is still in progress.
            Backend.waitFor(() -> new File(info.path + ".temp").length() > 0 && spinner.get().getVisibility() == View.VISIBLE);
            // Rebinds the row while it is downloading; the spinner must still be visible once no
            // adapter updates are pending.
            list.getAdapter().notifyItemChanged(position);
            Backend.waitFor(() -> !list.hasPendingAdapterUpdates());

            assertEquals(View.VISIBLE, spinner.get().getVisibility());
        } finally {
            // Closing the connection fails the download; its failure is shown before the next test.
            slow.close();
            for (Socket socket : held) {
                socket.close();
            }
            Backend.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.load_more_fail_click_retry)));
        }
    }

    @Test
    public void usingASongFromTheDeviceReturnsIt() throws Exception {
        File song = folder.newFile("song.mp3");
        // One row, id 42, whose DATA column points at a real empty file made by the folder rule.
        MatrixCursor songs = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.DISPLAY_NAME,
                Media.DURATION, Media.ARTIST, Media.DATA, Media.SIZE, Media.MIME_TYPE});
        songs.addRow(new Object[]{42, "Song", "song.mp3", 30000, "Singer", song.getPath(), 1024L, "audio/mpeg"});
        // The cursor is set before the provider is created, since Robolectric builds the
        // DeviceSongs instance itself.
        DeviceSongs.songs = songs;
        // Registered under the media authority, so queries to MediaStore URIs reach DeviceSongs.
        Robolectric.setupContentProvider(DeviceSongs.class, "media");
        VideoMusicActivity activity = launch();

        ((ViewPager) activity.findViewById(R.id.record_music_viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds the device list; idling lets it load the cursor before rows
        // are clicked.
        ShadowLooper.idleMainLooper();
        RecyclerView list = page(activity, LocalMusicFragment.class).musicRecycler;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ugc_music_item_container).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ugc_music_add_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Music music = shadowOf(activity).getResultIntent().getParcelableExtra("key_music");
        // The device song's id comes back as its _ID with "_local" appended, and its path comes
        // back unchanged.
        assertEquals("42_local", music.getId());
        assertEquals(song.getPath(), music.getPath());
    }

    @Test
    public void closingTheScreenReleasesThePreviewPlayer() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Records every MediaPlayer created from here on, so none can escape the check below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<VideoMusicActivity> controller = start();

        controller.pause().stop().destroy();

        // A non-empty list keeps the loop from passing vacuously; END is the state a MediaPlayer
        // reaches once it is released.
        assertFalse(players.isEmpty());
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** The device's media store, holding what the test puts in. */
    public static class DeviceSongs extends ContentProvider {
        /**
         * Static so the test can supply the cursor before Robolectric creates the provider; it is
         * null until set.
         */
        static Cursor songs;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same cursor for any query, ignoring the uri, projection, selection and
            // order; the write methods below accept calls and change nothing.
            return songs;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
