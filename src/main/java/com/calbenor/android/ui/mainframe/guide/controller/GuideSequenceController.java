/*
 * Animates one RecordSourceView in the given container through up to three stages: a record
 * background image, a music background image, then a filter icon. Each stage starts a scale
 * animation, and the animation's end listener starts the next stage. A stage whose source is empty
 * is skipped with no animation. The whole chain runs twice before resetToIdle restores the resting
 * icon and the finish listener fires. attach must run before advance, the callbacks or any other
 * method that touches the view.
 */
package com.calbenor.android.ui.mainframe.guide.controller;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.ali.android.record.ui.widget.FilterRegistry;
import com.calbenor.android.R;
import com.calbenor.android.ui.mainframe.guide.GuideStateListener;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.RecordSourceView;

public class GuideSequenceController {

    // ==================== Callback Interfaces ====================

    public interface GuideFinishListener {
        void onGuideFinished();
    }

    // ==================== Fields ====================

    private ViewGroup container;
    /**
     * 1 selects the 48dp layout, the record overlays and pop logging; any other value selects the
     * 60dp layout with a rounded recreate overlay.
     */
    private int mode;
    /**
     * 0 means idle, 1 the record stage, 2 the music stage and 3 the filter stage.
     */
    private int state;
    /**
     * Counts passes through the chain and is never reset, so once it is 2, every later advance
     * call goes straight to reset and finish.
     */
    private int stepIndex;
    private int sourceResId;
    private String faceuName;
    private String musicName;
    private String filterName;
    private String recordBackground;
    private String musicBackground;
    private String filterId;
    private RecordSourceView recordView;
    private GuideFinishListener finishListener;
    /**
     * Cleared when the record stage starts and set again only when the reset animation ends, so
     * the outside callbacks do nothing during a run; a run with no record background leaves it
     * true.
     */
    private boolean ready = true;

    /**
     * Returned by getCallbacks; each method reports whether it acted.
     */
    private GuideStateListener callbacks = new GuideStateListener() {
        @Override
        public boolean showScrollHintIfIdle() {
            if (ready && state == 0) {
                showScrollHint();
                return true;
            }
            return false;
        }

        @Override
        public boolean resetToIdleIfReady() {
            if (ready) {
                resetToIdle();
                return true;
            }
            return false;
        }
    };

    // ==================== Public API ====================

    public GuideSequenceController(ViewGroup container, int mode) {
        this.container = container;
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public GuideStateListener getCallbacks() {
        return callbacks;
    }

    public void setFinishListener(GuideFinishListener listener) {
        this.finishListener = listener;
    }

    public void setStageSources(String recordBg, String musicBg, String filterId) {
        this.recordBackground = recordBg;
        this.musicBackground = musicBg;
        this.filterId = filterId;
    }

    public void setStageLabels(String faceu, String music, String filter) {
        this.faceuName = faceu;
        this.musicName = music;
        this.filterName = filter;
    }

    // ==================== Attach / Show ====================

    public void attach() {
        recordView = new RecordSourceView(container.getContext());
        // resetToIdle makes the same size and icon choice, so the view returns to this look.
        if (mode == 1) {
            sourceResId = R.drawable.mg_recordenter_lazy_img;
            recordView.setDefaultViewSize(ScreenUtils.dpToPx(48.0f));
        } else {
            sourceResId = R.drawable.detail_ic_recreate_a;
            recordView.setDefaultViewSize(ScreenUtils.dpToPx(60.0f));
        }
        recordView.setSourceViewResource(sourceResId);
        container.addView(recordView);
    }

    /**
     * Also runs as the filter stage's end action. Example with all three sources set: the first
     * call sets stepIndex to 1, adds overlays and animates record, music and filter. The filter
     * end then sets stepIndex to 2 and the three stages animate again. The next end finds
     * stepIndex at 2, so it resets and notifies. With every source empty, all of this happens
     * inside one call.
     */
    public void advance() {
        if (stepIndex == 2) {
            resetToIdle();
            if (finishListener != null) {
                finishListener.onGuideFinished();
            }
            return;
        }

        stepIndex++;
        // Overlays are added only on the first pass; the second pass reuses them.
        if (stepIndex == 1) {
            if (mode == 1) {
                recordView.addBackgroundView(R.drawable.ugc_record_enter_img);
                recordView.addCoverView();
                recordView.setCoverViewSize(ScreenUtils.dpToPx(48.0f));
            } else {
                recordView.setDefaultViewSize(ScreenUtils.dpToPx(48.0f));
                recordView.addBackgroundView(R.drawable.ugc_recreate_enter_img);
                recordView.setCoverViewSize(ScreenUtils.dpToPx(48.0f));
                recordView.setRadius(ScreenUtils.dpToPx(48.0f));
            }
        }
        // An empty record background moves straight to music and leaves ready untouched.
        if (TextUtils.isEmpty(recordBackground)) {
            showMusicStage();
        } else {
            ready = false;
            state = 1;
            recordView.setSourceViewBackground(recordBackground);
            recordView.setAnimationListener(() -> showMusicStage());
            recordView.startScaleAnimation();
            if (mode == 1) {
                FeedLogUtils.logHomeRecordPop("faceu", faceuName);
            }
        }
    }

    private void showMusicStage() {
        if (TextUtils.isEmpty(musicBackground)) {
            showFilterStage();
        } else {
            state = 2;
            recordView.setSourceViewBackground(musicBackground);
            recordView.setAnimationListener(() -> showFilterStage());
            recordView.startScaleAnimation();
            if (mode == 1) {
                FeedLogUtils.logHomeRecordPop("music", musicName);
            }
        }
    }

    private void showFilterStage() {
        // An empty filterId ends the pass at once by re-entering advance.
        if (TextUtils.isEmpty(filterId)) {
            advance();
        } else {
            state = 3;
            FilterRegistry.FilterItem item = FilterRegistry.findByName(filterId);
            // Falls back to the plain icon when the registry has no entry for filterId.
            recordView.setSourceViewResource(
                    item != null ? item.getIconResId() : R.drawable.ugc_icon_origin);
            recordView.setAnimationListener(this::advance);
            recordView.startScaleAnimation();
            if (mode == 1) {
                FeedLogUtils.logHomeRecordPop("filter", filterName);
            }
        }
    }

    // ==================== Reset / Lifecycle ====================

    private void resetToIdle() {
        // Removes the overlays and restores the mode's resting icon and size; ready returns only
        // after this animation ends.
        state = 0;
        recordView.removeOverlayViews();
        if (mode == 1) {
            sourceResId = R.drawable.mg_recordenter_lazy_img;
            recordView.setDefaultViewSize(ScreenUtils.dpToPx(48.0f));
        } else {
            sourceResId = R.drawable.detail_ic_recreate_a;
            recordView.setDefaultViewSize(ScreenUtils.dpToPx(60.0f));
        }
        recordView.setSourceViewResource(sourceResId);
        recordView.setAnimationListener(() -> ready = true);
        recordView.startScaleAnimation();
    }

    private void showScrollHint() {
        recordView.setSourceViewResource(R.drawable.ugc_record_scroll_img);
        // No end listener, so the hint image stays until another call replaces it.
        recordView.setAnimationListener(null);
        recordView.startScaleAnimation();
    }

    public void release() {
        // Restores the resting icon without animating, and does nothing before attach; ready and
        // stepIndex keep their values.
        if (recordView != null) {
            recordView.clearAnimation();
            recordView.removeOverlayViews();
            recordView.setAnimationListener(null);
            recordView.setSourceViewResource(sourceResId);
            state = 0;
        }
    }
}
