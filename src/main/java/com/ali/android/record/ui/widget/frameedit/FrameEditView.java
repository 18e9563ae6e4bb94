/*
 * Hosts a horizontal thumbnail strip of a video, an overlay of confirmed cut spans, a temporary
 * range seek bar for picking a new cut and a play/pause toggle. Time and position convert through
 * pixelScale, with time 0 at the screen centre; playback advances the strip through syncScroll,
 * while user scrolls and taps turn strip offsets back into times for the listener. bind sets up
 * info, layout and adapter and must run before showSeekBar; a cut is opened with showSeekBar and
 * closed with confirmCut or removeCut.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.nier.component.ThumbLoader;
import com.ali.android.record.ui.adapter.VideoEditAdapter;
import com.ali.android.record.ui.widget.RangeSeekBar;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.RecyclerViewUtil;


public class FrameEditView extends FrameLayout {

    /**
     * Pixels per millisecond such that 7500 ms of video spans the screen width; on a 1080 px
     * screen it is 0.144, so 1000 ms is 144 px.
     */
    private static final float pixelScale = (float) ScreenUtils.getScreenWidth() / 7500.0F;
    private RecyclerView recyclerView;
    private VideoEditAdapter adapter;
    private ImageView playView;
    private FrameLayout playLayout;

    /**
     * True while the pause icon shows; user scroll syncing only runs when this is false.
     */
    private boolean playing = true;
    /**
     * Lets syncScroll keep its own strip scrolls from being reported back as user seeks.
     */
    private boolean scrollSyncEnabled = true;
    /**
     * Last time in ms the strip was positioned for; syncScroll scrolls by the difference from it.
     */
    private long currentTime;
    /**
     * Sub-pixel scroll carried between syncScroll calls so slow playback still moves the strip.
     */
    private float scrollRemainder;
    private FrameEditInfo info;
    private FrameEditListener listener;

    private FrameEditChooseView chooseView;
    private FrameLayout seekBarLayout;
    private RangeSeekBar seekBar;
    private FrameLayout chooseViewParent;
    private GestureDetector gestureDetector;
    private TapListener tapListener;
    private ImageView frameIndicator;

    public FrameEditView(Context context) {
        this(context, null);
    }

    public FrameEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_frame_edit, this);

        initViews();
    }

    private void initViews() {
        tapListener = new TapListener();
        gestureDetector = new GestureDetector(getContext(), tapListener);
        recyclerView = findViewById(R.id.recyclerView);
        playView = findViewById(R.id.playView);
        playLayout = findViewById(R.id.playLayout);
        chooseView = findViewById(R.id.chooseView);
        chooseViewParent = findViewById(R.id.chooseViewParent);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        frameIndicator = findViewById(R.id.frameIndicator);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        setupPlayClick();
    }

    private void setupPlayClick() {
        playLayout.setOnClickListener(view -> {
            // While playing, a tap reports onPlayingChanged(true) and switches to the paused look;
            // while paused it asks the listener to resume and shows the pause icon.
            if (playing) {
                if (listener != null) {
                    listener.onPlayingChanged(true);
                }
                showPlayIcon();
            } else {
                if (listener != null) {
                    listener.onResumeRequested();
                }
                showPauseIcon();
            }
        });
    }

    public void showPlayIcon() {
        playing = false;
        playView.setImageResource(R.drawable.frame_edit_play);
    }

    public void showPauseIcon() {
        playing = true;
        playView.setImageResource(R.drawable.frame_edit_pause);
    }

    public void bind(FrameEditInfo info, FrameEditListener listener) {
        // resize runs with 38 and pixelScale before layoutViews and setupAdapter read the frame
        // count and sizes; 38 is also what showSeekBar passes to RangeSeekBar.
        info.resize(38, pixelScale);
        this.info = info;
        this.listener = listener;
        layoutViews();
        setupAdapter();
    }

    private RangeSeekBar.OnRangeSeekBarChangeListener seekListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar rangeSeekBar, long minCutTime, long maxCutTime, int touchMode, RangeSeekBar.Thumb type) {
            // ACTION_UP scrolls the strip to the moved thumb's time and reports the seek and the
            // range. ACTION_MOVE only moves the indicator to follow the thumb.
            switch (touchMode) {
                case MotionEvent.ACTION_UP: {
                    if (RangeSeekBar.Thumb.MIN.equals(type)) {
                        currentTime = minCutTime;
                        // Scrolls by the gap between the thumb's pixel position and the offset
                        // from getFirstVisibleOffset, so the strip offset becomes minCutTime times
                        // pixelScale, then copies that offset to the span overlay.
                        recyclerView.scrollBy((int) (minCutTime * pixelScale) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);
                        chooseViewParent.scrollTo(RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);

                        if (listener != null) {
                            listener.onScrollSeek(minCutTime, false);
                        }
                    } else {
                        currentTime = maxCutTime;
                        recyclerView.scrollBy((int) (maxCutTime * pixelScale) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);
                        chooseViewParent.scrollTo(RecyclerViewUtil.getFirstVisibleOffset(recyclerView), 0);

                        if (listener != null) {
                            listener.onScrollSeek(maxCutTime, false);
                        }
                    }

                    // Reported after the seek for either thumb, with both ends of the window.
                    if (listener != null) {
                        listener.onRangeChanged(minCutTime, maxCutTime);
                    }

                    // Release recentres the indicator, undoing the margin the moves gave it.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameIndicator.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.leftMargin = 0;
                    frameIndicator.setLayoutParams(params);

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameIndicator.getLayoutParams();
                    params.gravity = Gravity.NO_GRAVITY;

                    if (RangeSeekBar.Thumb.MIN.equals(type)) {
                        // Puts the indicator at the thumb's on-screen x: its strip pixel minus the
                        // scroll offset plus half the screen, never less than 56dp. With scale
                        // 0.144, 2000 ms, offset 200 and a 1080 px screen, that is 288 - 200 + 540
                        // = 628.
                        params.leftMargin = Math.max((int)(minCutTime * pixelScale) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView) + ScreenUtils.getScreenWidth() / 2, ScreenUtils.dpToPx(56.0F));
                        frameIndicator.setLayoutParams(params);
                    } else {
                        params.leftMargin = Math.max((int)(maxCutTime * pixelScale) - RecyclerViewUtil.getFirstVisibleOffset(recyclerView) + ScreenUtils.getScreenWidth() / 2, ScreenUtils.dpToPx(56.0F));
                        frameIndicator.setLayoutParams(params);
                    }

                    // 切换 time indicator

                    break;
                }
            }
        }
    };

    public void showSeekBar(long windowStart, long windowEnd, boolean shouldPause) {
        if (shouldPause) {
            showPlayIcon();
        }

        if (info != null) {
            // Any open seek bar is dropped and a new one built, so only one cut is edited at a
            // time; its width is the layout width less the 11dp margins added in layoutViews,
            // which needs seekBarLayout laid out first.
            seekBarLayout.removeView(seekBar);
            seekBar = new RangeSeekBar(getContext(), info.getVideoDur(), 38, seekBarLayout.getWidth() - ScreenUtils.dpToPx(11.0F) * 2, RangeSeekBar.Mode.FRAME);
            seekBar.setMaxCutTime(info.getVideoDur());
            // 如果小于 1s
            if (info.getVideoDur() < 1000) {
                // Videos under a second take the whole duration as the window, ignoring
                // windowStart and windowEnd.
                seekBar.setStartTime(0);
                seekBar.setEndTime(info.getVideoDur());
            } else {
                // A windowEnd of 0 means run to the end. If under 1000 ms remain after windowStart,
                // the window snaps to the last second; for example, duration 5000 and windowStart
                // 4500 give 4000..5000.
                if ((info.getVideoDur() - windowStart) < 1000) {
                    seekBar.setStartTime(info.getVideoDur() - 1000);
                    seekBar.setEndTime(info.getVideoDur());
                } else {
                    seekBar.setStartTime(windowStart);

                    if (windowEnd == 0) {
                        seekBar.setEndTime(info.getVideoDur());
                    } else {
                        seekBar.setEndTime(windowEnd);
                    }
                }
            }
            // Passes 1000 ms as the minimum cut time for every window.
            seekBar.setMinCutTime(1000);

            seekBar.setOnRangeSeekBarChangeListener(seekListener);

            seekBarLayout.addView(seekBar);
        }
    }

    /**
     * Stores the seek bar window as a span under stamp, replacing an earlier span with that stamp,
     * closes the bar and returns start and end in ms; with no open bar it returns {0, 0} and
     * changes nothing. Span pixels use the strip's scale, so 2000 ms becomes x 288 at 0.144.
     */
    public long[] confirmCut(long stamp) {
        long[] tuple = new long[2];

        if (seekBar != null) {
            FrameEditChooseView.FrameEditChooseInfo chooseInfo = FrameEditChooseView.FrameEditChooseInfo.builder()
                    .timeStamp(stamp)
                    .start((int) (seekBar.getStartTime() * pixelScale))
                    .end((int) (seekBar.getEndTime() * pixelScale))
                    .build();
            chooseView.addOrUpdate(chooseInfo);

            seekBarLayout.removeView(seekBar);

            tuple[0] = seekBar.getStartTime();
            tuple[1] = seekBar.getEndTime();

            seekBar = null;
        }

        return tuple;
    }

    /**
     * Reads the open window without closing it; {0, 0} when none is open.
     */
    public long[] getCurInterval() {
        long[] tuple = new long[2];

        if (seekBar != null) {
            tuple[0] = seekBar.getStartTime();
            tuple[1] = seekBar.getEndTime();
        }

        return tuple;
    }

    public void syncScroll(long time, boolean shouldSyncScroll) {
        scrollSyncEnabled = shouldSyncScroll;
        // The int cast truncates and % keeps the sign: with scale 0.144 and a 33 ms step the
        // remainder 4.752 scrolls 4 and keeps 0.752, and the next step reaches 5.504 and scrolls
        // 5. A backward step leaving -0.5 scrolls 0 and keeps -0.5.
        scrollRemainder += (time - currentTime) * pixelScale;
        // A forward move under a pixel only advances currentTime; the fraction stays in
        // scrollRemainder.
        if (scrollRemainder < 1 && scrollRemainder >= 0) {
            currentTime = time;
            scrollSyncEnabled = true;
        } else {
            // With shouldSyncScroll false, scrollSyncEnabled stays false during these scrolls, so
            // if the scroll listener runs for them it does not report a seek; it is set back to
            // true afterwards.
            recyclerView.scrollBy((int) (scrollRemainder), 0);
            chooseViewParent.scrollBy((int) (scrollRemainder), 0);
            scrollRemainder = scrollRemainder % 1;
            currentTime = time;
            scrollSyncEnabled = true;
        }
    }

    /**
     * onTapSeek and onScrollSeek carry times in ms; fromEditTime is true for user strip scrolls
     * and false for seeks set from a released thumb.
     */
    public interface FrameEditListener {
        void onTapSeek(long time);

        void onRangeChanged(long start, long end);

        void onScrollSeek(long time, boolean fromEditTime);

        void onPlayingChanged(boolean playing);

        void onResumeRequested();
    }

    private void layoutViews() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) chooseView.getLayoutParams();
        // A half-screen left margin puts time 0 at the screen centre when the overlay is
        // unscrolled.
        layoutParams.leftMargin = ScreenUtils.getScreenWidth() / 2;
        // Overlay width matches the strip: every thumbnail at full frame width, or, when
        // getSuperfluousWith is nonzero, all but one at full width plus that value; 10 frames of
        // 100 px with 40 left over give 940.
        layoutParams.width = info.getSuperfluousWith() == 0 ? info.getThumbnailsCount() * info.getFrameWidth() : (info.getThumbnailsCount() - 1) * info.getFrameWidth() + info.getSuperfluousWith();
        chooseView.setLayoutParams(layoutParams);
        chooseView.setVisibility(VISIBLE);

        FrameLayout.LayoutParams seekBarParams = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
        seekBarParams.leftMargin = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(11.0F);
        // The seek bar layout extends 11dp past the overlay on each side, matching the 22dp taken
        // off the seek bar width in showSeekBar.
        seekBarParams.width = info.getSuperfluousWith() == 0 ? info.getThumbnailsCount() * info.getFrameWidth() + ScreenUtils.dpToPx(11.0F) * 2 : (info.getThumbnailsCount() - 1) * info.getFrameWidth() + info.getSuperfluousWith() + ScreenUtils.dpToPx(11.0F) * 2;
        seekBarLayout.setLayoutParams(seekBarParams);
        seekBarLayout.setVisibility(View.VISIBLE);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only while paused and not inside a syncScroll does a strip scroll move the overlay
            // and become a seek, with the time read back from the overlay's scroll x.
            if (!playing && scrollSyncEnabled) {
                chooseViewParent.scrollTo(RecyclerViewUtil.getFirstVisibleOffset(FrameEditView.this.recyclerView), 0);
                // Inverse of the scale: scroll x 288 at 0.144 gives 2000 ms.
                currentTime = (long) (chooseViewParent.getScrollX() / pixelScale);

                if (listener != null) {
                    listener.onScrollSeek(currentTime, true);
                }
            }
        }
    };

    private void setupAdapter() {
        adapter = new VideoEditAdapter(getContext(), info.getThumbnailsCount(), info.getFrameWidth(), info.getSuperfluousWith());
        recyclerView.setAdapter(adapter);

        FrameSpacingDecoration decoration = new FrameSpacingDecoration(info.getThumbnailsCount());
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(touchListener);
        // Thumbnails arrive through the callback and fill adapter slots by position.
        ThumbLoader.ThumbCallback callback = (position, thumbnail) -> {
            if (adapter != null) {
                adapter.setItem(position, thumbnail);
            }
        };
        ThumbLoader.loadThumbs(ThumbLoader.Param.builder()
                .videoPath(info.getVideoPath())
                .width(info.getFrameWidth())
                .height(info.getFrameHeight())
                .count(info.getThumbnailsCount())
                .build(), callback);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Every touch event on the strip, not only taps, shows the play icon and reports
            // onPlayingChanged(false); returning false lets the RecyclerView still scroll.
            gestureDetector.onTouchEvent(event);
            showPlayIcon();
            if (listener != null) {
                listener.onPlayingChanged(false);
            }
            return false;
        }
    };

    public void removeCut(long stamp) {
        // Clears the span for stamp and also discards any open seek bar without reporting its
        // window.
        chooseView.removeByTime(stamp);

        if (seekBar != null) {
            seekBarLayout.removeView(seekBar);
            seekBar = null;
        }
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener != null) {
                // Tap x within the strip plus the offset, minus half the screen, gives the pixel
                // from time 0; with offset 288, x 540 and a 1080 px screen that is 2000 ms at
                // 0.144. Taps left of time 0 give negative times.
                listener.onTapSeek((long) ((RecyclerViewUtil.getFirstVisibleOffset(recyclerView) + e.getX() - ScreenUtils.getScreenWidth() / 2) / pixelScale));
            }
            return false;
        }
    }
}
