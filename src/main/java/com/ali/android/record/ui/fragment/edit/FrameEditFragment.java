/*
 * Base fragment for frame-level video editors. onCreateView inflates getLayoutRes(), and
 * onViewCreated then loads arguments, finds the player and buttons, sets up the player and binds
 * back and done, in that order. Player callbacks are moved to the UI thread and forwarded to
 * abstract hooks that subclasses fill in, together with size handling, back and done. Playback
 * pauses in onPause, resumes in onResume if paused, and the player is released in onDestroy.
 */
package com.ali.android.record.ui.fragment.edit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.util.ViewUtils;

public abstract class FrameEditFragment extends Fragment implements View.OnClickListener {

    protected ViewGroup rootView;
    protected ImageView backButton;
    protected TextView doneButton;
    protected MagicPlayerView playerView;
    protected ReportLog reportLog;
    protected Video video;

    protected boolean autoPlay = true;

    /**
     * Each callback is dropped when the fragment has no activity; otherwise it is posted to the UI
     * thread before the subclass hook runs.
     */
    protected MagicPlayerView.PlayListener playerListener = new MagicPlayerView.PlayListener() {
        @Override
        public void onPlayStart() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> FrameEditFragment.this.onPlayStart());
            }
        }

        @Override
        public void onPlayPause() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> FrameEditFragment.this.onPlayPause());
            }
        }

        @Override
        public void onProgress(double percent) {
            Activity activity = getActivity();
            if (activity != null) {
                //percent play position / total duration, could be bigger than 1
                activity.runOnUiThread(() -> onProgressChanged(percent));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: setupPlayer reads video, set by loadArguments, and playerView, found
        // by initViews; click binding needs the buttons from initViews.
        loadArguments();
        initViews();
        setupPlayer();
        bindClickListeners();
    }


    protected void  initViews() {
        playerView = (MagicPlayerView) rootView.findViewById(R.id.frame_edit_player);
        backButton = (ImageView) rootView.findViewById(R.id.frame_edit_back);
        doneButton = (TextView) rootView.findViewById(R.id.frame_edit_done);
    }

    private void bindClickListeners() {
        // Back and done get debounced listeners that route to onClick, which splits them by view
        // id.
        ViewUtils.setDebouncedClickListener(backButton, this);
        ViewUtils.setDebouncedClickListener(doneButton, this);
    }

    protected void setupPlayer() {
        playerView.loadDataSource(video.getPath(), autoPlay);
        playerView.setOnPlayListener(playerListener);
        playerView.setLooping(false);
        playerView.setDisplayType(3);
        // sizeReported is kept per listener instance, so onPlayerSizeChanged fires only for the
        // first video size; later changes are ignored.
        playerView.setSizeChangedListener(new MagicPlayerView.SizeChangedListener() {
            boolean sizeReported = false;
            @Override
            public void onVideoSizeChanged(int width, int height) {
                if (!sizeReported) {
                    sizeReported = true;
                    onPlayerSizeChanged(width, height);
                }
            }

            @Override
            public void onLayoutSizeChanged(int width, int height) {

            }
        });

        // for music
        if(video.getMusic() != null){
            playerView.setMusic(video.getMusic().getPath(),
                video.getMusic().getStartTime(), video.getMusic().getEndTime());
        }

        // for volume
        if (video.getVolume() != null) {
            playerView.setVolume(video.getVolume().getAudio());
            playerView.setMusicVolume(video.getVolume().getMusic());
        }
        // for filter
        if(VideoTypeUtil.isResType2(video) && video.getFilter() != null){
            playerView.setLookupFilter(video.getFilter().getPath());
        }
    }


    public abstract void onPlayerSizeChanged(int width, int height);

    public abstract void onPlayStart();

    public abstract void onPlayPause();

    public abstract void onProgressChanged(double percent);

    public abstract void onBackRequested();

    public abstract void onDoneClicked();

    /**
     * A Video in the arguments replaces one preset by newInstance. If none is present, an empty
     * Video is used, and a missing ReportLog becomes an empty one.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            video = (Video) args.get("key_video");
        }
        if (video == null) {
            video = new Video();
        }
        if (reportLog == null) {
            reportLog = new ReportLog();
        }
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.frame_edit_back) {
            onBackRequested();

        } else if (v.getId() == R.id.frame_edit_done) {
            onDoneClicked();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback is resumed only if the player reports it is paused, so a player that has not
        // started is left alone.
        if (playerView != null
                && playerView.isPaused()) {
            playerView.resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (playerView != null) {
            playerView.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike onResume and onPause, this has no null check and expects initViews to have set
        // playerView.
        playerView.release();
    }

    protected int getLayoutRes() {
        return R.layout.fragment_frame_edit;
    }


}
