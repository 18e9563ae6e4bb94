/*
 * Lets the user pick a time span by laying a RangeSeekBar over the parent layout. It keeps a
 * scrolling frame list, a chooser overlay and an indicator image in step with the drag. setup must
 * run first: it reads its collaborators from a SeekBarControllerData, replaces any earlier bar and
 * sets the first start and end. While a thumb moves, the indicator follows it. On release, the
 * list scrolls to that time, the listeners are told, and the indicator is centred again.
 * finishSelection turns the span into pixels, gives it to a PasterEditChooseView and detaches the
 * bar.
 */
package com.ali.android.record.ui.widget.frameedit.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.record.ui.widget.RangeSeekBar;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.ui.widget.frameedit.FrameEditInfo;
import com.ali.android.record.ui.widget.frameedit.PasterEditChooseView;
import com.ali.android.record.ui.widget.frameedit.PasterEditView;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.ScreenUtils;

import lombok.Builder;
import lombok.Getter;

public class SeekBarController {
    private Context context;

    private FrameLayout parentLayout;
    private RangeSeekBar seekBar;

    // other data
    private RecyclerView recyclerView;
    private FrameLayout chooseViewParent;
    private BaseFrameEditView.FrameEditListener frameListener;
    private ImageView frameIndicator;
    private PasterEditView.PasterEditListener pasterListener;
    /**
     * Receives the time of the thumb that was released. It may be null, and every call is guarded.
     */
    private SeekTimeListener callBack;


    public SeekBarController(Context context, FrameLayout parentLayout) {
        this.context = context;
        this.parentLayout = parentLayout;
    }


    /**
     * Sets the first range in this order. A video shorter than 1000 gets its whole length. If less
     * than 1000 is left after start, the range is pulled back to the last 1000, so duration 5000
     * with start 4500 gives 4000..5000. Otherwise start is used as given, and end 0 means the end
     * of the video. The 1000 minimum cut time is applied once the range is set.
     */
    public void setup(FrameEditInfo frameEditInfo, SeekBarControllerData seekBarControllerData) {
        // read other data
        recyclerView = seekBarControllerData.getRecyclerView();
        chooseViewParent = seekBarControllerData.getChooseViewParent();
        frameListener = seekBarControllerData.getFramePlayListener();
        frameIndicator = seekBarControllerData.getFrameIndicator();
        pasterListener = seekBarControllerData.getPasterEditListener();
        callBack = seekBarControllerData.getCallBack();

        // Drops the bar from an earlier setup, so repeated calls do not stack bars in the layout.
        parentLayout.removeView(seekBar);
        // The bar is as wide as the parent minus 11dp on each side. Its end is the video duration.
        seekBar = new RangeSeekBar(context
                , frameEditInfo.getVideoDur()
                , 38
                , parentLayout.getWidth() - ScreenUtils.dpToPx(11.0F) * 2
                , RangeSeekBar.Mode.FRAME);
        seekBar.setMaxCutTime(frameEditInfo.getVideoDur());
        if (frameEditInfo.getVideoDur() < 1000) {
            seekBar.setStartTime(0);
            seekBar.setEndTime(frameEditInfo.getVideoDur());
        } else if (frameEditInfo.getVideoDur() - seekBarControllerData.getStart() < 1000) {
            seekBar.setStartTime(frameEditInfo.getVideoDur() - 1000);
            seekBar.setEndTime(frameEditInfo.getVideoDur());
        } else {
            seekBar.setStartTime(seekBarControllerData.getStart());
            if (seekBarControllerData.getEnd() == 0) {
                seekBar.setEndTime(frameEditInfo.getVideoDur());
            } else {
                seekBar.setEndTime(seekBarControllerData.getEnd());
            }
        }
        seekBar.setMinCutTime(1000);
        seekBar.setOnRangeSeekBarChangeListener(seekBarListener);
        parentLayout.addView(seekBar);
    }

    /**
     * Returns {start, end} of the current bar, or {0, 0} once the bar has been removed or was
     * never set up.
     */
    public long[] getRange() {
        long[] range = new long[2];
        if (seekBar != null) {
            range[0] = seekBar.getStartTime();
            range[1] = seekBar.getEndTime();
        }
        return range;
    }

    /**
     * Gives the selected span to the chooser view as pixel offsets (time times PIXELS_PER_UNIT,
     * truncated to int), stamped with start. It then removes the bar. The times are read before
     * seekBar is nulled, and {0, 0} is returned if there was no bar.
     */
    public long[] finishSelection(long start, PasterEditChooseView pasterEditChooseView) {
        long[] timeRange = new long[2];
        if (seekBar != null) {
            PasterEditChooseView.PasterInterval info = PasterEditChooseView.PasterInterval.builder()
                    .timeStamp(start)
                    .start((int) (seekBar.getStartTime() * BaseFrameEditView.PIXELS_PER_UNIT))
                    .end((int) (seekBar.getEndTime() * BaseFrameEditView.PIXELS_PER_UNIT))
                    .build();
            pasterEditChooseView.addPaster(info);
            parentLayout.removeView(seekBar);

            timeRange[0] = seekBar.getStartTime();
            timeRange[1] = seekBar.getEndTime();
            seekBar = null;
        }
        return timeRange;
    }

    public void removeSeekBar() {
        if (seekBar != null) {
            parentLayout.removeView(seekBar);
            seekBar = null;
        }
    }

    /**
     * Uses action to tell a drag from a release. Other touch actions are ignored.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener seekBarListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar rsb, long minValue, long maxValue, int action, RangeSeekBar.Thumb curThumb) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameIndicator.getLayoutParams();
                    // Clears the centring so that the left margin below sets the indicator's
                    // position.
                    layoutParams.gravity = Gravity.NO_GRAVITY;
                    if (RangeSeekBar.Thumb.MIN.equals(curThumb)) {
                        // Margin = thumb pixel position - list scroll offset + half the screen
                        // width, never less than 56dp. So a thumb at exactly the current offset
                        // puts the indicator at mid-screen.
                        layoutParams.leftMargin = Math.max((int) (minValue * BaseFrameEditView.PIXELS_PER_UNIT) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView) + ScreenUtils.getScreenWidth() / 2, ScreenUtils.dpToPx(56.0F));
                        frameIndicator.setLayoutParams(layoutParams);
                    } else {
                        layoutParams.leftMargin = Math.max((int) (maxValue * BaseFrameEditView.PIXELS_PER_UNIT) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView) + ScreenUtils.getScreenWidth() / 2, ScreenUtils.dpToPx(56.0F));
                        frameIndicator.setLayoutParams(layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (RangeSeekBar.Thumb.MIN.equals(curThumb)) {
                        if (callBack != null) {
                            callBack.onSeek(minValue);
                        }
                        // Scrolls the list by the gap between the thumb's pixel position and the
                        // current offset. The chooser overlay then scrolls to the offset, read
                        // after that scroll, so the two stay lined up.
                        recyclerView.scrollBy((int) (minValue * BaseFrameEditView.PIXELS_PER_UNIT) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);
                        chooseViewParent.scrollTo(RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);
                        if (frameListener != null) {
                            frameListener.onTimeSeek(minValue, false);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onSeek(maxValue);
                        }
                        recyclerView.scrollBy((int) (maxValue * BaseFrameEditView.PIXELS_PER_UNIT) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);
                        chooseViewParent.scrollTo(RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);
                        if (frameListener != null) {
                            frameListener.onTimeSeek(maxValue, false);
                        }
                    }
                    // The interval is reported after the seek, whichever thumb was released.
                    if (pasterListener != null) {
                        pasterListener.onIntervalChanged(minValue, maxValue);
                    }
                    // Puts the indicator back to centred with no margin after the drag ends.
                    FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) frameIndicator.getLayoutParams();
                    indicatorParams.gravity = Gravity.CENTER;
                    indicatorParams.leftMargin = 0;
                    frameIndicator.setLayoutParams(indicatorParams);
                    break;
            }
        }
    };

    /**
     * Inputs for setup, made through the Lombok builder. An end of 0 means the end of the video.
     */
    @Getter
    @Builder
    public static class SeekBarControllerData {
        public long start;
        public long end;
        public RecyclerView recyclerView;
        public FrameLayout chooseViewParent;
        public BaseFrameEditView.FrameEditListener framePlayListener;
        public PasterEditView.PasterEditListener pasterEditListener;
        public ImageView frameIndicator;
        public SeekTimeListener callBack;

        /**
         * Hand-written toString on the builder class. Lombok still adds the builder's fields and
         * setters around it.
         */
        public static class SeekBarControllerDataBuilder {
            @Override
            public String toString() {
                return "FrameEditSeekBarController.SeekBarControllerData.SeekBarControllerDataBuilder(start=" + start
                        + ", end=" + end + ", recyclerView=" + recyclerView + ", chooseViewParent=" + chooseViewParent
                        + ", framePlayListener=" + framePlayListener + ", pasterEditListener=" + pasterEditListener
                        + ", frameIndicator=" + frameIndicator + ", callBack=" + callBack + ")";
            }
        }
    }

    public interface SeekTimeListener {
        void onSeek(long time);
    }

}
