/*
 * Shows an AlbumPlayer view that plays a background track while paging through four pictures.
 * onCreate builds an AlbumInfo holding the music URI, its md5 and the picture list, with every
 * address routed through ServerSettings.url, and then hands it to the player. The activity's
 * resume and pause are forwarded to the player, and destroy stops the music.
 */
package com.calbenor.android.test.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.base.net.ServerSettings;
import com.calbenor.base.ppt.AlbumInfo;
import com.calbenor.base.ppt.AlbumPlayer;
import com.calbenor.base.ppt.Picture;

import java.util.ArrayList;
import java.util.List;

public class PptActivity extends Activity {

    private AlbumPlayer  albumPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_test);
        albumPlayer = findViewById(R.id.pptPlayer);

        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setMusicUri(ServerSettings.url("http://music.cdn.example/music/00/01/b00000000000b5.mp3"));
        // The files are fetched from the host of the server setting; the md5 is that of the track served there.
        albumInfo.setMusicMd5("6a56ce4f3ddb185d6e84f56d94b42cc1");
        // The list order here is the order handed to setPages.
        List<Picture> ppts = new ArrayList<>();
        ppts.add(new Picture(ServerSettings.url("http://music.cdn.example/img/00/01/b00000000000b5.jpg")));
        ppts.add(new Picture(ServerSettings.url("http://music.cdn.example/img/00/01/b000000000008m.jpg")));
        ppts.add(new Picture(ServerSettings.url("http://music.cdn.example/img/00/01/b000000000009u.jpg")));
        ppts.add(new Picture(ServerSettings.url("http://music.cdn.example/img/00/01/b000000000008t.jpg")));
        albumInfo.setPages(ppts);

        // The album is set only after the music and pages are filled in, so the player receives it
        // complete.
        albumPlayer.setAlbumInfo(albumInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the player pause and resume along with the screen.
        albumPlayer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        albumPlayer.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy only the music is stopped; no other player teardown is called here.
        albumPlayer.stopMusic();
    }
}
