/*
 * Edits stickers ("pasters") on a video preview: a PasterController owns the paster views and
 * intervals, and this fragment feeds it player progress, seeks, taps and lifecycle events.
 * Autoplay keeps the base default, and saved filter effects are applied to the player. Done
 * generates a cover image with pasters and bubbles drawn in, then returns it and the paster list
 * once the released player reports a pause. Back asks for confirmation only when pasters are still
 * unadded. Analytics start and end events are paired across onResume and onPause.
 */
package com.ali.android.record.ui.fragment.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.controller.edit.PasterController;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.ui.widget.frameedit.FrameEditInfo;
import com.ali.android.record.ui.widget.frameedit.PasterEditView;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.PreviewLayoutUtils;
import com.ali.android.record.utils.RecordAnalytics;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.EmptyCommonDialogListener;

import java.util.ArrayList;

public class PasterEditFragment extends FrameEditFragment
        implements BaseFrameEditView.FrameEditListener, PasterEditView.PasterEditListener {
    public static final int SCREEN_WIDTH = ScreenUtils.getScreenWidth();
    /**
     * The edit area is the screen height minus 234dp, read once at class load, and bounds the
     * centred preview.
     */
    public static final int EDIT_AREA_HEIGHT = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(234.0F);

    private PasterController pasterController;
    private long playPosition;
    private boolean pasterInitialized;

    public static PasterEditFragment newInstance(Intent intent) {
        PasterEditFragment fragment = new PasterEditFragment();
        fragment.video = intent.getParcelableExtra("key_video");
        fragment.reportLog = intent.getParcelableExtra("key_log");
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initController();
    }

    private void initController() {
        // Runs after the base onViewCreated, so rootView, video and reportLog are set; the
        // controller's callback pauses playback.
        pasterController = new PasterController(rootView, video, reportLog);
        pasterController.setCallback(() -> playerView.pausePlayback());
    }

    @Override
    public void onPlayerSizeChanged(int videoWidth, int videoHeight) {
        final FrameLayout.LayoutParams params =
                PreviewLayoutUtils.createCenteredFrameParams(videoWidth, videoHeight,
                        SCREEN_WIDTH, EDIT_AREA_HEIGHT);

        AppContext.postToMain(() -> {
            // The player and the paster overlay get the same centred params, so paster positions
            // line up with the video frame.
            playerView.setLayoutParams(params);
            pasterController.setLayoutParams(params);
            FrameEditInfo frameEditInfo = FrameEditInfo.builder()
                    .videoPath(video.getPath())
                    .videoWidth(videoWidth)
                    .videoHeight(videoHeight)
                    .videoDur(video.getBaseInfo().getDuartion())
                    .build();
            pasterController.setListeners(frameEditInfo, this, this);
        });
    }

    @Override
    protected void setupPlayer() {
        super.setupPlayer();
        // Filter effects are converted and applied without an emptiness check, unlike the effect
        // editor.
        playerView.setFilterEffectList(EffectEditConverter.convertEffects(video.getFilterEffectInfos()));
    }

    @Override
    public void onBackRequested() {
        // With unadded pasters a confirm dialog opens and "open" is reported; otherwise "quit" is
        // reported and the screen finishes with no result.
        if (pasterController.hasUnaddedPasters()) {
            confirmQuit();
            RecordAnalytics.reportExitWithLog("open", video, reportLog);
        } else {
            RecordAnalytics.reportExitWithLog("quit", video, reportLog);
            finishWithResult(false);
        }
    }

    @Override
    public void onDoneClicked() {
        pasterController.refreshPaster();
        // The done listener is removed, so a second tap cannot start another cover generation; a
        // failure puts it back.
        doneButton.setOnClickListener(null);
        finishWithResult(true);
    }

    private void finishWithResult(final boolean success) {
        playerView.setOnPlayerStateListener(new MagicPlayerView.PlayerStateListener() {
            @Override
            public void onPlaying() {

            }

            @Override
            public void onPaused() {
                final Activity activity = PasterEditFragment.this.getActivity();
                // On success the cover is generated first and the result is sent only from its
                // success callback; on failure nothing is returned and done becomes clickable
                // again. Without success the activity just finishes.
                if (success) {
                    CoverUtil.CoverInfo coverInfo = CoverUtil.CoverInfo.builder()
                            .video(video)
                            .drawPaster(true).drawBubble(true).build();
                    CoverUtil.generateCover(getContext(), coverInfo, new CoverUtil.CoverListener() {
                        @Override
                        public void onSuccess(final String path,
                                              final int width, final int height) {
                            AppContext.postToMain(() -> {
                                final Intent intent = new Intent();
                                intent.putExtra("key_paster", (ArrayList<? extends Parcelable>) video.getPasters());
                                intent.putExtra("key_paster_path", path);
                                // The intent carries the paster list, the cover path and size, and
                                // whether unadded pasters remain. The confirm event is reported
                                // even when the activity is already gone.
                                intent.putExtra("key_paster_changed", pasterController.hasUnaddedPasters());
                                intent.putExtra("key_paster_width", width);
                                intent.putExtra("key_paster_height", height);

                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }

                                RecordAnalytics.reportEmotionWithLog("confirm", video, reportLog);
                            });
                        }

                        @Override
                        public void onFailure() {
                            AppContext.postToMain(() ->
                                    ViewUtils.setDebouncedClickListener(doneButton, PasterEditFragment.this));
                        }
                    });
                } else {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onStopped() {

            }
        });

        playerView.release();
    }

    @Override
    public void onPlayStart() {
        pasterController.onPause();
    }

    @Override
    public void onPlayPause() {
        pasterController.onPause();
    }

    @Override
    public void onProgressChanged(double percent) {
        // Progress can exceed 1 and is clamped to the duration; for example, with a duration of
        // 8000, 0.5 gives 4000 and 1.3 gives 8000. Paster visibility and time then follow that
        // position.
        playPosition = (long) (percent > 1 ? video.getBaseInfo().getDuartion()
                : video.getBaseInfo().getDuartion() * percent);
        pasterController.updateVisibility(playPosition);
        pasterController.setPasterTime(playPosition,false);
    }

    public void onBackPressed() {
        // While the paster editor is playing, back only pauses it; a second back then runs the
        // normal back handling.
        if (pasterController != null && pasterController.isEditorPlaying()) {
            pasterController.pauseEditor();
        } else {
            onBackRequested();
        }
    }

    private void confirmQuit() {
        final FragmentActivity activity = getActivity();
        if (activity != null) { //confirm
            CommonDialog.create(activity)
                    .setContentRes(R.string.ugc_frame_edit_quit)
                    .setListener(new EmptyCommonDialogListener() {
                        @Override
                        public void onLeftClick() {
                            RecordAnalytics.reportExitWithLog("cancel", video, reportLog);
                        }

                        @Override
                        public void onRightClick() {
                            finishWithResult(false);
                            RecordAnalytics.reportExitWithLog("confirm", video, reportLog);
                        }
                    })
                    .display();
        }
    }

    @Override
    public void onPlayToggled(final boolean isTapClick) {
        playerView.pausePlayback();
        // Every toggle pauses, but only tap-triggered ones are reported.
        if (isTapClick) {
            RecordAnalytics.reportEmotionWithLog("pause", video, reportLog);
        }
    }

    @Override
    public void onPlayClicked() {
        playerView.resumePlayback();
        pasterController.saveCurrentInterval();
        RecordAnalytics.reportEmotionWithLog("play", video, reportLog);
    }

    @Override
    public void onTimeSeek(final long time, final boolean seekCompleted) {
        playPosition = time;
        playerView.seekTo(playPosition);
        // While a seek is still in progress the current interval is saved; visibility is updated
        // for every step.
        if (!seekCompleted) {
            pasterController.saveCurrentInterval();
        }
        pasterController.updateVisibility(playPosition);
    }

    @Override
    public void onIntervalChanged(long start, long end) {
        pasterController.updatePasterInterval(start, end);
    }

    @Override
    public void onTimeTapped(long position) {
        // getPasterStart returns -1 when no paster start applies to the tapped position, and then
        // nothing moves.
        playPosition = pasterController.getPasterStart(position);
        if (playPosition != -1) {
            playerView.seekTo(playPosition);
            pasterController.updateVisibility(playPosition);
            pasterController.setPasterTime(playPosition, false);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_paster_edit;
    }

    @Override
    public void onResume() {
        super.onResume();
        pasterController.onResume();

        // pasterInitialized makes setup run only on the first resume, not on each later one.
        if (!pasterInitialized) {
            if (pasterController != null) {
                pasterController.setup();
                pasterInitialized = true;
            }
        }

        // Which analytics event fires depends on whether the paster editor is playing. onPause() reports
        // the matching end event.
        if (pasterController.isEditorPlaying()) {
            RecordAnalytics.reportEmotionLibStart(video);
        } else {
            RecordAnalytics.reportEmotionEditStart(video);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pasterController.onPause();

        // The end event follows the same editor-playing test as onResume, so start and end events
        // stay paired.
        if (pasterController.isEditorPlaying()) {
            RecordAnalytics.reportEmotionLibEnd(video);
        } else {
            RecordAnalytics.reportEmotionEditEnd(video);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base release, the paster selection is cleared and the download manager's
        // records are dropped.
        pasterController.clearSelection();
        DownloadManager.getInstance().clearRecords();
    }

}
