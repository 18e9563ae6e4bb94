package com.calbenor.android.test.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.base.ppt.AlbumInfo;
import com.calbenor.base.ppt.AlbumPlayer;
import com.calbenor.base.ppt.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Test screen that plays a fixed album of four images with a music track in the layout's
 * AlbumPlayer.
 */
public class PptActivity extends Activity {

    private AlbumPlayer  albumPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_test);
        albumPlayer = (AlbumPlayer) findViewById(R.id.pptPlayer);

        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setMusicUri("http://music.cdn.example/music/00/01/b00000000000b5.mp3");
        albumInfo.setMusicMd5("8782a7f51a86a9702d813c83a271729e");
        List<Picture> ppts = new ArrayList<>();
        ppts.add(new Picture("http://music.cdn.example/img/00/01/b00000000000b5.jpg"));
        ppts.add(new Picture("http://music.cdn.example/img/00/01/b000000000008m.jpg"));
        ppts.add(new Picture("http://music.cdn.example/img/00/01/b000000000009u.jpg"));
        ppts.add(new Picture("http://music.cdn.example/img/00/01/b000000000008t.jpg"));
        albumInfo.setPages(ppts);

        // The album is set once here; the lifecycle methods below only resume, pause and release
        // the player.
        albumPlayer.setAlbumInfo(albumInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        albumPlayer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback while the screen is hidden.
        albumPlayer.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumPlayer.stopMusic();
    }
}
