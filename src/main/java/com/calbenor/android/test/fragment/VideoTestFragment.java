/*
 * Test screen that plays one video through a player core from the PlayerHost service. newInstance
 * copies the launching Intent's extras into the arguments. Once the view exists, those arguments
 * either play a URL directly or, with no URL, open a chooser over the media info. The Go button
 * re-enters the same paths from typed text: empty text plays test.mp4 from external storage, JSON
 * that parses as media info opens the chooser, and any other text is played as a URL. Each play
 * goes through playUrl, which releases the previous core first, and pause, resume and destroy
 * forward to whatever core is held.
 */
package com.calbenor.android.test.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.calbenor.android.R;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.player.core.MediaPlayerCore;
import com.calbenor.android.player.core.PlayerCallbackAdapter;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;

public class VideoTestFragment extends Fragment {

  private EditText uriInput;

  private MediaPlayerCore player;

  /**
   * Core type passed to createCoreForType; 3 is the fallback when no value is supplied, and
   * playFromArguments overwrites it before any play can happen.
   */
  private int coreType = 3;

  public static VideoTestFragment newInstance(Intent intent) {
    Bundle bundle = new Bundle();
    bundle.putString("info", intent.getStringExtra("info"));
    // The Intent extra "uri" is stored under the argument key "url", which is the key
    // playFromArguments reads.
    bundle.putString("url", intent.getStringExtra("uri"));
    bundle.putInt("core", intent.getIntExtra("core", 3));
    VideoTestFragment transaction = new VideoTestFragment();
    transaction.setArguments(bundle);
    return transaction;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_video_test, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    // Must run after bindViews, because playUrl writes the URL back into uriInput and attaches the
    // core to R.id.root inside this view.
    playFromArguments();
  }

  private void bindViews(View view) {
    uriInput = view.findViewById(R.id.video_uri);
    view.findViewById(R.id.btn_go).setOnClickListener(goClickListener);
  }

  //----------------------------------------------------------------------------------
  //
  // CLICK LISTENERS
  //
  //----------------------------------------------------------------------------------

  private View.OnClickListener goClickListener = v -> {
    if (TextUtils.isEmpty(uriInput.getText())) {
      String path = Environment.getExternalStorageDirectory().getPath() + "/test.mp4";
      playUrl(path);

    } else {
      try {
        // Any exception from the parse, including for text that is not JSON at all, sends the raw
        // text to playUrl instead.
        MGMediaInfo info = new Gson().fromJson(uriInput.getText().toString(), MGMediaInfo.class);
        showPlayChooser(info);
      } catch (Exception e) {
        playUrl(uriInput.getText().toString());
      }
    }
  };

  private void showPlayChooser(MGMediaInfo mediaInfo) {
    new AlertDialog.Builder(getActivity())
        .setItems(new String[]{"", "", ""}, (dialog, which) -> {
          // Indexes 0 and 1 both resolve a URL with UgcVideoHelper.getVideoUri from the media
          // info's play URLs; any other index falls through the switch and just dismisses the
          // dialog.
          switch (which) {
            case 0:
              playUrl(UgcVideoHelper.getVideoUri("", mediaInfo.getVideo().getPlayUrls()).getUrl());
              break;
            case 1:
              playUrl(UgcVideoHelper.getVideoUri("", mediaInfo.getVideo().getPlayUrls()).getUrl());
              break;
          }
          dialog.dismiss();
        })
        .setNegativeButton("CANCEL", (dialog, which) -> {
          dialog.dismiss();
        })
        .create().show();
  }

  //----------------------------------------------------------------------------------
  //
  // DATA LOGIC
  //
  //----------------------------------------------------------------------------------

  private void playFromArguments() {
    String url = getArguments().getString("url");
    MGMediaInfo info = new Gson().fromJson(getArguments().getString("info"), MGMediaInfo.class);

    coreType = getArguments().getInt("core", 3);
    // An empty or missing URL argument leaves the media info to decide what plays, via the
    // chooser.
    if (TextUtils.isEmpty(url)) {
      showPlayChooser(info);
    } else {
      playUrl(url);
    }
  }

  private void playUrl(String url) {
    // Releasing first keeps the player field pointing at a single core; without it the previous
    // core would be dropped without onDestroy being called on it.
    releasePlayer();

    player = ServiceRegistry.getService(PlayerHost.class)
        .createCoreForType(getActivity(), coreType);
    player.attachToParent((ViewGroup) getView().findViewById(R.id.root),
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    player.setVideoAreaSize(ScreenUtils.getScreenWidth(), -1);
    player.setMuted(true);
    player.setLooping(true);
    player.setMediaPlayerCallback(new PlayerCallbackAdapter());
    player.setVideoPath(url);
    player.start();
    // Taken just after start(), so the logged figure is the milliseconds from start() until
    // onPlayerStop fires.
    final long startTime = System.currentTimeMillis();
    player.setMediaPlayerCallback(new PlayerCallbackAdapter() {
      @Override
      public void onPlayerStop() {
        Log.e("VIDEO_TEST",
            "onMediaInfoRenderingStart: " + (System.currentTimeMillis() - startTime));
      }
    });

    // Fits the video inside the screen minus 44dp. Wider-than-tall frames take the full width and
    // scale the height; others take the full height and scale the width. For example, a
    // 1080px-wide screen and a 1920x1080 video give a height of 1080 / 1920 * 1080 = 607 after the
    // int cast.
    player.setOnVideoSizeChangedListener((mp, width, height) -> {
      float maxHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(44.0F);//max size
      float maxWidth = ScreenUtils.getScreenWidth();
      if (width > height) {
        player.getLayoutParams().width = (int) maxWidth;
        player.getLayoutParams().height = (int) (maxWidth / (float) width * (float) height);
        player.requestLayout();
      } else {
        player.getLayoutParams().height = (int) maxHeight;
        player.getLayoutParams().width = (int) (maxHeight / (float) height * (float) width);
        player.requestLayout();
      }
    });

    //just to show
    uriInput.setText(url);
  }

  private void releasePlayer() {
    if (player != null) {
      // onDestroy runs before the callback is cleared and the field nulled, so later lifecycle
      // calls and the next playUrl see no player.
      player.onDestroy();
      player.setMediaPlayerCallback(null);
      player = null;
    }
  }

  //----------------------------------------------------------------------------------
  //
  // LIFE CYCLES
  //
  //----------------------------------------------------------------------------------


  @Override
  public void onPause() {
    super.onPause();
    if (player != null) {
      // Pausing only stops the core and keeps it; onResume later hands back to the same instance,
      // and only onDestroy releases it.
      player.stop();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (player != null) {
      player.onResume();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }
}
