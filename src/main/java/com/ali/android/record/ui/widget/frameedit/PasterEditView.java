/*
 * Frame editor for stickers, built on BaseFrameEditView. It adds a choose view showing the placed
 * sticker intervals and a seek-bar layout, driven by SeekBarController, for the interval being
 * edited. setFrameEditInfo binds the frame info and sizes both views to the strip width. After
 * that, addInterval sets up the controller for a range. selectInterval finishes the selection into
 * the choose view, and removeInterval deletes one. Touching the frame list pauses playback, and
 * single taps become times reported to PasterEditListener.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.ui.widget.frameedit.controller.SeekBarController;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.ScreenUtils;

public class PasterEditView extends BaseFrameEditView {
    private PasterEditChooseView chooseView;
    private FrameLayout seekBarLayout;
    private PasterEditListener pasterListener;
    private GestureDetector gestureDetector;
    private SeekBarController pasterController;
    /**
     * Controller callback that writes each reported time into the inherited currentTime.
     */
    private SeekBarController.SeekTimeListener startSetter = time->currentTime = time;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch event, moves included, shows the play icon and reports playback off.
            // Returning false leaves scrolling to the RecyclerView.
            gestureDetector.onTouchEvent(event);
            showPlayIcon();
            if (listener != null) {
                listener.onPlayToggled(false);
            }
            return false;
        }
    };

    public PasterEditView(Context context) {
        this(context, null);
    }

    public PasterEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasterEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout from getResId must contain chooseView and seekBarLayout, or the casts and the
        // controller setup fail.
        gestureDetector = new GestureDetector(getContext(), new PasterTapListener());
        chooseView = (PasterEditChooseView) findViewById(R.id.chooseView);
        seekBarLayout = (FrameLayout) findViewById(R.id.seekBarLayout);
        pasterController = new SeekBarController(getContext(), seekBarLayout);
    }

    public void setFrameEditInfo(FrameEditInfo frameEditInfo, FrameEditListener listener) {
        // bind must run first, because updateLayout reads frameInfo.
        bind(frameEditInfo, listener);
        updateLayout();
    }

    public void setPasterEditListener(PasterEditListener pasterListener) {
        this.pasterListener = pasterListener;
    }

    private void updateLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) chooseView.getLayoutParams();
        // Starts the choose view after the same half-screen-width gap that FrameSpacingDecoration
        // puts before the first frame.
        layoutParams.leftMargin = ScreenUtils.getScreenWidth() / 2;
        // Width equals the strip length: whole frames, with the partial frame counted by its real
        // width. E.g. 23 thumbnails of 45 px with remainder 10 give 22*45 + 10 = 1000.
        layoutParams.width = frameInfo.getSuperfluousWith() == 0 ? frameInfo.getThumbnailsCount() * frameInfo.getFrameWidth() : (frameInfo.getThumbnailsCount() - 1) * frameInfo.getFrameWidth() + frameInfo.getSuperfluousWith();
        chooseView.setLayoutParams(layoutParams);
        chooseView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams seekLayoutParams = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
        // The seek-bar area starts 11 dp left of the strip and is 22 dp wider, extending 11 dp
        // past each end.
        seekLayoutParams.leftMargin = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(11.0F);
        seekLayoutParams.width = frameInfo.getSuperfluousWith() == 0?frameInfo.getThumbnailsCount() * frameInfo.getFrameWidth() + 2 * ScreenUtils.dpToPx(11.0F):(frameInfo.getThumbnailsCount() - 1) * frameInfo.getFrameWidth() + frameInfo.getSuperfluousWith() + 2 * ScreenUtils.dpToPx(11.0F);
        seekBarLayout.setLayoutParams(seekLayoutParams);
        seekBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Set after the base adapter setup so the touch listener is attached to the configured
        // frame list.
        frameRecyclerView.setOnTouchListener(touchListener);
    }

    @Override
    protected int getResId() {
        return R.layout.layout_paster_edit;
    }

    /**
     * Does nothing to the seek bar until setFrameEditInfo has supplied frameInfo.
     */
    public void addInterval(long start, long end, final boolean showPauseIcon) {
        if (showPauseIcon) {
            showPlayIcon();
        }
        // The seek bar is only set up once setFrameEditInfo has supplied frameInfo; the play icon
        // is still shown before that.
        if (frameInfo != null) {
            pasterController.setup(frameInfo, SeekBarController.SeekBarControllerData.builder()
                    .start(start)
                    .end(end)
                    .recyclerView(frameRecyclerView)
                    .chooseViewParent(chooseViewParent)
                    .framePlayListener(listener)
                    .pasterEditListener(pasterListener)
                    .frameIndicator(frameIndicator)
                    .callBack(startSetter)
                    .build());
        }
    }

    public long[] selectInterval(long timeStamp) {
        // Hands chooseView to the controller, which finishes the current selection for this
        // timestamp and returns its range.
        return pasterController.finishSelection(timeStamp, chooseView);
    }

    public long[] getCurInterval() {
        return pasterController.getRange();
    }

    public void removeInterval(long timeStamp) {
        chooseView.removePaster(timeStamp);
        pasterController.removeSeekBar();
    }

    class PasterTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored until a paster listener is set.
            if(pasterListener != null) {
                // Convert the tap position on the scrolled frame list to a time
                long time = (long)((RecyclerViewUtil.getFirstVisibleOffset(frameRecyclerView) + e.getX() - ScreenUtils.getScreenWidth() / 2) / PIXELS_PER_UNIT);
                // For example, scroll offset 500 px, tap x 300 and screen width 1080 give 500 +
                // 300 - 540 = 260 px past the strip start before dividing by PIXELS_PER_UNIT; taps
                // left of the strip start give negative times.
                pasterListener.onTimeTapped(time);
            }
            return false;
        }
    }

    /**
     * onTimeTapped is called from single taps here; the listener is also passed to
     * SeekBarController through addInterval.
     */
    public interface PasterEditListener {
        void onTimeTapped(long time);

        void onIntervalChanged(long start, long end);
    }
}
