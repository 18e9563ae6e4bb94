/*
 * Shows a horizontal strip of video thumbnails under a play/pause control and keeps the strip's
 * scroll position in step with a playback time through the fixed ratio PIXELS_PER_UNIT. bind must
 * run before any scrolling, because setupAdapter sizes the strip and loads thumbnails from the
 * bound FrameEditInfo. Playback drives the strip through scrollToTime. A user scroll while paused
 * is turned back into a time and reported through onTimeSeek. Subclasses supply their own layout
 * through getResId and extend initViews.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.nier.component.ThumbLoader;
import com.ali.android.record.ui.adapter.VideoEditAdapter;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.ScreenUtils;

public class BaseFrameEditView extends FrameLayout {
    /**
     * Pixels per time unit, with one screen width spanning 7500 units. Example: on a 1080px screen
     * this is 0.144, so 1000 units scroll 144px.
     */
    public static final float PIXELS_PER_UNIT = ScreenUtils.getScreenWidth() / 7500f; // 7.5s
    protected RecyclerView frameRecyclerView;
    protected ImageView playView;
    protected ImageView frameIndicator;
    protected FrameLayout playLayout;
    protected FrameLayout chooseViewParent;
    protected VideoEditAdapter frameAdapter;

    protected FrameEditInfo frameInfo;
    protected FrameEditListener listener;
    /**
     * Starts true and is changed only by showPlayIcon (false) and showPauseIcon (true);
     * scroll-to-seek reporting runs only while it is false.
     */
    protected boolean playing = true;
    /**
     * Accumulates sub-pixel scroll between scrollToTime calls so that small time steps are not
     * lost to int truncation.
     */
    protected float scrollOffset;
    protected long currentTime;
    protected boolean autoScroll = true;

    public BaseFrameEditView(Context context) {
        this(context, null);
    }

    public BaseFrameEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews and getResId are called from here, so subclass overrides run before the subclass's
     * own field initializers have executed.
     */
    public BaseFrameEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, getResId(), this);
        initViews();
    }

    protected void initViews() {
        frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        playView = (ImageView) findViewById(R.id.playView);
        playLayout = (FrameLayout) findViewById(R.id.playLayout);
        chooseViewParent = (FrameLayout) findViewById(R.id.chooseViewParent);
        frameIndicator = (ImageView) findViewById(R.id.frameIndicator);
        frameRecyclerView.setLayoutManager(
            new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The item animator is removed so that thumbnails arriving one by one through setItem
        // rebind without animation.
        frameRecyclerView.setHasFixedSize(true);
        frameRecyclerView.setItemAnimator(null);
        setupPlayClick();
    }


    /**
     * Needs frameInfo, so it is only reached through bind. Thumbnails load asynchronously and are
     * placed into the adapter by index as each one arrives.
     */
    protected void setupAdapter() {
        frameAdapter = new VideoEditAdapter(
            getContext(),
            frameInfo.getThumbnailsCount(),
            frameInfo.getFrameWidth(),
                frameInfo.getSuperfluousWith());
        frameRecyclerView.setAdapter(frameAdapter);
        FrameSpacingDecoration frameSpacingDecoration = new FrameSpacingDecoration(frameInfo.getThumbnailsCount());
        frameRecyclerView.addItemDecoration(frameSpacingDecoration);
        frameRecyclerView.addOnScrollListener(scrollListener);
        ThumbLoader.ThumbCallback thumbCallback = (index, bitmap) -> {
            if (frameAdapter != null) {
                frameAdapter.setItem(index, bitmap);
            }
        };
        ThumbLoader.Param param = ThumbLoader.Param.builder()
            .videoPath(frameInfo.getVideoPath())
            .width(frameInfo.getFrameWidth())
            .height(frameInfo.getFrameHeight())
            .count(frameInfo.getThumbnailsCount())
            .build();
        ThumbLoader.loadThumbs(param, thumbCallback);
    }

    protected void setupPlayClick() {
        playLayout.setOnClickListener((v) -> {
            // While playing, a tap calls onPlayToggled(true) and shows the play icon, which sets
            // playing to false. Otherwise it calls onPlayClicked and shows the pause icon.
            if (playing) {
                if (listener != null) {
                    listener.onPlayToggled(true);
                }
                showPlayIcon();
            } else {
                if (listener != null) {
                    listener.onPlayClicked();
                }
                showPauseIcon();
            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Fires for both user drags and scrollBy calls from scrollToTime; syncTimeFromScroll's
            // flags decide which of them count as seeks.
            syncTimeFromScroll();
        }
    };

    public void bind(FrameEditInfo frameInfo, FrameEditListener bindListener) {
        // frameInfo is resized with the view's pixel ratio before the adapter reads its thumbnail
        // count and widths.
        frameInfo.resize(38, PIXELS_PER_UNIT);
        this.frameInfo = frameInfo;
        this.listener = bindListener;
        setupAdapter();
    }

    public void showPlayIcon() {
        playing = false;
        playView.setImageResource(R.drawable.frame_edit_play);
    }

    public void showPauseIcon() {
        playing = true;
        playView.setImageResource(R.drawable.frame_edit_pause);
    }

    public void scrollToTime(long time, boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Example at 0.144 px/unit: moving from 0 to 5 gives 0.72, so the early return skips
        // scrolling. Moving on to 10 gives 1.44, which scrolls 1px and keeps 0.44.
        scrollOffset += (time - currentTime) * PIXELS_PER_UNIT;
        // Only a non-negative fraction returns early; a small negative offset still reaches
        // scrollBy((int) x), which scrolls 0, and the negative remainder is kept.
        if (scrollOffset < 1 && scrollOffset >= 0) {
            currentTime = time;
            this.autoScroll = true;
            return;
        }
        // The thumbnails and the choose overlay are scrolled by the same whole pixels so that the
        // two layers stay aligned.
        frameRecyclerView.scrollBy((int) scrollOffset, 0);
        chooseViewParent.scrollBy((int) scrollOffset, 0);
        scrollOffset %= 1;
        currentTime = time;
        // autoScroll holds the caller's value only for the scroll above, so passing false keeps
        // that programmatic scroll from being reported as a seek.
        this.autoScroll = true;
    }

    protected int getResId() {
        return R.layout.layout_base_frame_edit;
    }


    /**
     * Aligns the overlay to the strip's first-visible offset and derives time from it. Example:
     * scrollX 144 at 0.144 px/unit gives time 1000.
     */
    protected void syncTimeFromScroll() {
        if (!playing && autoScroll) {
            int goney = RecyclerViewUtil.getFirstVisibleOffset(frameRecyclerView);
            chooseViewParent.scrollTo(goney, 0);
            currentTime = (long) (chooseViewParent.getScrollX() / PIXELS_PER_UNIT);
            if (listener != null) {
                listener.onTimeSeek(currentTime, true);
            }
        }
    }

    public interface FrameEditListener {
        void onPlayClicked();

        void onPlayToggled(boolean play);

        void onTimeSeek(long timestamp, boolean isDrag);
    }
}
