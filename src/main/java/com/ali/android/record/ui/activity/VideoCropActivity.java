/*
 * Lets the user choose a time window of a local video, then either crops it into one clip that
 * opens in the editor or splits it into clips that are queued for upload. Once storage permission
 * is granted, the player loads the file. The first valid video size it reports builds the
 * thumbnail strip, the range seek bar and the thumbnail loader. The seek bar's handles give a
 * range relative to the visible window, and the strip's horizontal scroll adds scrollOffsetMs;
 * together they set startMs and endMs. Playback progress moves a position cursor and jumps back to
 * startMs on reaching endMs. Confirming starts VideoClipsUploadHelper, whose listener decides
 * between the editor and the upload queue.
 */
package com.ali.android.record.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.nier.component.ThumbLoader;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.CropLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.ui.adapter.VideoEditAdapter;
import com.ali.android.record.ui.widget.EdgeSpacingDecoration;
import com.ali.android.record.ui.widget.RangeSeekBar;
import com.ali.android.record.utils.VideoClipsUploadHelper;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.UploadBeanBuilder;
import com.garbeto.media.facade.MediaFileInfo;
import com.garbeto.media.facade.frame.FrameExtractor;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.util.ClickUtils;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.StorageUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-screen activity; all state lives in fields shared by the view callbacks, the player
 * listeners and the crop listener, and each of those runs only after the views are bound.
 */
public class VideoCropActivity extends BaseLifeCycleActivity {

    private MagicPlayerView player;
    private View leftCover, rightCover;
    private TextView timeLabel;
    private ImageView positionIndicator;
    private TextView confirmButton;
    private View backButton;
    private ImageView rotateButton;
    private View loadingLayout;
    private MageLoadingView loadingView;
    private RecyclerView thumbRecycler;
    private VideoEditAdapter thumbnailAdapter;
    private LinearLayout seekBarContainer;
    private FrameExtractor timelineRenderer;
    private ThumbLoader.ThumbCallback thumbUpdateListener;
    private ThumbLoader.Param timelineConfig;
    private RangeSeekBar rangeSeekBar;
    /**
     * Static default that onCreate overwrites with RecordConfig.maxDuration plus 2000 ms. A
     * selection or video longer than this counts as two clips, one at or below it as a single
     * clip.
     */
    private static long maxCropDuration = 17000L;
    private String topicTitle;
    private String localPath;
    private String refer;
    /**
     * startMs and endMs are absolute positions in the video in milliseconds, not positions
     * relative to the visible seek bar window; durationMs is the whole video's length.
     */
    private long startMs, endMs, durationMs;
    private int rotationDegrees = 0;
    /**
     * Milliseconds of video per pixel of thumbnail-strip scroll, used to turn the strip's pixel
     * offset into scrollOffsetMs.
     */
    private float timelineScale;
    /**
     * Pixels of the visible strip per millisecond of the initial selection, used to place the
     * playback cursor.
     */
    private float pixelsPerMs;
    /**
     * Milliseconds of video scrolled off the left edge of the strip; seek bar times are added to
     * it to get absolute times.
     */
    private long scrollOffsetMs = 0;

    private EdgeSpacingDecoration thumbnailDecoration;
    /**
     * Counts how often the selection crosses between the one-clip and two-clip categories,
     * reported in the quick-upload crop log.
     */
    private int cutChangeCount = 0;
    private int rotateCount = 0;
    /**
     * While true, onProgress neither jumps back to startMs nor shows the cursor; it is set on
     * handle touch and at the selection end, and cleared when the player stops.
     */
    private boolean playbackReachedEnd;
    /**
     * Shared 500 ms throttle for the seeks back to startMs issued by handle release, scroll idle
     * and end-of-selection.
     */
    private long lastSeekMs;
    private static final String TAG = AppCompatActivity.class.getSimpleName();
    private VideoClipsUploadHelper cropTask;
    /**
     * Guards setupTimeline so that only the first valid size report from the player builds the
     * timeline.
     */
    private boolean sizeResolved = false;
    private int clipCount;

    // ---- Analytics fields ----
    private long preSizeMb, postSizeMb;
    private long preLenSec, postLenSec;
    private long cropElapsedSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because a
        // window feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.constraint_activity_video_crop);
        // With a maximum duration of 15000 ms this gives 17000, the single-clip limit used by
        // startCrop and refreshTimeLabel.
        maxCropDuration = RecordConfig.maxDuration + 2000;
        requestPermissionAndInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Crop start and end analytics are paired with resume and pause, so each visit to the
        // foreground is reported as one session.
        RecordAnalytics.reportLocalCropStart(refer);
        if (player != null) {
            // Returning to the screen puts the player back at the start of the current selection.
            player.seekTo((int) startMs);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordAnalytics.reportLocalCropEnd();
        if (player != null && player.isPlaybackStarted()) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the listener here keeps setupTimeline and syncTimelineMarker from reusing it
        // after destruction.
        thumbUpdateListener = null;
        if (player != null) player.release();
        if (cropTask != null) cropTask.cancel();
        if (thumbRecycler != null) thumbRecycler.removeOnScrollListener(thumbScrollListener);
    }

    /**
     * Views are bound before the permission request, so the callbacks can use them; the player and
     * click handlers are only wired once access is granted.
     */
    private void requestPermissionAndInit() {
        readIntentExtras();
        bindViews();

        PermissionFlow.requestStorage(this, new PermissionDialogCallback() {
            @Override
            public void onGranted() {
                try {
                    setupPlayer();
                    bindClickListeners();
                } catch (Throwable e) {
                    showFileMissingAndExit();
                }
            }

            @Override
            public void onDenied() {
                showFileMissingAndExit();
            }
        });
    }

    private void showFileMissingAndExit() {
        ToastUtils.showToastRes(R.string.lf_ugc_album_file_not_exist);
        finish();
    }

    /**
     * durationMs stays 0 when the extra is absent; bindClickListeners then reads the duration from
     * the file itself.
     */
    private void readIntentExtras() {
        refer = getIntent().getStringExtra("refer");
        topicTitle = getIntent().getStringExtra("topic_title");
        localPath = getIntent().getStringExtra("localPath");
        durationMs = getIntent().getLongExtra("key_duration", 0);
        // finish only schedules closing, so this method still returns and requestPermissionAndInit
        // goes on to bind views and request permission.
        if (!FileUtils.isFileExists(localPath)) {
            showFileMissingAndExit();
        }
    }

    private void bindViews() {
        loadingView = (MageLoadingView) findViewById(R.id.loading_lottie);
        loadingLayout = findViewById(R.id.loading_layout);
        seekBarContainer = (LinearLayout) findViewById(R.id.id_seekBarLayout);
        backButton = findViewById(R.id.id_iv_back);
        confirmButton = (TextView) findViewById(R.id.ugc_album_crop_confirm);
        player = (MagicPlayerView) findViewById(R.id.uVideoView);
        positionIndicator = (ImageView) findViewById(R.id.positionIcon);
        rotateButton = (ImageView) findViewById(R.id.rotate_image);
        timeLabel = (TextView) findViewById(R.id.ugc_crop_time_text);
        leftCover = findViewById(R.id.leftCover_view);
        rightCover = findViewById(R.id.rightCover_view);
        // The confirm button stays unclickable until onVideoSizeChanged gets a valid size and
        // builds the timeline.
        confirmButton.setClickable(false);
    }

    private void bindClickListeners() {
        if (durationMs == 0) {
            durationMs = new MediaFileInfo(localPath).getDuration();
        }

        // An empty listener makes the loading overlay clickable, so it absorbs taps while a crop
        // is running instead of passing them to the controls underneath.
        loadingLayout.setOnClickListener((view) -> {
        });

        rotateButton.setOnClickListener((view) -> {
            // Adding 270 modulo 360 steps the angle 0, 270, 180, 90 and back to 0; rotateCount
            // feeds the single-clip crop log.
            rotationDegrees = (rotationDegrees + 270) % 360;
            player.setDegree(rotationDegrees);
            rotateCount++;
            RecordAnalytics.reportLocalEvent("rotate");
        });

        backButton.setOnClickListener((view) -> finish());

        confirmButton.setOnClickListener((view) -> {
            // Thumbnail extraction is cancelled and the button disabled before cropping, so a
            // second tap cannot start another crop. On low storage the button stays disabled after
            // the toast.
            if (ClickUtils.isThrottled()) return;
            if (timelineRenderer != null) {
                timelineRenderer.cancel();
            }
            confirmButton.setEnabled(false);
            if (StorageUtils.hasLowStorage()) {
                ToastUtils.showToastRes(R.string.ugc_record_no_space);
            } else {
                if (player.isPlaybackStarted()) {
                    player.pausePlayback();
                }
                startCrop();
            }
        });
        confirmButton.setClickable(false);
    }

    private void setupTimeline(int videoWidth, int videoHeight) {
        // Thumbnails are 60 dp tall with a width that follows the video's aspect ratio; the
        // visible strip is the screen width minus 27 dp on each side.
        int thumbnailHeight = ScreenUtils.dpToPx(60.0f);
        int thumbnailWidth = (int) ((float) thumbnailHeight * videoWidth / videoHeight);
        int visibleWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(54.0f);
        int visibleThumbCount = visibleWidth / thumbnailWidth;
        int thumbnailCount;
        int totalScrollWidth;
        int padding;
        boolean isLongVideo;
        // A short video fits entirely in the visible strip. For example, with visibleWidth 1026
        // and thumbnailWidth 120, 8 thumbnails fit with 66 px left over, so 9 items are made and
        // the adapter gets 66 as padding for the partial one.
        if (durationMs <= RecordConfig.maxDuration) {
            leftCover.setBackgroundColor(Color.TRANSPARENT);
            rightCover.setBackgroundColor(Color.TRANSPARENT);
            padding = visibleWidth % thumbnailWidth;
            totalScrollWidth = visibleWidth;
            isLongVideo = false;
            thumbnailCount = visibleThumbCount;
            if (padding != 0) {
                thumbnailCount++;
            }
        } else {
            // Longer videos scroll under a seek bar that spans the maximum duration
            leftCover.setBackgroundColor(Color.TRANSPARENT);
            rightCover.setBackgroundColor(Color.argb(127, 0, 0, 0));
            isLongVideo = true;
            // A long video is laid out so that the visible strip covers the maximum duration. With
            // a 15000 ms maximum, a 1026 px strip and 120 px thumbnails, each thumbnail covers
            // 15000 / 8.55 ≈ 1754 ms. A 60000 ms video then needs 34.2 thumbnails: count 34,
            // padding ≈ 24 px, and the count becomes 35.
            float durationPerThumb = RecordConfig.maxDuration / (visibleWidth * 1.0f / thumbnailWidth);
            float totalTime = durationMs;
            thumbnailCount = (int) (totalTime / durationPerThumb);
            padding = (int) ((totalTime / durationPerThumb - thumbnailCount) * thumbnailWidth);
            if (padding >= 0) {
                thumbnailCount++;
            }
            // The scroll width uses the integer share per thumbnail: in the example, 1026 / 8 =
            // 128 px times 35 items gives 4480 px.
            totalScrollWidth = visibleWidth / visibleThumbCount;
            totalScrollWidth = totalScrollWidth * thumbnailCount;
        }

        thumbRecycler = (RecyclerView) findViewById(R.id.id_rv_id);
        thumbRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailAdapter = new VideoEditAdapter(this, thumbnailCount, thumbnailWidth, padding);
        thumbRecycler.setAdapter(thumbnailAdapter);
        thumbRecycler.addOnScrollListener(thumbScrollListener);
        // Any decoration from an earlier call is removed first, so edge spacing is not applied
        // twice.
        if (thumbnailDecoration != null) {
            thumbRecycler.removeItemDecoration(thumbnailDecoration);
        }
        thumbnailDecoration = new EdgeSpacingDecoration(thumbnailCount);
        thumbRecycler.addItemDecoration(thumbnailDecoration);

        if (isLongVideo) {
            // For a long video the seek bar spans only the maximum duration, and scrolling the
            // strip moves that window along the video; for a short video it spans the whole
            // duration.
            rangeSeekBar = new RangeSeekBar(this, RecordConfig.maxDuration, 60, seekBarContainer.getWidth(), RangeSeekBar.Mode.CROP);
            rangeSeekBar.setMaxCutTime(RecordConfig.maxDuration);
            rangeSeekBar.setStartTime(0L);
            rangeSeekBar.setEndTime(RecordConfig.maxDuration);
        } else {
            rangeSeekBar = new RangeSeekBar(this, durationMs, 60, seekBarContainer.getWidth(), RangeSeekBar.Mode.CROP);
            rangeSeekBar.setMaxCutTime(durationMs);
            rangeSeekBar.setStartTime(0L);
            rangeSeekBar.setEndTime(durationMs);
        }
        // Neither handle can be dragged closer than 2000 ms to the other.
        rangeSeekBar.setMinCutTime(2000L);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeSeekListener);
        seekBarContainer.removeAllViews();
        seekBarContainer.addView(rangeSeekBar);
        // Continuing the example, 60000 ms over 4480 px gives about 13.4 ms of video per pixel of
        // scroll.
        timelineScale = (durationMs * 1.0f / totalScrollWidth) * 1.0f;

        // The loader calls this with a thumbnail index and bitmap; the null check skips results
        // that arrive when no adapter exists.
        thumbUpdateListener = (index, bitmap) -> {
            if (thumbnailAdapter != null) {
                thumbnailAdapter.setItem(index, bitmap);
            }
        };
        timelineConfig = ThumbLoader.Param.builder()
                .videoPath(localPath)
                .width(thumbnailWidth)
                .height(thumbnailHeight)
                .count(thumbnailCount)
                .build();
        timelineRenderer = ThumbLoader.loadThumbs(timelineConfig, thumbUpdateListener);

        startMs = 0;
        if (isLongVideo) {
            endMs = RecordConfig.maxDuration;
        } else {
            endMs = durationMs;
        }
        // For a short video the whole duration maps onto the visible width; for a long one the
        // maximum duration does. For example, 1026 px / 15000 ms ≈ 0.068 px per ms.
        pixelsPerMs = visibleWidth * 1.0f / (endMs - startMs);
        clipCount = durationMs > maxCropDuration ? 2 : 1;
        // The cast applies before the division, so a 60500 ms duration is reported as "60".
        RecordAnalytics.reportLocalQuickUpload(durationMs > maxCropDuration ? 2 : 1, "" + (int) durationMs / 1000);
        refreshTimeLabel();
    }

    private void refreshTimeLabel() {
        // The clip count is recomputed from the selection length. When it changes, the change is
        // counted, and a switch to two clips is reported to analytics.
        if (clipCount != (endMs - startMs > maxCropDuration ? 2 : 1)) {
            cutChangeCount++;
            clipCount = endMs - startMs > maxCropDuration ? 2 : 1;
            if (clipCount == 2) {
                RecordAnalytics.reportLocalQuickUpload(durationMs <= maxCropDuration ? 1 : 2, "" + (int) durationMs / 1000);
            }
        }
        double durationSecs = (endMs - startMs) / 1000.0;
        // For example, a 12345 ms selection is shown as "12.3S".
        String formatted = new DecimalFormat("0.0").format(durationSecs) + "S";
        timeLabel.setText(formatted);
    }

    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeSeekListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar rangeSeekBar, long start, long end, int touchMode, RangeSeekBar.Thumb thumb) {
            // The seek bar reports times inside its visible window; adding the scroll offset gives
            // positions in the whole video.
            startMs = scrollOffsetMs + start;
            endMs = scrollOffsetMs + end;
            switch (touchMode) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing a handle pauses playback and sets the flag, so the cursor stays
                    // hidden and onProgress does not seek while the user drags.
                    playbackReachedEnd = true;
                    pausePlayback();
                    break;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    // Releasing a handle seeks back to the selection start, at most once every 500
                    // ms, using the same throttle as the other jumps.
                    if (now - lastSeekMs >= 500L) {
                        lastSeekMs = now;
                        player.seekTo((int) startMs, 0);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While dragging, the preview follows whichever handle is moving: the start
                    // handle shows startMs and the end handle shows endMs.
                    long seekTarget = (thumb == RangeSeekBar.Thumb.MIN) ? startMs : endMs;
                    player.seekTo((int) seekTarget, 1);
                    break;
            }
            refreshTimeLabel();
        }
    };

    private final RecyclerView.OnScrollListener thumbScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling settles, the player seeks to the new start and any thumbnails still
            // missing around it are requested.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                long now = System.currentTimeMillis();
                if (now - lastSeekMs >= 500L) {
                    lastSeekMs = now;
                    player.seekTo((int) startMs, 0);
                    syncTimelineMarker();
                }
            }
            Log.d(TAG, "-------newState:>>>>>" + newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dx == 0) return;

            // The side covers are dimmed only while more content lies beyond that edge of the
            // strip.
            if (!recyclerView.canScrollHorizontally(1)) {
                rightCover.setBackgroundColor(Color.TRANSPARENT);
            } else {
                rightCover.setBackgroundColor(Color.argb(127, 0, 0, 0));
            }
            if (!recyclerView.canScrollHorizontally(-1)) {
                leftCover.setBackgroundColor(Color.TRANSPARENT);
            } else {
                leftCover.setBackgroundColor(Color.argb(127, 0, 0, 0));
            }
            // The pixel offset times timelineScale gives scrollOffsetMs. For example, 481 px ×
            // 13.4 ≈ 6445 ms, which then shifts both ends of the selection.
            int offset = computeScrollOffset();
            scrollOffsetMs = (long) (offset * timelineScale);
            startMs = rangeSeekBar.getStartTime() + scrollOffsetMs;
            endMs = rangeSeekBar.getEndTime() + scrollOffsetMs;
            pausePlayback();
            player.seekTo((int) startMs, 1);
        }
    };

    /**
     * Takes the first visible item's width as every item's width and measures its left edge
     * against the 27 dp inset. For example, item 3 at 120 px wide with its left edge 40 px past an
     * 81 px inset gives 360 − (−40 − 81) = 481. Returns 0 when that view is not laid out.
     */
    private int computeScrollOffset() {
        int scrollOffset = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbRecycler.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View v = layoutManager.findViewByPosition(firstVisibleItem);
        if (v != null) {
            scrollOffset = firstVisibleItem * v.getWidth() - (v.getLeft() - ScreenUtils.dpToPx(27.0f));
        }
        return scrollOffset;
    }

    private final MagicPlayerView.PlayerStateListener playerStateListener = new MagicPlayerView.PlayerStateListener() {
        @Override
        public void onPlaying() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
            // Clearing the flag lets onProgress again jump back to the start and show the cursor
            // once playback resumes.
            playbackReachedEnd = false;
            player.resumePlayback();
        }
    };

    private void setupPlayer() {
        player.loadDataSource(localPath, false);
        player.setOnPlayListener(playbackProgressListener);
        player.setOnPlayerStateListener(playerStateListener);
        player.setLooping(false);
        player.setLocalVideo(true);
        // Looping is off, so the end of the selection is handled by the jump in onProgress and by
        // onStopped.
        player.setDisplayType(3);
        player.setSizeChangedListener(new MagicPlayerView.SizeChangedListener() {
            @Override
            public void onLayoutSizeChanged(int width, int height) {
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                if (!sizeResolved) {
                    // The timeline is built on the UI thread, and only once. A zero width or
                    // height would make the thumbnail width or count divide by zero, so such a
                    // video closes the screen.
                    player.post(() -> {
                        if (videoWidth > 0 && videoHeight > 0) {
                            confirmButton.setClickable(true);
                            setupTimeline(videoWidth, videoHeight);
                            sizeResolved = true;
                            player.startPlayback();
                        } else {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private MagicPlayerView.PlayListener playbackProgressListener = new MagicPlayerView.PlayListener() {
        // Cached screen positions of the selection edges, computed from the first progress report
        // and not recomputed afterwards.
        private int startThumbX = -1, endThumbX = -1;

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onProgress(double progress) {
            // Progress is a fraction of the whole duration, so durationMs × progress is the
            // current position in milliseconds; the work is posted because it changes view layout.
            runOnUiThread(() -> {
                // Past the end of the selection: jump back to its start
                if ((long) (durationMs * progress) >= endMs && !playbackReachedEnd) {
                    // The flag is set before the throttle check, so a jump suppressed by the 500
                    // ms window is not retried until the player stops or the flag is cleared.
                    playbackReachedEnd = true;
                    long now = System.currentTimeMillis();
                    if (now - lastSeekMs < 500L) return;
                    lastSeekMs = now;
                    player.seekTo((int) startMs, 0);
                    return;
                }
                if (startThumbX == -1) {
                    startThumbX = (int) (ScreenUtils.dpToPx(27.0f) + ((startMs - scrollOffsetMs) * pixelsPerMs));
                }
                if (endThumbX == -1) {
                    endThumbX = (int) (ScreenUtils.dpToPx(27.0f) + ((endMs - scrollOffsetMs) * pixelsPerMs));
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) positionIndicator.getLayoutParams();
                // The cursor is offset from the cached start edge by the position minus
                // scrollOffsetMs, in pixels. For example, with an 81 px edge, a 0 offset and 0.068
                // px per ms, 5000 ms lands at 81 + 342 = 423.
                int cursorX = (int) (startThumbX + (durationMs * progress - scrollOffsetMs * 1) * pixelsPerMs);
                params.leftMargin = cursorX;
                positionIndicator.setLayoutParams(params);
                if (!playbackReachedEnd) {
                    positionIndicator.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Pausing also hides the cursor, so it only shows while progress reports keep moving it.
     */
    private void pausePlayback() {
        if (player != null && player.isPlaybackStarted()) {
            player.pausePlayback();
        }
        if (positionIndicator.getVisibility() == View.VISIBLE) {
            positionIndicator.setVisibility(View.GONE);
        }
    }

    private void startCrop() {
        try {
            pausePlayback();
            if (player != null) {
                player.stopPlayback();
            }
        } catch (Exception e) {
            Log.e("VideoCrop", Log.getStackTraceString(e));
        }

        // A selection under the limit becomes one clip, with a progress loader and a timer; the
        // timer field briefly holds the start time in milliseconds. Anything longer becomes two
        // clips, with a loader that shows no progress.
        if (endMs - startMs < maxCropDuration) {
            showLoading(true);
            cropElapsedSec = System.currentTimeMillis();
            clipCount = 1;
            RecordAnalytics.reportLocalEvent("crop");
        } else {
            showLoading(false);
            clipCount = 2;
        }

        // When a login is needed this returns here; a successful login calls startCrop again,
        // which recomputes everything above.
        if (checkLoginBeforeCrop()) return;

        VideoClipsUploadHelper.ClipsVideoInfo videoInfo = VideoClipsUploadHelper.ClipsVideoInfo.builder()
                .clipsCount(clipCount)
                .videoPath(localPath)
                .clipTime((long) RecordConfig.maxDuration)
                .startTime(startMs)
                .endTime(endMs)
                .topicTitle(topicTitle)
                .videoDegree(player.getVideoDegree() % 360)
                .hasAudio(player.isPlaying())
                .rotateDegree(rotationDegrees % 360)
                .clipsVideoListener(cropTaskListener)
                .build();
        cropTask = new VideoClipsUploadHelper(this, videoInfo);
        cropTask.start();
    }

    private VideoClipsUploadHelper.ClipsVideoListener cropTaskListener = new VideoClipsUploadHelper.ClipsVideoListener() {
        // Collects each finished clip with its number, so the multi-clip branch can act once
        // clipCount entries have arrived.
        List<Map<String, Object>> clipResults = new ArrayList<>();

        @Override
        public void onProgress(int progress) {
            // Progress is only shown for a single clip, because the multi-clip loader was opened
            // without a progress mode.
            if (clipCount == 1) {
                runOnUiThread(() -> {
                    if (loadingView != null) {
                        loadingView.setCurProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onClipReady(Video video, int clipNum) {
            Map<String, Object> result = new HashMap<>();
            result.put("video", video);
            result.put("num", clipNum);
            clipResults.add(result);

            if (clipCount == 1) {
                hideLoading();
                // The start timestamp saved in startCrop becomes the elapsed time in whole
                // seconds.
                cropElapsedSec = System.currentTimeMillis() - cropElapsedSec;
                cropElapsedSec /= 1000;

                File originalFile = new File(localPath);
                File croppedFile = new File(video.getPath());
                preLenSec = durationMs / 1000;
                postLenSec = (endMs - startMs) / 1000;
                // Sizes are rounded up to megabytes with one extra step each. For example,
                // 5,000,000 bytes gives 4882 + 1 = 4883 KB, then 4 + 1 = 5 MB.
                preSizeMb = (originalFile.length() / 1024 + 1) / 1024 + 1;
                postSizeMb = (croppedFile.length() / 1024 + 1) / 1024 + 1;
                finishWithResult(video);
                RecordAnalytics.reportLocalCropStatus(
                        String.valueOf(preLenSec), String.valueOf(postLenSec),
                        String.valueOf(preSizeMb), String.valueOf(postSizeMb),
                        rotateCount
                );
            } else if (clipResults.size() == clipCount) {
                hideLoading();
                // All clips of one crop share this uid-and-timestamp serial number; each clip's
                // own number and the total are sent as its sequence.
                String fastUploadNo = ServiceRegistry.getUserManager().getUid() + "_" + System.currentTimeMillis();
                for (Map<String, Object> clipResult : clipResults) {
                    // Entries without a video are skipped, so fewer uploads than clips may be
                    // queued.
                    if (clipResult == null || clipResult.get("video") == null) continue;
                    ReportLog reportLog = buildReportLog(clipResult);
                    UploadBeanBuilder.FastUploadInfo uploadInfo = UploadBeanBuilder.FastUploadInfo.builder()
                            .sequenceCount("" + clipCount)
                            .sequenceNo("" + clipResult.get("num"))
                            .serialNo(fastUploadNo)
                            .cropLog(reportLog.getCropLog())
                            .build();
                    UploadManager.getInstance().enqueue(
                            UploadBeanBuilder.create()
                                    .withVideo((Video) clipResult.get("video"))
                                    .withFastUploadInfo(uploadInfo)
                                    .withReportLog(reportLog).build());
                    RecordAnalytics.reportStatusEvent("post", video, reportLog, String.valueOf(durationMs));
                }
                // After the uploads are queued, this screen closes and the main screen opens
                // instead of the editor.
                finish();
                RecordNav.navigateToMain(VideoCropActivity.this);
            }
        }

        @Override
        public void onError(int code) {
            // A non-zero code ends the screen with an error toast. Code 0 only removes the loader
            // and restarts playback, leaving the user on the crop screen.
            if (code != 0) {
                showCropFailure();
                return;
            }
            hideLoading();
            if (!player.isPlaybackStarted()) {
                player.startPlayback();
            }
        }
    };

    private void showCropFailure() {
        ToastUtils.showToastRes(R.string.lf_ugc_album_crop_error);
        hideLoading();
        finish();
    }

    /**
     * The single-clip path: the lengths, sizes, elapsed seconds and rotate count gathered in
     * onClipReady go to the editor as a crop log.
     */
    private void finishWithResult(Video video) {
        ReportLog cropLog = new ReportLog();
        cropLog.setCropLog(
                CropLog.builder()
                        .preLen(String.valueOf(preLenSec))
                        .postLen(String.valueOf(postLenSec))
                        .preSize(String.valueOf(preSizeMb))
                        .postSize(String.valueOf(postSizeMb))
                        .process(String.valueOf(cropElapsedSec))
                        .rotate(rotateCount)
                        .build()
        );
        RecordNav.navigateToEdit(this, RecordNav.EditParam.builder()
                .video(video).log(cropLog).build());
        finish();
    }

    private void showLoading(boolean showProgress) {
        // showProgress picks between the progress loader for one clip and the plain loader for
        // several clips.
        loadingView.switchMode(this, showProgress);
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Posted to the UI thread because crop and login callbacks call it.
        runOnUiThread(() -> {
            loadingLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingView.stopLottie();
        });
    }

    private void syncTimelineMarker() {
        if (timelineConfig == null || timelineRenderer == null || durationMs <= 0) return;
        // Maps the start time to a thumbnail index. For example, 30000 ms of 60000 with 35
        // thumbnails gives index 17.
        int position = (int) (startMs * timelineConfig.getCount() / durationMs);
        List<Pair<Integer, Integer>> ranges = thumbnailAdapter.getEmptyRanges(position);
        // If nothing is missing from that index on, the running loader is left alone.
        if (CollectionUtils.isEmpty(ranges)) return;
        // Reload only the thumbnails that are still missing
        timelineRenderer.cancel();
        // The shared config is narrowed to the missing ranges, and a new loader replaces the
        // cancelled one with the same callback.
        timelineConfig.setRang(ranges);
        timelineRenderer = ThumbLoader.loadThumbs(timelineConfig, thumbUpdateListener);
    }

    private ReportLog buildReportLog(Map<String, Object> clipResult) {
        File originalFile = new File(localPath);
        File croppedFile = new File(((Video) clipResult.get("video")).getPath());
        String preLen = durationMs / 1000 + "";
        // Unlike the single-clip log, the length after cropping comes from the clip's own base
        // info rather than the selection, and rotate records rotationDegrees rather than the
        // rotate count.
        String postLen = ((Video) clipResult.get("video")).getBaseInfo().getDuartion() + "";
        String preSize = ((originalFile.length() / 1024 + 1) / 1024 + 1) + "";
        String postSize = ((croppedFile.length() / 1024 + 1) / 1024 + 1) + "";
        ReportLog reportLog = new ReportLog();
        reportLog.setCropLog(CropLog.builder()
                .isQuickUpload(true)
                .clipNum(clipResult.get("num") + "")
                .clipsCount(clipCount + "")
                .defaultNum(durationMs / 1000 > 17 ? 2 : 1)
                .startTime((int) startMs / 1000)
                .cutChangeTimes(cutChangeCount)
                .preLen(preLen)
                .preSize(preSize)
                .postLen(postLen)
                .postSize(postSize)
                .rotate(rotationDegrees)
                .build());
        reportLog.setAutoPost(true);
        reportLog.setCut(false);
        reportLog.setStartEditTime(0L);
        return reportLog;
    }

    /**
     * Returns true after starting a login, so startCrop stops; a successful login calls startCrop
     * again, and failure or cancel only removes the loader.
     */
    private boolean checkLoginBeforeCrop() {
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            RecordAnalytics.reportLoginDialog();
            ServiceRegistry.getUserManager().login(this, "guest", new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    startCrop();
                }

                @Override
                public void onFailure(int code) {
                    hideLoading();
                }

                @Override
                public void onCancel() {
                    hideLoading();
                }
            }, IUserManager.LoginSource.STARTUP);
            return true;
        }
        return false;
    }
}
