/*
 * Lets the user preview a received Video as a looping video or as a picture album with music,
 * switching with two tabs, then opens the editor in the chosen format. Each player is inflated
 * from its ViewStub the first time it is shown; later switches remove the inactive player from
 * displayContainer and add it back. The mode field records the active tab and decides what confirm
 * sends and which player the lifecycle callbacks resume, pause and release.
 */
package com.ali.android.record.ui.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.component.NierVideoView;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.ppt.AlbumInfo;
import com.calbenor.base.ppt.AlbumPlayer;
import com.calbenor.base.ppt.Picture;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PicStyleSelectActivity extends BaseLifeCycleActivity {

    private ImageView backButton;
    private TextView confirmButton;
    private FrameLayout displayContainer;
    private TextView videoTabText;
    private TextView picTabText;
    private FrameLayout videoTabButton;
    private FrameLayout picTabButton;
    private NierVideoView videoPlayer;
    private AlbumPlayer albumPlayer;

    private Video video;
    private int mode; // 0 video, 1 album

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pic_style_select);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.id_iv_back);
        confirmButton = (TextView) findViewById(R.id.pic_style_select_confirm);
        displayContainer = (FrameLayout) findViewById(R.id.pic_select_display);
        videoTabText = (TextView) findViewById(R.id.tv_select_video);
        picTabText = (TextView) findViewById(R.id.tv_select_pic);
        videoTabButton = (FrameLayout) findViewById(R.id.btn_select_video);
        picTabButton = (FrameLayout) findViewById(R.id.btn_select_pic);
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> finish());

        confirmButton.setOnClickListener(v -> {
            // Mode 0 sends the video with resType 7 and mode 1 with resType 5; the setters write
            // back the same path or list, so only resType changes.
            if (mode == 0) {
                video.setPath(video.getPath());
                video.setResType(7);
                RecordNav.navigateToEdit(this, RecordNav.EditParam
                        .builder()
                        .video(video)
                        .build());
            } else {
                video.setLocalMediaList(video.getLocalMediaList());
                video.setResType(5);
                RecordNav.navigateToEdit(this, RecordNav.EditParam
                        .builder()
                        .video(video)
                        .build());
            }
        });

        videoTabButton.setOnClickListener(v -> {
            // A click on the tab that is already active is ignored, so the current player is not
            // torn down and rebuilt.
            if (mode != 0) {
                videoTabButton.setSelected(true);
                picTabButton.setSelected(false);
                videoTabText.setTypeface(Typeface.DEFAULT_BOLD);
                picTabText.setTypeface(Typeface.DEFAULT);
                switchToVideo();
            }
        });

        picTabButton.setOnClickListener(v -> {
            if (mode != 1) {
                videoTabButton.setSelected(false);
                picTabButton.setSelected(true);
                picTabText.setTypeface(Typeface.DEFAULT_BOLD);
                videoTabText.setTypeface(Typeface.DEFAULT);
                switchToAlbum();
            }
        });
    }

    private void initData() {
        // The Video extra is read here and showVideo uses its path right away.
        video = getIntent().getParcelableExtra("key_video");
        videoTabButton.setSelected(true);
        picTabButton.setSelected(false);
        videoTabText.setTypeface(Typeface.DEFAULT_BOLD);
        picTabText.setTypeface(Typeface.DEFAULT);
        // mode still has its default 0, which matches the video tab selected above.
        showVideo();
    }

    private void showVideo() {
        String path = video.getPath();
        // With an empty path no player is shown, but mode stays 0, so confirm still sends resType
        // 7.
        if (!TextUtils.isEmpty(path)) {
            if (videoPlayer == null) {
                // On first show, inflating the stub puts the player where the stub was, so no
                // addView is needed; later shows add it to displayContainer, which hideVideo
                // removed it from.
                ViewStub playerStub = (ViewStub) findViewById(R.id.select_video_player_stub);
                videoPlayer = (NierVideoView) playerStub.inflate();
                videoPlayer.setVideoUri(Uri.parse(path));
                videoPlayer.setLoop(true);
            } else {
                videoPlayer.setVideoUri(Uri.parse(path));
                displayContainer.addView(videoPlayer);
            }
        }
    }

    private void showAlbum() {
        ArrayList<String> localMediaList = video.getLocalMediaList();
        // An empty or missing picture list shows no album, yet confirm still sends resType 5 in
        // this mode.
        if (!CollectionUtils.isEmpty(localMediaList)) {
            AlbumInfo album = new AlbumInfo();
            List<Picture> picList = new ArrayList<>();
            for (String p : localMediaList) {
                picList.add(new Picture(p));
            }
            album.setPages(picList);
            // Same lazy pattern as the video player: inflate once, then on later shows reset the
            // album and add the player to displayContainer again.
            if (albumPlayer == null) {
                ViewStub playerStub = (ViewStub) findViewById(R.id.select_pic_player_stub);
                albumPlayer = (AlbumPlayer) playerStub.inflate();
                albumPlayer.setAlbumInfo(album);
            } else {
                albumPlayer.setAlbumInfo(album);
                displayContainer.addView(albumPlayer);
            }
        }
    }

    private void hideVideo() {
        if (videoPlayer == null) {
            return;
        }
        // The player is released whenever one exists, even if it is not attached at the moment.
        videoPlayer.release();
        if (displayContainer.indexOfChild(videoPlayer) != -1) {
            displayContainer.removeView(videoPlayer);
        }
    }

    private void hideAlbum() {
        albumPlayer.stopMusic();
        if (displayContainer.indexOfChild(albumPlayer) != -1) {
            displayContainer.removeView(albumPlayer);
        }
    }

    private void switchToAlbum() {
        // mode is updated before the swap, so the lifecycle callbacks that follow act on the newly
        // shown player.
        mode = 1;
        hideVideo();
        showAlbum();
    }

    private void switchToVideo() {
        mode = 0;
        hideAlbum();
        showVideo();
    }


    @Override
    protected void onResume() {
        super.onResume();
        RecordAnalytics.reportPicFormatStart(7);
        // Only the active player is resumed; the other one was released or stopped at the last tab
        // switch.
        if (mode == 0) {
            if (videoPlayer != null) {
                videoPlayer.start();
            }
        } else {
            if (albumPlayer != null) {
                albumPlayer.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordAnalytics.reportPicFormatEnd(7);
        if (mode == 0) {
            // The isPlaying check keeps pause from running on a player that is already stopped.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        } else {
            if (albumPlayer != null) {
                albumPlayer.pauseMusic();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the active mode's player is cleaned up here, because the inactive one was already
        // released or stopped by the last switch.
        if (mode == 0) {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        } else {
            if (albumPlayer != null) {
                albumPlayer.stopMusic();
            }
        }
    }
}
