/*
 * Plays a video chosen in a text field or by the launching intent, using a MediaPlayerCore
 * obtained from PlayerHost through ServiceRegistry. A plain path or URI is played directly.
 * MGMediaInfo JSON instead opens a dialog that picks a quality URL to play. playVideo is the
 * single entry point: it releases any earlier core, creates one for coreType, attaches it to the
 * root muted and looping, and resizes it to the video's aspect ratio once the size is known.
 * Pause, resume and destroy are forwarded to the current core.
 */
package com.calbenor.android.test.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.calbenor.android.R;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.player.core.PlayerCallbackAdapter;
import com.calbenor.android.player.core.MediaPlayerCore;
import com.calbenor.android.ui.ugc.PlayUrlSelector;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.util.ScreenUtils;

public class VideoTestActivity extends Activity {

    private EditText uriEditText;

    private MediaPlayerCore player;
    /**
     * This is the type passed to createCoreForType. It stays 3 unless the intent supplies a core
     * value.
     */
    private int coreType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_test);
        initViews();
        readIntent();
    }

    private void initViews() {
        uriEditText = findViewById(R.id.video_uri);
        findViewById(R.id.btn_go).setOnClickListener(playClickListener);
    }

    private View.OnClickListener playClickListener = view -> {
        // An empty field plays test.mp4 from the root of external storage.
        if (TextUtils.isEmpty(uriEditText.getText())) {
            playVideo(Environment.getExternalStorageDirectory().getPath() + "/test.mp4");
        } else {
            try {
                // The text is first tried as MGMediaInfo JSON. Any exception from parsing or from
                // opening the dialog makes the text be played as a URI instead.
                showQualityDialog(new Gson().fromJson(uriEditText.getText()
                        .toString(), MGMediaInfo.class));
            } catch (Exception e1) {
                playVideo(uriEditText.getText().toString());
            }
        }
    };

    private void showQualityDialog(MGMediaInfo info) {
        new AlertDialog.Builder(this)
                .setItems(new String[] { "SD", "LD", "SHARE" }, (di, i) -> {
                    // The index follows the items array: 0 plays the SD URL and 1 the LD URL that
                    // PlayUrlSelector picks from the video's play URLs.
                    switch (i) {
                        case 0:
                            playVideo(PlayUrlSelector.select("SD", info.getVideo()
                                    .getPlayUrls()).getUrl());
                            break;
                        case 1:
                            playVideo(PlayUrlSelector.select("LD", info.getVideo()
                                    .getPlayUrls()).getUrl());
                            break;
                    }
                    // The dialog is dismissed after any item is picked.
                    di.dismiss();
                })
                .setNegativeButton("CANCEL",
                        (di, v) -> di.dismiss())
                .create()
                .show();

    }

    private void readIntent() {
        Uri data = getIntent().getData();
        // A data URI takes precedence over extras; its uri, info and core query parameters mirror
        // the extras read below.
        if (data != null) {
            String uri = data.getQueryParameter("uri");
            MGMediaInfo info = new Gson().fromJson(data.getQueryParameter(
                    "info"), MGMediaInfo.class);
            coreType = Integer.parseInt(data.getQueryParameter("core"));

            // With no uri parameter, the info JSON drives the quality dialog.
            if (TextUtils.isEmpty(uri)) {
                showQualityDialog(info);
            } else {
                playVideo(uri);
            }
        } else {
            String uri = getIntent().getStringExtra("uri");
            MGMediaInfo info = (MGMediaInfo) getIntent().getSerializableExtra("info");
            // On the extras path, core defaults to 3, and nothing plays when both uri and info are
            // missing.
            coreType = getIntent().getIntExtra("core", 3);
            if (TextUtils.isEmpty(uri)) {
                if (info != null) {
                    showQualityDialog(info);
                }
            } else {
                playVideo(uri);
            }
        }
    }

    private void playVideo(String uri) {
        // The previous core is destroyed first, so only one player is attached to the root at a
        // time.
        releasePlayer();

        player = ServiceRegistry.getService(PlayerHost.class)
                .createCoreForType(this, coreType);
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
        player.attachToParent((ViewGroup) findViewById(R.id.root), -1, -1);
        player.setVideoAreaSize(ScreenUtils.getScreenWidth(), -1);
        player.setMuted(true);
        player.setLooping(true);
        player.setMediaPlayerCallback(new PlayerCallbackAdapter());
        player.setVideoPath(uri);
        player.start();

        long startTime = System.currentTimeMillis();
        // The elapsed time logged in onPlayerStop is measured from just after start returns. This
        // callback replaces the adapter set before start.
        player.setMediaPlayerCallback(new PlayerCallbackAdapter() {
            @Override
            public void onPlayerStop() {
                Log.e("VIDEO_TEST", "onMediaInfoRenderingStart: " + (System.currentTimeMillis() - startTime));
            }
        });

        // landscape videos fill the screen width, others fill the height below the top bar
        player.setOnVideoSizeChangedListener((core, videoWidth, videoHeight) -> {
            float height = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(44.0F);
            float width = ScreenUtils.getScreenWidth();
            // Square videos take the else branch and are sized by height.
            if (videoWidth > videoHeight) {
                player.getLayoutParams().width = (int) width;
                // Example: a 1920x1080 video on a 1080 px wide screen gets a height of 1080 / 1920
                // * 1080 = 607.
                player.getLayoutParams().height = (int) (width / videoWidth * videoHeight);
                player.requestLayout();
            } else {
                player.getLayoutParams().height = (int) height;
                // Example: a 720x1280 video with 1800 px of available height gets a width of 1800
                // / 1280 * 720 = 1012.
                player.getLayoutParams().width = (int) (height / videoHeight * videoWidth);
                player.requestLayout();
            }
        });

        // The field is set to the URI that is playing, so after a quality pick a later Go press
        // replays that URL rather than the JSON.
        uriEditText.setText(uri);
    }

    private void releasePlayer() {
        if (player != null) {
            player.onDestroy();
            // Clearing the callback after onDestroy drops the core's reference to this activity's
            // adapter.
            player.setMediaPlayerCallback(null);
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pause calls pause on the core, while resume calls the core's onResume rather than
            // start.
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
