/*
 * Lets the user remove a chosen time range from a video, repeatedly and with undo, and then
 * returns the result to the caller. The video comes from the intent. The first size callback for
 * each loaded video builds the thumbnail strip and range bar. Scrolling the strip and dragging the
 * bar keep startTime/endTime in absolute milliseconds. A cut writes a new temp file, pushes it
 * onto cutPaths with snapshots of the pasters and effects, and reloads the view through
 * switchVideo. Undo pops the three stacks together. Confirm deletes the intermediate files,
 * renders a cover and finishes with the final path.
 */
package com.ali.android.record.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.nier.component.NierVideoView;
import com.ali.android.record.nier.component.ThumbLoader;
import com.ali.android.record.nier.model.EffectEditInfo;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.VideoEditAdapter;
import com.ali.android.record.ui.widget.RangeSeekBar;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoDurationUtils;
import com.ali.android.record.utils.VideoQualityPresets;
import com.garbeto.media.facade.cut.CutListener;
import com.garbeto.media.facade.cut.VideoCutter;
import com.garbeto.media.facade.cut.VideoCutterFactory;
import com.garbeto.media.facade.frame.FrameExtractor;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ObjectCopyUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.StorageUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCutActivity extends BaseLifeCycleActivity {

    /**
     * Selected range in milliseconds of the current video, including the strip's scroll offset;
     * multiplied by 1000 before being passed to the cutter.
     */
    private long startTime, endTime;
    /**
     * Duration in ms of the file at path; reread by switchVideo, and 0 if it cannot be parsed.
     */
    private long totalDuration;

    private NierVideoView videoView;
    private LinearLayout seekBarLayout;
    private RangeSeekBar rangeSeekBar;
    /**
     * Pixel length the thumbnails span (screen width minus 70dp); msPerPixel is derived from it.
     */
    private int timelineWidth;

    private String path;
    private String cutPath;
    private RecyclerView thumbnailList;
    private VideoEditAdapter thumbnailAdapter;
    private FrameExtractor frameLoader;
    /**
     * Milliseconds represented by one pixel of the strip, e.g. 60000 ms over 1000 px gives 60.
     */
    private float msPerPixel;

    protected DialogHelper manager;

    /**
     * Scroll offset of the last onScrolled that exceeded touchSlop; smaller moves do not update
     * it, so they add up until they pass the slop.
     */
    private int lastScrollX;
    private int touchSlop;
    private boolean isScrolling;//是否在滑动中
    /**
     * Time offset produced by scrolling the strip; added to the range bar's values to get absolute
     * times.
     */
    private long scrollStartTime;

    /**
     * Set when the user pauses via the play button or a tap on the video. While true,
     * startPlayback resumes in place instead of seeking, and pausePlayback skips pause() unless
     * the video is playing.
     */
    private boolean pausedByUser;
    private Handler handler = new Handler();
    /**
     * Set when a progress tick lands inside the range; each further consecutive tick inside it
     * adds 100 ms per seekStep to the jump target.
     */
    private boolean isSeekingNext = false;
    private int seekStep = 0;

    private View backButton, confirmButton, playButton, cutButton, returnButton;
    private RelativeLayout loadingLayout;
    private MageLoadingView loadingView;
    private Video video;
    private ArrayList<PasterDescriptor> pasters;
    private ArrayList<EffectEditInfo> effects;
    /**
     * Lets the size callback build the timeline only once per loaded video; switchVideo sets it
     * again.
     */
    private boolean sizeNeeded = true;
    private VideoCutter videoCutter;
    /**
     * Stack of files: index 0 is the original and each later entry is a cut output, and path is
     * the top entry. The two history lists hold one paster/effect snapshot per entry above index
     * 0.
     */
    private List<String> cutPaths = new ArrayList<>();
    private List<ArrayList<PasterDescriptor>> pasterHistory = new ArrayList<>();
    private List<ArrayList<EffectEditInfo>> effectHistory = new ArrayList<>();
    private ImageView returnIcon;
    private TextView returnText;
    /**
     * Captured from the first size callback and passed to the cutter.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Analytics strings: whole seconds of the first loaded duration and the remaining seconds
     * after removal.
     */
    private String durationText;
    private String remainingSeconds;
    private int resType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and hides the status bar before the layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_cut);

        // Order matters: views must exist before anything else, loadIntentVideo sets path for
        // setupVideoView, and listeners are bound last.
        initViews();
        loadIntentVideo();
        setupVideoView();
        bindListeners();
    }

    private void initViews() {
        loadingView = (MageLoadingView) findViewById(R.id.loading_lottie);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_lottie_layout);
        returnIcon = (ImageView) findViewById(R.id.ugc_edit_return_icon);
        returnText = (TextView) findViewById(R.id.ugc_edit_return_text);
        backButton = findViewById(R.id.id_iv_back);
        confirmButton = findViewById(R.id.ugc_album_crop_confirm);
        playButton = findViewById(R.id.ugc_cut_play_btn);
        videoView = (NierVideoView) findViewById(R.id.uVideoView);
        seekBarLayout = (LinearLayout) findViewById(R.id.id_seekBarLayout);
        thumbnailList = (RecyclerView) findViewById(R.id.id_rv_id);
        cutButton = findViewById(R.id.ugc_edit_cut);
        returnButton = findViewById(R.id.ugc_edit_return);
        // Nothing can be undone yet, so undo starts disabled.
        setReturnEnabled(false);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        manager = new DialogHelper();
    }

    /**
     * The enabled state also tells the confirm handler whether any cut exists, which decides
     * whether range details are reported.
     */
    private void setReturnEnabled(boolean enabled) {
        if (enabled) {
            returnIcon.setImageResource(R.drawable.uct_edit_cut_return);
            returnText.setTextColor(getResources().getColor(R.color.C51));
            returnButton.setEnabled(true);
        } else {
            returnIcon.setImageResource(R.drawable.uct_edit_cut_return_unable);
            returnText.setTextColor(getResources().getColor(R.color.C53));
            returnButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cutButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        loadingLayout.setOnClickListener(clickListener);
        videoView.setOnTouchListener(touchListener);
        thumbnailList.addOnScrollListener(scrollListener);
    }

    private void loadIntentVideo() {
        video = getIntent().getParcelableExtra("key_video");
        if (video != null) {
            resType = video.getResType();
            path = video.getPath();
            pasters = (ArrayList<PasterDescriptor>) video.getPasters();
            effects = (ArrayList<EffectEditInfo>) video.getFilterEffectInfos();
        }
        // The original path is pushed as the base entry of the undo stack before the existence
        // check.
        cutPaths.add(path);
        if (!new File(path).exists()) {
            ToastUtils.showToastRes(R.string.lf_ugc_album_file_not_exist);
            // finish() does not stop onCreate, so setup continues after this.
            finish();
        } else {
            totalDuration = VideoDurationUtils.getDuration(path);
            // Whole seconds, e.g. 12500 ms gives "12".
            durationText = String.valueOf(totalDuration / 1000);
        }

        timelineWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(70.0F);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    /**
     * Runs from the size callback once the frame size is known. It sizes the thumbnails to the
     * video's aspect ratio and resets the range.
     */
    private void initTimeline(int width, int height) {
        //初始化数据
        playButton.setVisibility(View.INVISIBLE);

        long totalTime = totalDuration;
        int timelineLength = timelineWidth;
        int thumbnailHeight = ScreenUtils.dpToPx(60.0F);
        // Example: 60dp = 180 px high, a 720x1280 video gives 180*720/1280 = 101 px wide.
        int thumbnailWidth = (int) ((float) thumbnailHeight * width / height);
        // With a 1000 px timeline, 9 full thumbnails fit with 91 px left over, so a tenth,
        // narrower thumbnail is added.
        int thumbnailCount = timelineLength / thumbnailWidth;
        int lastThumbnailWidth = timelineLength % thumbnailWidth;
        if (lastThumbnailWidth != 0) {
            thumbnailCount++;
        }
        thumbnailAdapter = new VideoEditAdapter(this, thumbnailCount, thumbnailWidth, lastThumbnailWidth);
        thumbnailList.setAdapter(thumbnailAdapter);
        rangeSeekBar = new RangeSeekBar(this, totalTime, 60, seekBarLayout.getWidth(), RangeSeekBar.Mode.CUT);
        rangeSeekBar.setStartTime(0L);
        //注意保持控件x轴坐标与线性滑动控件thumb的startTime同步，
        startTime = 0;
        // At up to 2100 ms nothing is preselected and the maximum cut is 0, so the cut button's
        // checks reject any cut.
        if (totalDuration <= 2100L) {
            rangeSeekBar.setMinCutTime(1L);
            rangeSeekBar.setMaxCutTime(0L);
            rangeSeekBar.setEndTime(0L);
            endTime = 0;
        } else if (totalDuration < 3000L) {
            rangeSeekBar.setMinCutTime(1L);
            rangeSeekBar.setMaxCutTime(totalDuration - 2000L);
            rangeSeekBar.setEndTime(totalDuration - 2000L);
            endTime = totalDuration - 2000L;
        } else {
            rangeSeekBar.setMinCutTime(1000L);
            rangeSeekBar.setMaxCutTime(totalDuration - 2000L);
            rangeSeekBar.setEndTime(1000L);
            endTime = 1000;
        }
        rangeSeekBar.setOnRangeSeekBarChangeListener(seekBarListener);
        seekBarLayout.addView(rangeSeekBar);
        // Example: 30000 ms over 1000 px gives 30 ms per pixel.
        msPerPixel = totalDuration * 1.0f / timelineLength * 1.0f;
        ThumbLoader.Param param = ThumbLoader.Param.builder()
                .videoPath(path)
                .width(thumbnailWidth)
                .height(thumbnailHeight)
                .count(thumbnailCount)
                .build();
        // Thumbnails arrive asynchronously and may come after switchVideo has cleared the adapter,
        // hence the null check.
        frameLoader = ThumbLoader.loadThumbs(param, (index, item) -> {
            if (thumbnailAdapter != null) {
                thumbnailAdapter.setItem(index, item);
            }
        });
        updateRemainingDuration();
    }

    private void setupVideoView() {
        // set the selected video
        videoView.setVideoUri(Uri.parse(path));
        // At the end of playback, pausing with seekBack returns to the preview start.
        videoView.setCompletionListener(mp -> pausePlayback(true));
        // The first size report for the current URI builds the timeline; later reports are ignored
        // until switchVideo resets sizeNeeded.
        videoView.setSizeChangeListener((mp, width, height) -> {
            if (sizeNeeded) {
                sizeNeeded = false;
                videoWidth = width;
                videoHeight = height;
                initTimeline(width, height);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_iv_back) {
                // One entry means no cut exists, so there is nothing to discard and the screen
                // closes directly.
                if (cutPaths.size() == 1) {
                    finish();
                } else {
                    showQuitDialog();
                }
            } else if (v.getId() == R.id.ugc_album_crop_confirm) {
                if (StorageUtils.hasLowStorage()) {
                    ToastUtils.showToastRes(R.string.ugc_record_no_space);
                } else {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    // Deletes only the middle entries and keeps the original (index 0) and the
                    // result (last). For example, size 4 deletes indices 1 and 2.
                    if (cutPaths.size() >= 3) {
                        for (int i = 1; i < cutPaths.size() - 1; i++) {
                            deleteVideoFile(cutPaths.get(i));
                        }
                    }
                    // The current path, with its adjusted pasters, is stored on the video before
                    // the cover is taken at 1000 ms.
                    video.setPath(path);
                    video.setPasters(pasters);
                    video.getCover().setImageTime(1000L);
                    CoverUtil.generateCover(
                            VideoCutActivity.this,
                            CoverUtil.CoverInfo.builder().video(video).drawPaster(true).drawBubble(true).build(),
                            new CoverUtil.CoverListener() {
                                @Override
                                public void onSuccess(String videoPath, int width, int height) {
                                    // The result is set and finish() called from the main thread.
                                    // Failure returns the same extras without the cover path and
                                    // size.
                                    AppContext.postToMain(() -> {
                                        Intent intent = new Intent();
                                        intent.putExtra("is_cutted", true);
                                        intent.putExtra("localPath", path);
                                        intent.putExtra("key_paster", pasters);
                                        intent.putExtra("key_effect", effects);
                                        intent.putExtra("key_paster_path", videoPath);
                                        intent.putExtra("key_paster_width", width);
                                        intent.putExtra("key_paster_height", height);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    AppContext.postToMain(() -> {
                                        ToastUtils.showToastRes(R.string.record_cover_fail);
                                        Intent intent = new Intent();
                                        intent.putExtra("is_cutted", true);
                                        intent.putExtra("localPath", path);
                                        intent.putExtra("key_paster", pasters);
                                        intent.putExtra("key_effect", effects);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    });
                                }
                            }
                    );

                    // Formats mm:ss, e.g. 75000 ms gives 75 s, which is "01:15". The locals shadow
                    // the fields, so the field endTime is read through VideoCutActivity.this.
                    long start = startTime / 1000;
                    long startMinutes = start / 60;
                    long startSeconds = start % 60;
                    String startTime = String.format("%1$02d:%2$02d", startMinutes, startSeconds);
                    long end = VideoCutActivity.this.endTime / 1000;
                    long endMinutes = end / 60;
                    long endSeconds = end % 60;
                    String endTime = String.format("%1$02d:%2$02d", endMinutes, endSeconds);
                    // Undo disabled means no cut stands, so the range fields are reported as null.
                    if (!returnButton.isEnabled()) {
                        durationText = null;
                        remainingSeconds = null;
                        endTime = null;
                        startTime = null;
                    }
                    RecordAnalytics.reportCutEdit(video, "confirm", durationText, remainingSeconds, startTime, endTime);
                }
            } else if (v.getId() == R.id.ugc_edit_cut) {
                if (StorageUtils.hasLowStorage()) {
                    ToastUtils.showToastRes(R.string.ugc_record_no_space);
                } else if (totalDuration - (endTime - startTime) >= 1900L
                        && (startTime != 0 || endTime > 100)) {
                    // Enabled before the cut finishes; onFailed recomputes it from the stack.
                    setReturnEnabled(true);
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    startCut();
                    RecordAnalytics.reportCutEdit(video, "cut", null, null, null, null);
                } else {
                    ToastUtils.showToastRes(R.string.ugc_edit_cut_remaining_time_short);
                }
            } else if (v.getId() == R.id.ugc_edit_return) {
                // Index of the top entry. At 0 only the original is left, so nothing is deleted or
                // reloaded.
                int size = cutPaths.size() - 1;
                if (cutPaths.size() > 1) {
                    String deletePath = cutPaths.get(size);
                    deleteVideoFile(deletePath);
                    cutPaths.remove(size);
                }
                if (pasterHistory.size() > 0) {
                    // Restores the pasters and effects from before the undone cut, popping in step
                    // with cutPaths.
                    pasters = pasterHistory.remove(pasterHistory.size() - 1);
                }
                if (effectHistory.size() > 0) {
                    effects = effectHistory.remove(effectHistory.size() - 1);
                }
                if (size > 0) {
                    // Reloads the new top entry; switchVideo also updates path.
                    String videoPath = cutPaths.get(size - 1);
                    switchVideo(videoPath);
                }
                if (cutPaths.size() == 1) {
                    setReturnEnabled(false);
                }
                RecordAnalytics.reportCutEdit(video, "return", null, null, null, null);
            } else if (v.getId() == R.id.ugc_cut_play_btn) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        pausePlayback(false);
                        pausedByUser = true;
                    } else {
                        startPlayback();
                        pausedByUser = false;
                    }
                }
            }
        }
    };

    private void showQuitDialog() {
        // Confirming deletes every cut output (index 1 onward) but keeps the original, then closes
        // the screen.
        CommonDialog.create(VideoCutActivity.this)
                .setContentRes(R.string.ugc_dialog_title_quit_cut)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        for (int i = 1; i < cutPaths.size(); i++) {
                            deleteVideoFile(cutPaths.get(i));
                        }
                        finish();
                    }

                    @Override
                    public void onDismiss(boolean fromLeft) {
                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                }).display();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Releasing a touch on the video pauses it as a user pause. Returning true consumes
            // every touch event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pausePlayback(false);
                pausedByUser = true;
                playButton.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Pauses when a drag starts, but only if the last onScrolled saw movement beyond the
            // slop.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                if (isScrolling && videoView != null && videoView.isPlaying()) {
                    //滑动时暂停播放。
                    pausePlayback(false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int scroll = getScrollOffset();
            //视频滑动距离与左右thumb移动的距离保持同步
            if (Math.abs(lastScrollX - scroll) < touchSlop) {
                isScrolling = false;
            } else {
                isScrolling = true;
                // An offset of -6dp is treated as the strip's start, so the scroll offset drops to
                // zero and the times come straight from the range bar.
                if (scroll == -ScreenUtils.dpToPx(6.0F)) {
                    //起始位置
                    scrollStartTime = 0L;
                    startTime = rangeSeekBar.getStartTime();
                    endTime = rangeSeekBar.getEndTime();
                } else {
                    if (videoView != null && videoView.isPlaying()) {
                        //滑动时暂停播放。
                        pausePlayback(false);
                    }// 减去初始化填充的空view长度
                    // Adds the 6dp back before converting. Example: 60 ms/px, 18 px inset and
                    // scroll 482 give 60*500 = 30000 ms.
                    scrollStartTime = (long) (msPerPixel * (ScreenUtils.dpToPx(6.0F) + scroll));
                    startTime = rangeSeekBar.getStartTime() + scrollStartTime;
                    endTime = rangeSeekBar.getEndTime() + scrollStartTime;
                    // Shows the new range start in the player.
                    videoView.seekTo((int) startTime);
                }
                lastScrollX = scroll;
            }
        }
    };

    private CutListener cutListener = new CutListener() {
        @Override
        public void onComplete() {
            // Hides the loader and loads the output. switchVideo sets path and rebuilds the
            // timeline for the shorter file.
            onLoadComplete();
            switchVideo(cutPath);
        }

        @Override
        public void onFailed() {
            onLoadComplete();
            // Runs on the handler's thread. The snapshots are popped only if cutPath was pushed,
            // which keeps the three stacks aligned.
            deleteVideoFile(cutPath);
            handler.post(() -> {
                if (cutPaths.remove(cutPath)) {
                    pasters = pasterHistory.remove(pasterHistory.size() - 1);
                    effects = effectHistory.remove(effectHistory.size() - 1);
                }
                setReturnEnabled(cutPaths.size() > 1);
            });
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }

        @Override
        public void onStateChanged(int state) {

        }

        @Override
        public void onProgress(int process) {
            // Progress callbacks are moved to the UI thread before touching the view.
            runOnUiThread(() -> {
                if (loadingView != null) {
                    loadingView.setCurProgress(process);
                }
            });
        }
    };

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Posted to the UI thread because it is reached from cutter callbacks.
        runOnUiThread(() -> {
            loadingLayout.setVisibility(View.GONE);
            loadingView.resetProgress();
            loadingView.stopLottie();
        });
    }

    private void onLoadComplete() {
        hideLoading();
    }

    /**
     * The range bar reports times relative to the visible window; adding scrollStartTime makes
     * them absolute.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener seekBarListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onRangeChanged(RangeSeekBar bar, long start, long end, int action, RangeSeekBar.Thumb thumb) {
            startTime = scrollStartTime + start;
            endTime = scrollStartTime + end;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pausePlayback(false);
                    break;
                // On release, moves to the preview start: past the range when it begins at 0,
                // otherwise the beginning of the video.
                case MotionEvent.ACTION_UP:
                    if (startTime == 0) {
                        videoView.seekTo((int) endTime);
                    } else {
                        videoView.seekTo(0);
                    }
                    playButton.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While dragging, shows the frame under the thumb being moved.
                    videoView.seekTo((int) (thumb == RangeSeekBar.Thumb.MIN ? startTime : endTime));
                    break;
                default:
                    break;
            }
            updateRemainingDuration();
        }
    };

    private void deleteVideoFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void showCutError() {
        ToastUtils.showToastRes(R.string.lf_ugc_album_crop_error);
        onLoadComplete();
    }

    /**
     * Starts cutting the selected range from path into a new temp file. On a successful start it
     * records undo state and adjusts pasters and effects for the removed span.
     */
    private void startCut() {
        showLoading();
        try {
            pausePlayback(false);
        } catch (Exception e) {
            Log.e("VideoCrop", Log.getStackTraceString(e));
        }
        cutPath = StoragePaths.newVideoTempPath();
        videoCutter = VideoCutterFactory.create(VideoCutActivity.this);
        videoCutter.setVideoSize(videoWidth, videoHeight);
        videoCutter.setPaths(path, cutPath);
        // Times are stored in ms and multiplied by 1000 here; the boolean argument is passed as
        // false.
        videoCutter.setCutRange(startTime * 1000, endTime * 1000, false);
        videoCutter.setBitrate(VideoQualityPresets.selectPreset().getBitRate());
        videoCutter.setListener(cutListener);
        int result = videoCutter.start();
        // 50000 is the return value treated as a successful start.
        if (result == 50000)   //没有异常
        {
            // Snapshots are taken before removePastersOutside/removeEffectsOutside change the
            // lists in place, so undo can restore the earlier state.
            ArrayList pasterCachedCopy = (ArrayList) ObjectCopyUtils.copyParcelables(pasters);
            pasterHistory.add(pasterCachedCopy);
            ArrayList effectCachedCopy = (ArrayList) ObjectCopyUtils.copyParcelables(effects);
            effectHistory.add(effectCachedCopy);
            cutPaths.add(cutPath);
            removePastersOutside(startTime, endTime);
            removeEffectsOutside(startTime, endTime);
        } else {
            showCutError();
        }
    }

    /**
     * This adjusts pasters for the removal of [start, end]. Branches are tested in order and the
     * first match wins. For example, start 2000, end 5000, a paster at 3000 to 8000 hits the second branch
     * and becomes 2000 to 5000.
     */
    private void removePastersOutside(long start, long end) {
        ArrayList<PasterDescriptor> toRemove = new ArrayList<>();
        if (!CollectionUtils.isEmpty(pasters)) {
            for (PasterDescriptor paster : pasters) {
                // Besides the Javadoc example: with 2000..5000, a paster at 1000..3000 hits the
                // third branch and ends at 2000, and one at 1000..8000 hits the fourth and ends at
                // 5000.
                if (start <= paster.start && end >= paster.end) {
                    //在外部，直接删除
                    toRemove.add(paster);
                } else if (start <= paster.start && end < paster.end) {
                    //部分在外部，需要调整
                    paster.start = Math.max(start, paster.start - (end - start));
                    paster.end -= end - start;
                } else if (start >= paster.start && end > paster.end) {
                    //部分在外部，需要调整
                    paster.end = Math.min(paster.end, start);
                } else if (start >= paster.start && end <= paster.end) {
                    //在内部，调整终点便可
                    paster.end -= end - start;
                }
            }
            // Removed after the loop, since removing while iterating the same list would break the
            // for-each.
            pasters.removeAll(toRemove);
        }
    }

    /**
     * Same branch logic as removePastersOutside, but in effect units: milliseconds scaled by
     * BaseFrameEditView.PIXELS_PER_UNIT and truncated to int.
     */
    private void removeEffectsOutside(long start, long end) {
        int startFrame = (int) (BaseFrameEditView.PIXELS_PER_UNIT * start);
        int endFrame = (int) (BaseFrameEditView.PIXELS_PER_UNIT * end);
        ArrayList<EffectEditInfo> toRemove = new ArrayList<>();
        if (!CollectionUtils.isEmpty(effects)) {
            for (EffectEditInfo effect : effects) {
                if (startFrame <= effect.getStart() && endFrame >= effect.getEnd()) {
                    //在外部，直接删除
                    toRemove.add(effect);
                } else if (startFrame <= effect.getStart() && endFrame < effect.getEnd()) {
                    //部分在外部，需要调整
                    effect.setStart(Math.max(startFrame, effect.getStart() - (endFrame - startFrame)));
                    effect.setEnd(effect.getEnd() - (endFrame - startFrame));
                } else if (startFrame >= effect.getStart() && endFrame > effect.getEnd()) {
                    //部分在外部，需要调整
                    effect.setEnd(Math.min(effect.getEnd(), startFrame));
                } else if (startFrame >= effect.getStart() && endFrame <= effect.getEnd()) {
                    //在内部，调整终点便可
                    effect.setEnd(effect.getEnd() - (endFrame - startFrame));
                }
            }
            effects.removeAll(toRemove);
        }
    }

    /**
     * Stops the progress loop. With seekBack it also returns to the preview start, which is
     * endTime when the range begins at 0, otherwise 0.
     */
    private void pausePlayback(boolean seekBack) {
        handler.removeCallbacks(updateProgressRunnable);
        if (seekBack) {
            if (startTime == 0) {
                videoView.seekTo((int) endTime);
            } else {
                videoView.seekTo(0);
            }
        }
        playButton.setVisibility(View.VISIBLE);
        // Also pauses when not playing, unless the pause came from the user.
        if (videoView != null && (videoView.isPlaying() || !pausedByUser)) {
            videoView.pause();
        }
    }

    /**
     * Runs every 500 ms during playback so the preview skips the selected range.
     */
    private void updatePlaybackProgress() {
        long curPosition = videoView.getCurrentPosition();
        // Outside the range and before the end, it just keeps ticking.
        if ((curPosition >= 0 && curPosition < startTime) || (curPosition >= endTime && curPosition < totalDuration)) {
            handler.postDelayed(updateProgressRunnable, 500);
        }
        if (curPosition >= totalDuration) {
            pausePlayback(true);
        }
        // Inside the range, it jumps past endTime rounded up to a whole second. Example: 4300
        // rounds to 4000, which is below 4300, so it jumps to 5000; further consecutive hits give
        // 5100, 5200 and so on.
        if (curPosition > startTime && curPosition < endTime) {
            if (isSeekingNext) {
                seekStep++;
            }
            int seekValue = Math.round(endTime / 1000f) * 1000;
            if (seekValue < endTime) {
                seekValue += 1000;
            }
            if (isSeekingNext) {
                seekValue += seekStep * 100;
            }
            // If the range reaches the end, or the jump would, there is nothing left to play, so
            // playback pauses and returns to the start.
            if (endTime == totalDuration || seekValue >= totalDuration) {
                pausePlayback(true);
            } else {
                videoView.seekTo(seekValue);
                handler.postDelayed(updateProgressRunnable, 500);
            }
            isSeekingNext = true;
        } else {
            isSeekingNext = false;
            seekStep = 0;
        }
    }

    private Runnable updateProgressRunnable = () -> updatePlaybackProgress();

    /**
     * Can be reached from cutter callbacks, so view changes run on the UI thread. Clearing the
     * adapter and range bar and setting sizeNeeded lets the next size callback rebuild the
     * timeline, which also resets startTime/endTime.
     */
    private void switchVideo(String videoPath) {
        path = videoPath;
        try {
            totalDuration = VideoDurationUtils.getDuration(videoPath);
        } catch (NumberFormatException e) {
            totalDuration = 0;
            e.printStackTrace();
        }
        runOnUiThread(() -> {
            thumbnailList.setAdapter(null);
            thumbnailAdapter = null;
            seekBarLayout.removeView(rangeSeekBar);
            rangeSeekBar = null;
            sizeNeeded = true;
            videoView.setVideoUri(Uri.parse(path));
        });
    }

    /**
     * After a user pause, playback resumes in place. Otherwise it starts at 0, or past the range
     * rounded up to a whole second when the range begins at 0. Either way it restarts the 500 ms
     * progress loop.
     */
    private void startPlayback() {
        videoView.start();
        playButton.setVisibility(View.INVISIBLE);
        if (!pausedByUser) {
            int seekTo = 0;
            if (startTime == 0) {
                seekTo = Math.round(endTime / 1000f) * 1000;
                if (seekTo < endTime) {
                    seekTo += 1000;
                }
            }
            videoView.seekTo(seekTo);
        }
        handler.removeCallbacks(updateProgressRunnable);
        handler.postDelayed(updateProgressRunnable, 500);
    }

    private void updateRemainingDuration() {
        // Example: total 10000 with 2000..5000 gives 7.0. A negative value is clamped to 0 and
        // formatted as "0.0".
        double remainingSecond = (totalDuration - (endTime - startTime)) / 1000d;
        remainingSeconds = String.valueOf(remainingSecond < 0 ? 0 : remainingSecond);
    }

    private int getScrollOffset() {
        LinearLayoutManager manager = (LinearLayoutManager) thumbnailList.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        View firstView = manager.findViewByPosition(position);
        // Uses the first visible item's width for all earlier items. Example: position 3, width
        // 101, left -20 gives 303 + 20 = 323.
        return position * firstView.getWidth() - firstView.getLeft();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the start and shows the preview start frame, matching pausePlayback(true).
        RecordAnalytics.reportCutStart(resType);
        if (videoView != null) {
            if (startTime == 0) {
                videoView.seekTo((int) endTime);
            } else {
                videoView.seekTo(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the end and pauses without counting it as a user pause.
        RecordAnalytics.reportCutEnd(resType);
        if (videoView != null && videoView.isPlaying()) {
            pausePlayback(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (videoCutter != null) {
            videoCutter.release();
        }
        if (frameLoader != null) {
            frameLoader.release();
        }
        thumbnailList.removeOnScrollListener(scrollListener);
        // A null token removes every pending callback, including the progress loop.
        handler.removeCallbacksAndMessages(null);
    }
}
