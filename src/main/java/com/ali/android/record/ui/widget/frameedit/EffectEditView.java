/*
 * Extends the thumbnail strip with two overlay tracks chosen by effectType. In mode 1 a filter
 * segment is recorded while the user holds an effect: startEffectEdit opens it and starts
 * playback, each scrollToTime stretches its end to the play head, and finishEffectEdit pauses and
 * closes it shortly after. In mode 2 a single time-effect window is placed from the current time
 * and can be dragged; the TimeChooseCallback methods recompute its span and move the indicator.
 * Every start and end is kept in pixels and converted with PIXELS_PER_UNIT.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.EffectEditInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectEditView extends BaseFrameEditView implements TimeEffectEditChooseView.TimeChooseCallback {
    private EffectEditListener editListener;
    private TimeEffectTypeListener timeTypeListener;
    private FilterEffectEditChooseView filterChooseView;
    private TimeEffectEditChooseView timeChooseView;
    /**
     * Created in bind, so addPendingCallback only works after bind; queued callbacks run once, on
     * the next scrollToTime while a filter segment is being recorded.
     */
    private List<PendingCallback> pendingCallbacks;

    /**
     * Filter segment being recorded; start and end are pixel positions on the track.
     */
    private EffectEditInfo curEditInfo;
    private boolean editing;
    // 1: filter effects, 2: time effects
    private int effectType = 1;
    private TimeEffectEditChooseView.TimeEffectInfo curTimeEffectInfo;

    public EffectEditView(Context context) {
        this(context, null);
    }

    public EffectEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs during the base constructor, before this class's field initializers; only view lookups
     * happen here.
     */
    @Override
    protected void initViews() {
        super.initViews();
        filterChooseView = (FilterEffectEditChooseView) findViewById(R.id.effectChooseView);
        timeChooseView = (TimeEffectEditChooseView) findViewById(R.id.timeChooseView);
        timeChooseView.setTimeChooseCallBack(this);
    }

    @Override
    public void bind(FrameEditInfo frameInfo, FrameEditListener bindListener) {
        super.bind(frameInfo, bindListener);
        pendingCallbacks = new ArrayList<>();
        updateChooseViewLayout();
    }

    public void setEffectEditListener(EffectEditListener effectEditListener) {
        this.editListener = effectEditListener;
    }

    private void updateChooseViewLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.dpToPx(38f));
        // The track starts half a screen in, and its width is the full thumbnail row. Example: 10
        // thumbnails of 60px give 600 with no superfluous width, or 9*60+25=565 when the last one
        // is 25px.
        lp.leftMargin = ScreenUtils.getScreenWidth() / 2;

        lp.width = frameInfo.getSuperfluousWith() == 0 ? frameInfo.getThumbnailsCount() * frameInfo.getFrameWidth() :
            (frameInfo.getThumbnailsCount() - 1) * frameInfo.getFrameWidth() + frameInfo.getSuperfluousWith();

        filterChooseView.setLayoutParams(lp);
        timeChooseView.setLayoutParams(lp);
        filterChooseView.setVisibility(View.VISIBLE);
    }

    public void setFilterEffects(List<EffectEditInfo> effectList) {
        filterChooseView.setCurEffectInfos(effectList);
    }

    /**
     * Maps the effect type to a pixel window: types 0 and 1 span the whole video. Types 2 and 3
     * start at a percentage of the duration. Example for type 3: duration 15000, slowPoint 40,
     * start 6000, length max(1000,1000)*2.5=2500, so end is 8500 units before scaling. Other types
     * keep the builder's defaults.
     */
    public void applyTimeEffect(Effect effect) {
        TimeEffectEditChooseView.TimeEffectInfo effectInfo = TimeEffectEditChooseView.TimeEffectInfo.builder().build();
        switch (effect.getType()) {
            case 0:
                effectInfo.setTimeEffectType(TimeEffectEditChooseView.TimeEffectType.Original);
                effectInfo.setStart(0);
                effectInfo.setEnd((int) (frameInfo.getVideoDur() * PIXELS_PER_UNIT));
                break;
            case 1:
                effectInfo.setTimeEffectType(TimeEffectEditChooseView.TimeEffectType.BackInTime);
                effectInfo.setStart(0);
                effectInfo.setEnd((int) (frameInfo.getVideoDur() * PIXELS_PER_UNIT));
                break;
            case 2:
                float start = effect.getRepeatPoint() / 100f * frameInfo.getVideoDur();
                effectInfo.setTimeEffectType(TimeEffectEditChooseView.TimeEffectType.Repeat);
                effectInfo.setStart((int) (start * PIXELS_PER_UNIT));
                effectInfo.setEnd((int) ((start + 1350.0F) * PIXELS_PER_UNIT));
                break;
            case 3:
                float startF = effect.getSlowPoint() / 100f * frameInfo.getVideoDur();
                effectInfo.setTimeEffectType(TimeEffectEditChooseView.TimeEffectType.SlowMotion);
                effectInfo.setStart((int) (startF * PIXELS_PER_UNIT));
                effectInfo.setEnd((int) ((startF + Math.max(frameInfo.getVideoDur() / 15L, 1000L)
                    * 2.5) * PIXELS_PER_UNIT));
                break;
        }
        curTimeEffectInfo = effectInfo;
        timeChooseView.setEffectInfo(curTimeEffectInfo);
    }

    @Override
    public void scrollToTime(long time, boolean autoScroll) {
        super.scrollToTime(time, autoScroll);
        // While recording, the segment's end follows the play head. If time moved before the
        // start, the start is pulled back too, so that start never exceeds end.
        if (effectType == 1 && editing) {
            if (curEditInfo.getStart() > (int) (time * PIXELS_PER_UNIT)) {
                curEditInfo.setStart((int) (time * PIXELS_PER_UNIT));
            }
            curEditInfo.setEnd((int) (time * PIXELS_PER_UNIT));
            filterChooseView.addEffectInfo(curEditInfo);
            if (!CollectionUtils.isEmpty(pendingCallbacks)) {
                // Callbacks are removed as they run, so each fires only once.
                Iterator<PendingCallback> iter = pendingCallbacks.iterator();
                while (iter.hasNext()) {
                    PendingCallback callback = iter.next();
                    callback.execute();
                    iter.remove();
                }
            }
        }
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
        // Mode 1 pauses playback and shows the filter track; mode 2 only swaps the visible track
        // and leaves playback as it was; other values are stored with no view change.
        switch (effectType) {
            case 1:
                showPlayIcon();
                if (listener != null) {
                    listener.onPlayToggled(false);
                }
                filterChooseView.setVisibility(VISIBLE);
                timeChooseView.setVisibility(GONE);
                break;
            case 2:
                filterChooseView.setVisibility(GONE);
                timeChooseView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void syncTimeFromScroll() {
        if (!playing && autoScroll) {
            int goney = RecyclerViewUtil.getFirstVisibleOffset(frameRecyclerView);
            chooseViewParent.scrollTo(goney, 0);
            currentTime = (long) (chooseViewParent.getScrollX() / PIXELS_PER_UNIT);
            if (listener != null) {
                // Reports the same value just stored in currentTime.
                listener.onTimeSeek((long) (chooseViewParent.getScrollX() / PIXELS_PER_UNIT), true);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (view, event) -> {
        showPlayIcon();
        if (listener != null) {
            listener.onPlayToggled(false);
        }
        return false;
    };

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Attached once the adapter exists, that is, after bind.
        frameRecyclerView.setOnTouchListener(touchListener);
    }

    @Override
    protected int getResId() {
        return R.layout.layout_effect_edit;
    }

    public TimeEffectEditChooseView.TimeEffectInfo getCurTimeEffectInfo() {
        return curTimeEffectInfo;
    }

    public List<EffectEditInfo> getCurFilterEffectIfs() {
        // null only when the filter track view was not found in the layout.
        return filterChooseView == null ? null : filterChooseView.getCurEffectInfos();
    }

    public void startEffectEdit(long effectTime, int effectId) {
        if (effectType == 1) {
            // A new segment is made only for a different timestamp; the same timestamp keeps
            // extending the existing one, even within finishEffectEdit's delay.
            if (curEditInfo == null || curEditInfo.getTimeStamp() != effectTime) {
                curEditInfo = new EffectEditInfo();
                curEditInfo.setTimeStamp(effectTime);
                curEditInfo.setStart((int) (currentTime * PIXELS_PER_UNIT));
                curEditInfo.setEffectType(effectId);
            }

            editing = true;
            if (listener != null) {
                listener.onPlayClicked();
            }
            showPauseIcon();
        }
    }

    /**
     * Pauses at once but clears the segment only after a delay of 200, so scrollToTime calls
     * arriving in between still stretch its end.
     */
    public void finishEffectEdit() {
        if (effectType == 1) {
            if (listener != null) {
                listener.onPlayToggled(false);
            }
            showPlayIcon();
            AppContext.postToMainDelayed(() -> {
                curEditInfo = null;
                editing = false;
            }, 200l);
        }
    }

    public void resetEdit() {
        showPlayIcon();
        if (effectType == 1) {
            curEditInfo = null;
            editing = false;
        }
        // false keeps the scroll back to 0 from being reported as a user seek. In mode 1 editing
        // is already off, so no segment is stretched.
        scrollToTime(0, false);
    }

    public void confirmEdit() {
        if (effectType == 1) {
            curEditInfo = null;
            editing = false;
            if (listener != null) {
                listener.onPlayToggled(false);
            }
            showPlayIcon();
            if (editListener != null) {
                // The pixel position returned by undo() is converted back to time. Example: 144px
                // at 0.144 px/unit reports 1000.
                editListener.onEffectTimeChanged((long) (filterChooseView.undo() / PIXELS_PER_UNIT));
            }

        }
    }

    public void addPendingCallback(PendingCallback callback) {
        pendingCallbacks.add(callback);
    }

    public void setCurTimeEffectInfo(TimeEffectEditChooseView.TimeEffectInfo effectInfo) {
        // Ignored unless the time track is active. Repeat and SlowMotion windows start at the
        // current play time; Original and BackInTime cover the whole video.
        if (effectType == 2) {
            switch (effectInfo.getTimeEffectType()) {
                case Original:
                case BackInTime:
                    effectInfo.setStart(0);
                    effectInfo.setEnd((int) (frameInfo.getVideoDur() * PIXELS_PER_UNIT));
                    break;
                case Repeat:
                    effectInfo.setStart((int) (currentTime * PIXELS_PER_UNIT));
                    effectInfo.setEnd((int) ((currentTime + 1350L)
                        * PIXELS_PER_UNIT));
                    break;
                case SlowMotion:
                    effectInfo.setStart((int) (currentTime * PIXELS_PER_UNIT));
                    effectInfo.setEnd((int) ((currentTime + Math.max(frameInfo.getVideoDur() / 15L, 1000L) * 2.5) * PIXELS_PER_UNIT));
                    break;
            }
            curTimeEffectInfo = effectInfo;
            // BackInTime does not call onPlayClicked.
            if (curTimeEffectInfo.getTimeEffectType() != TimeEffectEditChooseView.TimeEffectType.BackInTime &&
                listener != null) {
                listener.onPlayClicked();
            }
            timeChooseView.setEffectInfo(curTimeEffectInfo);
            // The pause icon is shown even for BackInTime, where playback is not started here.
            showPauseIcon();
        }
    }

    @Override
    public void onDragStart() {
        // Pauses playback while the time window is being dragged.
        if (effectType == 2 &&
            listener != null) {
            listener.onPlayToggled(false);
        }
    }

    @Override
    public void onDragEnd(int start) {
        if (effectType == 2) {
            switch (curTimeEffectInfo.getTimeEffectType()) {
                case Repeat:
                    curTimeEffectInfo.setStart(start);
                    curTimeEffectInfo.setEnd((int) (start + 1350.0F
                        * PIXELS_PER_UNIT));
                    break;
                case SlowMotion:
                    curTimeEffectInfo.setStart(start);
                    curTimeEffectInfo.setEnd((int) (start + Math.max(frameInfo.getVideoDur() / 15L, 1000L) * 2.5 * PIXELS_PER_UNIT));
                    break;
            }

            if (timeTypeListener != null) {
                timeTypeListener.onTimeEffectTypeChanged(curTimeEffectInfo.getTimeEffectType());
            }
            if (editListener != null) {
                editListener.onEffectTimeChanged((long) (start / PIXELS_PER_UNIT));
            }
            // After a drag the indicator returns to the centre, undoing the margin set in
            // onDragMove.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameIndicator.getLayoutParams();
            params.gravity = Gravity.CENTER;
            // 重置边距
            params.leftMargin = 0;
            frameIndicator.setLayoutParams(params);
        }
    }

    @Override
    public void onDragMove(int start) {
        if (effectType == 2) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameIndicator.getLayoutParams();
            params.gravity = Gravity.NO_GRAVITY;
            // Keeps the indicator over the dragged window's start, measured from the strip's
            // scroll and the half-screen track offset, never less than 56dp. Example: start 500,
            // offset 200, screen 1080 gives 840.
            params.leftMargin = Math.max(start - RecyclerViewUtil.getFirstVisibleOffset(frameRecyclerView) +
                ScreenUtils.getScreenWidth() / 2, ScreenUtils.dpToPx(56f));
            frameIndicator.setLayoutParams(params);
        }
    }

    public void setTimeEffectListener(TimeEffectTypeListener listener) {
        this.timeTypeListener = listener;
    }

    public interface EffectEditListener {
        void onEffectTimeChanged(long time);
    }

    public interface PendingCallback {
        void execute();
    }

    public interface TimeEffectTypeListener {
        void onTimeEffectTypeChanged(TimeEffectEditChooseView.TimeEffectType type);
    }

}
