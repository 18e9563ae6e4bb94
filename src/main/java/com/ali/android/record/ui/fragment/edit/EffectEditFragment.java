/*
 * Edits filter and time effects over a video preview, with two tabs that switch between a filter
 * panel and a time-effect panel. The base class inflates the layout, loads the video, sets up the
 * player and wires back and done. This subclass adds paster render tasks, builds the
 * EffectEditView once the first video size is known and keeps playback position, timeline and
 * icons in step. Back asks for confirmation and finishes without a result. Done waits for the
 * released player to report a pause, then returns the current tab's effect data.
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
import com.ali.android.record.controller.effect.FilterEffectPanel;
import com.ali.android.record.controller.effect.TimeEffectPanel;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.ui.widget.frameedit.EffectEditView;
import com.ali.android.record.ui.widget.frameedit.FrameEditInfo;
import com.ali.android.record.ui.widget.frameedit.TimeEffectEditChooseView;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.PreviewLayoutUtils;
import com.ali.android.record.utils.RecordAnalytics;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.tab.Tab;

import java.util.ArrayList;
import java.util.List;

public class EffectEditFragment extends FrameEditFragment
                                implements BaseFrameEditView.FrameEditListener, EffectEditView.EffectEditListener {

    /**
     * Both sizes are read once, when the class loads; the edit area is the screen height minus
     * 291dp and bounds the centred preview.
     */
    public static final int SCREEN_WIDTH = ScreenUtils.getScreenWidth();
    public static final int EDIT_AREA_HEIGHT = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(291.0F);

    private EffectEditView effectEditView;
    private Tab effectTab;

    private FilterEffectPanel filterController;
    private TimeEffectPanel timeEffectController;

    private long playPosition;

    /**
     * autoPlay is false, so the preview stays paused until play is clicked. A video set here is
     * kept unless arguments carry one, and a missing extra becomes an empty Video in
     * loadArguments.
     */
    public static EffectEditFragment newInstance(Intent intent) {
        EffectEditFragment fragment = new EffectEditFragment();
        fragment.video = intent.getParcelableExtra("key_video");
        fragment.reportLog = intent.getParcelableExtra("key_log");
        fragment.autoPlay = false;
        return fragment;
    }

    @Override
    public void onPlayerSizeChanged(int videoWidth, int videoHeight) {
        // The base class calls this at most once per size listener, so the edit view is bound a
        // single time with the first reported size.
        final FrameLayout.LayoutParams params = PreviewLayoutUtils.
                createCenteredFrameParams(videoWidth, videoHeight, SCREEN_WIDTH, EDIT_AREA_HEIGHT);

        AppContext.postToMain(() -> {
            playerView.setLayoutParams(params);

            FrameEditInfo frameEditInfo = FrameEditInfo.builder()
                                                        .videoPath(video.getPath())
                                                        .videoWidth(videoWidth)
                                                        .videoHeight(videoHeight)
                                                        .videoDur(video.getBaseInfo().getDuartion())
                                                        .build();
            effectEditView.bind(frameEditInfo, this);
            effectEditView.setEffectEditListener(this);
            effectEditView.showPauseIcon();

            // Saved filter effects go to the timeline view in all cases, but reach the player only
            // when their conversion yields at least one effect.
            if (!CollectionUtils.isEmpty(video.getFilterEffectInfos())) {
                effectEditView.setFilterEffects(video.getFilterEffectInfos());
                FilterEffectList filterEffects = EffectEditConverter.convertEffects(video.getFilterEffectInfos());
                if (!CollectionUtils.isEmpty(filterEffects.effects)) {
                    playerView.setFilterEffectList(filterEffects);
                }
            }

            if (video.getEffect() != null) {
                effectEditView.applyTimeEffect(video.getEffect());
            }

            // The null checks cover a size report handled before initControllers has run; in that
            // case the panels are not bound to the edit view here.
            if (filterController != null) {
                filterController.bind(effectEditView);
            }
            if (timeEffectController != null) {
                timeEffectController.bind(effectEditView);
            }
        });
    }

    @Override
    protected void setupPlayer() {
        super.setupPlayer();
        // Runs after the base setup, so paster overlays are drawn on top of the loaded source.
        applyRenderTask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, whose initViews and setupPlayer have set rootView and
        // playerView, which both panels need.
        initControllers();
    }

    private void initControllers() {
        filterController = new FilterEffectPanel(rootView, playerView, video.getResType());
        timeEffectController = new TimeEffectPanel(rootView, playerView, video.getResType());
    }


    /**
     * An empty task list leaves the player's current render task in place, so after the time tab
     * has cleared it, the filter tab draws no pasters for such a video.
     */
    private void applyRenderTask() {
        if (!CollectionUtils.isEmpty(CoverUtil.createPasterTasks(video, false))) {
            playerView.setRenderTask(CoverUtil.createPasterTasks(video, false));
        }
    }

    @Override
    public void onBackRequested() {
        final FragmentActivity activity = getActivity();
        // Left click only closes the dialog. Right click reports "cancel" and finishes with no
        // result set.
        if (activity != null) { //confirm
            CommonDialog.create(activity)
                    .setContentRes(R.string.ugc_dialog_title_quit_cut)
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onLeftClick() {
                            //ignore
                        }

                        @Override
                        public void onRightClick() {
                            reportEffectChange("cancel");
                            finishWithResult(false);
                        }

                        @Override
                        public void onDismiss(boolean isSucceed) {

                        }

                        @Override
                        public void onSingleButtonClick() {

                        }
                    })
                    .display();
        }
    }

    @Override
    public void onDoneClicked() {
        // The report runs after finishWithResult has only registered a listener and released the
        // player, so the tab and the edit view still hold the effect being confirmed.
        finishWithResult(true);
        reportEffectChange("confirm");
    }

    /**
     * The activity is closed from the onPaused callback that follows release(), not right away; if
     * playerView is null, nothing happens and the screen stays open.
     */
    private void finishWithResult(final boolean success) {
        if (playerView != null) {
            playerView.setOnPlayerStateListener(new MagicPlayerView.PlayerStateListener() {
                @Override
                public void onPlaying() {
                    //ignore
                }

                @Override
                public void onPaused() {
                    final Activity activity = EffectEditFragment.this.getActivity();
                    if (activity != null) {
                        if (success) {
                            final Intent intent = new Intent();
                            // Only the visible tab's data is returned: on tab 0 the current filter
                            // effect list, otherwise a built time effect when one is chosen. With
                            // no time effect, RESULT_OK goes back with an empty intent.
                            if (effectTab.getCurrentPosition() == 0) {
                                intent.putExtra("key_filter_effect",
                                        (ArrayList<? extends Parcelable>) effectEditView.getCurFilterEffectIfs());
                            } else {
                                if (effectEditView.getCurTimeEffectInfo() != null) {
                                    intent.putExtra("key_effect", timeEffectController.buildEffect());
                                }
                            }
                            activity.setResult(Activity.RESULT_OK, intent);
                        }

                        activity.finish();
                    }

                    // The listener removes itself, so later pause reports do not finish the
                    // activity again.
                    playerView.setOnPlayerStateListener(null);
                }

                @Override
                public void onStopped() {
                    //ignore
                }
            });

            playerView.release();
        }
    }

    @Override
    public void onPlayStart() {
        effectEditView.showPauseIcon();
    }

    @Override
    public void onPlayPause() {
        // A pause resets the tracked position to 0 and resets the timeline edit state.
        playPosition = 0;
        effectEditView.resetEdit();
    }

    @Override
    public void onProgressChanged(double percent) {
        // Progress can pass 1, so it is clamped to the duration. For example, with a duration of
        // 10000, 0.25 gives 2500 and 1.2 gives 10000.
        playPosition = (long) (percent > 1 ? video.getBaseInfo().getDuartion()
                : video.getBaseInfo().getDuartion() * percent);
        effectEditView.scrollToTime(playPosition, false);
    }

    @Override
    public void onPlayToggled(boolean play) {
        // The flag is ignored: each toggle from the edit view only pauses.
        playerView.pausePlayback();
    }

    @Override
    public void onPlayClicked() {
        playerView.resumePlayback();
        // On the filter tab the filter effect is restored before the play report; the report
        // itself is deferred through the edit view's pending callback.
        if (effectTab.getCurrentPosition() == 0) {
            filterController.restoreEffect();
        }

        effectEditView.addPendingCallback(() -> reportEffectChange("play"));
    }

    @Override
    public void onTimeSeek(long time, boolean seekCompleted) {
        playPosition = time;
        // seekCompleted is not used; every seek step moves the player straight away.
        playerView.seekTo(playPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        effectEditView = (EffectEditView) rootView.findViewById(R.id.frame_edit_view);
        effectTab = (Tab) rootView.findViewById(R.id.effect_edit_tab);

        // Tab order fixes the positions that the rest of the class tests: 0 is filter and 1 is
        // time.
        List<Integer> titles = new ArrayList<>();
        titles.add(R.string.ugc_effect_filter_tab);
        titles.add(R.string.ugc_effect_time_tab);

        final int checkedColor = getResources().getColor(R.color.C52);
        final int unCheckedColor = getResources().getColor(R.color.C51);
        effectTab.setTextColors(checkedColor, unCheckedColor);
        effectTab.enableBoldText();
        effectTab.setTabTitleResIds(titles);
        effectTab.setCurrentTab(0);
        effectTab.setTabClickListener(position -> {
            // Switching to filter pauses the time panel, restores filters, shows the filter
            // layout, sets effect type 1 and restores paster render tasks.
            if (position == 0) { // filter
                timeEffectController.pausePlayback();
                filterController.restoreEffect();
                ViewUtils.setVisibilityById(rootView, R.id.filter_effect_layout, View.VISIBLE);
                ViewUtils.setVisibilityById(rootView, R.id.time_effect_layout, View.GONE);
                effectEditView.setEffectType(1);

                applyRenderTask();

            } else { // time
                // Switching to time clears filter effects, shows the time layout, sets effect type
                // 2 and removes the render task, so pasters are not drawn while time effects are
                // edited.
                filterController.clearEffect();
                timeEffectController.refreshEffect();
                ViewUtils.setVisibilityById(rootView, R.id.filter_effect_layout, View.GONE);
                ViewUtils.setVisibilityById(rootView, R.id.time_effect_layout, View.VISIBLE);
                effectEditView.setEffectType(2);

                if (timeEffectController != null) {
                    timeEffectController.loadLotties();
                }
                playerView.setRenderTask(null);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_effect_edit;
    }

    @Override
    public void onEffectTimeChanged(long startTime) {
        // Moving an effect's start pauses playback, shows the play icon and lines up both player
        // and timeline at the new start.
        onPlayToggled(false);
        effectEditView.showPlayIcon();

        playPosition = startTime;
        playerView.seekTo(playPosition);
        effectEditView.scrollToTime(playPosition, false);
    }

    public void onBackPressed() {
        onBackRequested();
    }

    @Override
    public void onResume() {
        super.onResume();
        effectEditView.showPauseIcon();

        // Analytics start here pairs with the end report in onPause().
        RecordAnalytics.reportEffectEditStart(video);
    }

    @Override
    public void onPause() {
        super.onPause();
        effectEditView.showPlayIcon();

        RecordAnalytics.reportEffectEditEnd(video);
    }

    private void reportEffectChange(String action) {
        String tag;
        // The tag comes from the current filter list on tab 0, or else from the chosen time effect
        // type, which falls back to Original when none is set.
        if (effectTab.getCurrentPosition() == 0) {
            tag = EffectEditConverter.effectFilterTag(effectEditView.getCurFilterEffectIfs());

            RecordAnalytics.reportDuangEffect(video.getResType(), tag, action);
        } else {
            TimeEffectEditChooseView.TimeEffectType effectType = (effectEditView.getCurTimeEffectInfo() == null)
                    ? TimeEffectEditChooseView.TimeEffectType.Original
                    : effectEditView.getCurTimeEffectInfo().getTimeEffectType();
            tag = EffectEditConverter.timeEffectTag(effectType);
            RecordAnalytics.reportDuangEffect(video.getResType(), tag, action);
        }

    }
}
