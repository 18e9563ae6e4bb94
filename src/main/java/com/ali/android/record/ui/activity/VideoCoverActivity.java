/*
 * Lets the user choose a cover for a video, optionally add a styled text bubble, and returns the
 * result to the caller through setResult. There are two modes, picked by
 * VideoTypeUtil.isResType5Video. In that mode the user picks one of the video's local media
 * images, shown in albumCoverView. Otherwise the user scrubs videoCoverPicker, which seeks
 * playerView to the chosen frame. On confirm, saveCover turns the bubble editor's state into a
 * Cover and stores it on the video, and publishCover renders the cover through CoverUtil and
 * returns the cover, its log and the paster path and size. In frame mode the player is released
 * first, and both saving and leaving wait for that release to finish.
 */
package com.ali.android.record.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ali.android.R;
import com.ali.android.record.bean.bubble.BubbleController;
import com.ali.android.record.bean.bubble.BubbleConfig;
import com.ali.android.record.bean.bubble.BubbleState;
import com.ali.android.record.bean.bubble.BubbleUtils;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.CoverLog;
import com.ali.android.record.ui.widget.AlbumCoverPicker;
import com.ali.android.record.ui.widget.AlbumCoverView;
import com.ali.android.record.ui.widget.SelectPickView;
import com.ali.android.record.ui.widget.VideoCoverPicker;
import com.ali.android.record.ui.widget.VideoCoverPlayPatentView;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.EditTextDialog;

import java.util.ArrayList;

public class VideoCoverActivity extends BaseLifeCycleActivity {

    private VideoCoverPicker videoCoverPicker;
    private AlbumCoverPicker albumCoverPicker;
    private MagicPlayerView playerView;
    private AlbumCoverView albumCoverView;
    private VideoCoverPlayPatentView coverPlayerParent;

    // editor
    private ViewGroup bubbleEditLayout;
    private BubbleController bubbleEditor;

    private View confirmView;
    private View backView;

    /**
     * Bubble state from the cover the video arrived with, or null if it had none. It is used to
     * restore the bubble on open and, in onBackPressed, to detect unsaved edits.
     */
    private BubbleState coverState;
    private Video video;
    private String videoPath;
    private String coverImagePath;
    private String selectedCoverPath;
    /**
     * In album mode this is an index into localMediaList, truncated to int when used. In frame
     * mode it is handed to videoCoverPicker.setCurrent as the starting position.
     */
    private float coverPickerCurrent;
    /**
     * Frame time from the picker, reused for seekTo. Every check uses coverTime > 0, so 0 means no
     * frame was chosen and playback stays where it is.
     */
    private long coverTime;
    /**
     * Becomes true once the user finishes a drag on the frame picker. The frame-mode confirm event
     * reports it as "1" or "0".
     */
    private boolean userSetCover;
    /**
     * Style id of the current bubble. It feeds the analytics asset name and the CoverLog coverPos.
     */
    private int bubbleType;
    private ArrayList<String> localMediaList;

    /**
     * Both confirm branches save first and then report. In album mode the picker value is reported
     * 1-based, so index 0 is sent as "1". In frame mode only whether the user touched the picker
     * is sent. saveCover may still be waiting on the player when the report fires.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_iv_back) {
                onBackPressed();
            } else if (v.getId() == R.id.ugc_album_crop_confirm) {
                if (VideoTypeUtil.isResType5Video(video)) {
                    saveCover();
                    RecordAnalytics.reportCoverEvent("confirm", video, BubbleUtils.getBubbleAssetName(bubbleType),
                            bubbleEditor.getText(), (int) (coverPickerCurrent + 1) + "", bubbleType);
                } else {
                    saveCover();
                    RecordAnalytics.reportCoverEvent("confirm", video, BubbleUtils.getBubbleAssetName(bubbleType),
                            bubbleEditor.getText(), userSetCover ? "1" : "0", bubbleType);
                }
            }
        }
    };

    private VideoCoverPicker.PickTimeListener pickTimeListener = new VideoCoverPicker.PickTimeListener() {

        @Override
        public void onPickTimeChanged(long pickTime) {
            // The time is stored as well as seeked to, so onResume and the player's onPlaying
            // callback can return to this frame.
            playerView.seekTo(pickTime);
            coverTime = pickTime;
        }

        @Override
        public void onPickFinished() {
            userSetCover = true;
            RecordAnalytics.reportCoverEvent("picture", video, BubbleUtils.getBubbleAssetName(bubbleType), null, null, bubbleType);
        }

    };

    private SelectPickView.PickSelectListener pickSelectListener = index -> {
        // Out-of-range indexes are ignored. With three images, only 0, 1 and 2 change the
        // selection.
        if (index >= 0 && index <= localMediaList.size() - 1) {
            coverPickerCurrent = index;
            selectedCoverPath = localMediaList.get(index);
            albumCoverView.setCover(selectedCoverPath);
        }
    };

    private BubbleController.BubbleListener bubbleListener = new BubbleController.BubbleListener() {
        @Override
        public void onBubbleSelected(BubbleConfig bubble) {
            String coverText = bubbleEditor.getBubbleCache().getText();
            // The text dialog opens only when the tapped style is already the selected one, or
            // when there is no text yet. Switching to a different style keeps the current text.
            // bubbleType is updated after this check, so the comparison uses the previous style.
            if (bubbleType == bubble.styleId || TextUtils.isEmpty(coverText)) {
                showEditDialog(coverText, text -> {
                    bubbleEditor.setCacheFlag(true);
                    bubbleEditor.setText(text);
                });
            }
            bubbleType = bubble.styleId;
            RecordAnalytics.reportCoverEvent("select", video, BubbleUtils.getBubbleAssetName(bubble.styleId), null, null, bubble.styleId);
        }

        @Override
        public void onBubbleCleared() {
            RecordAnalytics.reportCoverEvent("delete", video, BubbleUtils.getBubbleAssetName(bubbleType), null, null, bubbleType);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the user scrubs frames.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.activity_video_cover);

        // readIntent must run first, because every later step reads video. Views must exist before
        // listeners are bound. setupCover comes last because it relies on the picker index and the
        // bubble editor.
        readIntent();
        initViews();
        bindListeners();
        updateViewVisibility();
        setupPicker();
        setupCover();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen returns the preview to the chosen frame and does not leave it
        // at the start.
        if (coverTime > 0 && playerView != null) {
            playerView.seekTo(coverTime);
        }
        RecordAnalytics.reportCoverEditStart(video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordAnalytics.reportCoverEditEnd(video);
    }

    private void initViews() {
        coverPlayerParent = findViewById(R.id.cover_player_parent);
        backView = findViewById(R.id.id_iv_back);
        confirmView = findViewById(R.id.ugc_album_crop_confirm);
        videoCoverPicker = findViewById(R.id.coverPicker);
        albumCoverPicker = findViewById(R.id.album_cover_Picker);
        playerView = findViewById(R.id.magic_player);
        albumCoverView = findViewById(R.id.local_pic_cover_view);
        // Inflated with playerView only for layout parameters and not attached here. setupCover
        // hands it to coverPlayerParent when AppContext.isReady() is false.
        bubbleEditLayout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.ucg_cover_edit_layout, playerView, false);
        bubbleEditor = new BubbleController(getApplicationContext(), (RecyclerView) findViewById(R.id.coverTextBgList), bubbleEditLayout, findViewById(R.id.edit_cover_hint));
    }

    /**
     * Called only in frame mode, from setupCover. The video is loaded muted, with its filter and
     * pasters when present.
     */
    private void initPlayer() {
        // load source
        playerView.loadDataSource(video.getPath(), true);
        playerView.setLooping(false);
        playerView.setDisplayType(1);
        playerView.setOnPlayerStateListener(new MagicPlayerView.PlayerStateListener() {
            @Override
            public void onPlaying() {
                // seek to user picker time
                if (coverTime > 0) {
                    // Playback is resumed and moved to the saved frame. With coverTime 0 it is
                    // left alone.
                    playerView.resumePlayback();
                    playerView.seekTo(coverTime);
                }
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }
        });
        playerView.setSizeChangedListener(new MagicPlayerView.SizeChangedListener() {
            // Only the first video size callback positions the bubble. Later size changes are
            // ignored, so the restored bubble is not laid out again.
            boolean sizeReported = false;

            @Override
            public void onVideoSizeChanged(int videoW, int videoH) {
                if (!sizeReported) {
                    sizeReported = true;
                    // Leaves a 32dp margin on each side. If 32dp is 84 px on a 1080-wide video,
                    // the bubble is capped at 1080 - 168 = 912.
                    bubbleEditor.getBubbleCache().setMaxWidth(videoW - ScreenUtils.dpToPx(32.0F) * 2);
                    // The saved bubble is restored against the real video size. Album mode does
                    // this in setupCover with a size of 0, 0.
                    if (coverState != null) {
                        bubbleType = coverState.typeId;
                        bubbleEditor.showBubble(coverState, videoW, videoH);
                    }
                    Log.e("CoverFrameView", "width:" + videoW + " height:" + videoH);
                }
            }

            @Override
            public void onLayoutSizeChanged(int layoutW, int layoutH) {
            }
        });
        // Both the video track and the music track are muted for the preview.
        playerView.setVolume(0f);
        playerView.setMusicVolume(0f);

        // A lookup filter is applied only to isResType2 videos that carry a filter.
        if (VideoTypeUtil.isResType2(video)) {
            if (video.getFilter() != null) {
                playerView.setLookupFilter(video.getFilter().getPath());
            }
        }
        // Render tasks are set only when CoverUtil produces at least one paster task.
        if (!CollectionUtils.isEmpty(CoverUtil.createPasterTasks(video, false))) {
            playerView.setRenderTask(CoverUtil.createPasterTasks(video, false));
        }
    }

    private void updateViewVisibility() {
        // The two modes show mutually exclusive pickers and previews.
        if (VideoTypeUtil.isResType5Video(video)) {
            videoCoverPicker.setVisibility(View.GONE);
            albumCoverPicker.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            albumCoverView.setVisibility(View.VISIBLE);
        } else {
            videoCoverPicker.setVisibility(View.VISIBLE);
            albumCoverPicker.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            albumCoverView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        videoCoverPicker.setPickTimeListener(pickTimeListener);
        bubbleEditor.setListener(bubbleListener);
        albumCoverPicker.setSelectedPickListener(pickSelectListener);
    }

    private void readIntent() {
        // The caller must supply "key_video". The next line dereferences it.
        video = getIntent().getParcelableExtra("key_video");
        videoPath = video.getPath();
        Cover cover = video.getCover();
        // Without a cover, the defaults stay in place: time 0, picker index 0 and no bubble state.
        if (cover != null) {
            coverImagePath = cover.getImagePath();
            coverTime = cover.getImageTime();
            coverPickerCurrent = cover.getCoverPickerCurrent();
            coverState = cover.getBubble();
        }
        localMediaList = video.getLocalMediaList();
    }

    private void setupPicker() {
        if (VideoTypeUtil.isResType5Video(video)) {
            // If the media list is null or empty, the album picker is left unconfigured.
            if (localMediaList != null && localMediaList.size() > 0) {
                albumCoverPicker.setCoverList(localMediaList);
                albumCoverPicker.setCurrentPicker((int) coverPickerCurrent);
            }
        } else {
            videoCoverPicker.setup(56, 24, 7);
            videoCoverPicker.setVideoPath(videoPath);
            videoCoverPicker.setCurrent(coverPickerCurrent);
        }
    }

    private void setupCover() {
        if (VideoTypeUtil.isResType5Video(video)) {
            if (localMediaList != null && localMediaList.size() > 0) {
                // The saved index is truncated, so 2.0 selects the third image. It must be below
                // the list size.
                selectedCoverPath = localMediaList.get((int) coverPickerCurrent);
                albumCoverView.setCover(selectedCoverPath);
                if (coverState != null) {
                    bubbleType = coverState.typeId;
                    // The bubble is restored with a size of 0, 0 because there is no video surface
                    // in album mode.
                    bubbleEditor.showBubble(coverState, 0, 0);
                }
            }
        } else {
            initPlayer();
        }

        if (!AppContext.isReady()) {
            coverPlayerParent.setCoverView(bubbleEditLayout);
        }
    }

    private void saveCover() {
        // The picker's work is stopped before the cover is captured.
        if (videoCoverPicker != null) {
            videoCoverPicker.stop();
        }

        BubbleState bubbleState = null;
        // A bubble is saved only when its text is non-empty. Clearing the text therefore gives a
        // cover with a null bubble.
        if (!TextUtils.isEmpty(bubbleEditor.getBubbleCache().getText())) {
            bubbleState = new BubbleState();
            bubbleState.text = bubbleEditor.getText();
            bubbleState.typeId = bubbleEditor.getBubbleCache().getStyle().getStyleId();
            bubbleState.tag = bubbleEditor.getBubbleCache().getStyle().toString();
            // Placement is read back from the bubble view's transforms. scaleX stands in for the
            // uniform scale.
            bubbleState.translationX = bubbleEditor.getBubbleView().getTranslationX();
            bubbleState.translationY = bubbleEditor.getBubbleView().getTranslationY();
            bubbleState.rotation = bubbleEditor.getBubbleView().getRotation();
            bubbleState.scale = bubbleEditor.getBubbleView().getScaleX();
        }
        final Cover cover = new Cover();
        cover.setImagePath(coverImagePath);
        cover.setImageTime(coverTime);
        // userSet is always true here, because this path runs only from the confirm button.
        cover.setUserSet(true);
        cover.setBubble(bubbleState);
        // Album mode stores the image index. Frame mode stores the picker's current position.
        cover.setCoverPickerCurrent(VideoTypeUtil.isResType5Video(video) ? coverPickerCurrent : videoCoverPicker.getCurrent());

        final CoverLog coverLog = CoverLog.builder()
                .coverClass(BubbleUtils.getBubbleAssetName(bubbleType))
                .coverName(bubbleEditor.getText())
                .coverPos(String.valueOf(bubbleType))
                .userSet(true)
                .build();
        // The cover is set before rendering, so the video passed to CoverUtil.generateCover
        // already carries the new bubble and frame time.
        video.setCover(cover);

        // Album mode publishes at once. Frame mode releases the player first and publishes from
        // the release callback.
        if (VideoTypeUtil.isResType5Video(video)) {
            publishCover(cover, coverLog);
        } else if (playerView != null) {
            runAfterPlayerStop(() -> publishCover(cover, coverLog));
        }
    }

    private void publishCover(final Cover cover, final CoverLog coverLog) {
        CoverUtil.generateCover(this, CoverUtil.CoverInfo.builder()
                .video(video)
                .drawBubble(true)
                .drawPaster(true)
                .build(), new CoverUtil.CoverListener() {
            @Override
            public void onSuccess(final String pasterPath, final int pasterWidth, final int pasterHeight) {
                // setResult and finish run through AppContext.postToMain, the same as the failure
                // path.
                AppContext.postToMain(() -> {
                    Intent intent = new Intent();
                    // The caller reads these five extras from the RESULT_OK intent.
                    intent.putExtra("key_cover", cover);
                    intent.putExtra("key_cover_log", coverLog);
                    intent.putExtra("key_paster_path", pasterPath);
                    intent.putExtra("key_paster_width", pasterWidth);
                    intent.putExtra("key_paster_height", pasterHeight);
                    setResult(RESULT_OK, intent);
                    finish();
                });
            }

            @Override
            public void onFailure() {
                AppContext.postToMain(() -> {
                    // On failure setResult is never called, so the caller gets the default
                    // Activity result, RESULT_CANCELED.
                    ToastUtils.showToastRes(R.string.record_cover_fail);
                    finish();
                });
            }
        });
    }

    private void showEditDialog(String initialText, final ResultCallback resultCallback) {
        bubbleEditor.setCacheFlag(true);
        EditTextDialog editDialog = new EditTextDialog(this);
        // Bubble text is capped at 40 characters.
        editDialog.setMaxLength(40);
        editDialog.setInitialText(initialText);
        // The mention listener delivers the final text to the caller's callback. The text-changed
        // listener updates the bubble live as the user types.
        editDialog.setMentionListener(resultCallback::onResult);
        editDialog.setTextChangedListener(text -> bubbleEditor.setText(text));
        editDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Treats a missing original bubble as empty text with type 0, and as no position change.
        String oldText = coverState == null ? "" : coverState.text;
        String coverText = bubbleEditor.getText() == null ? "" : bubbleEditor.getText();
        int oldBgType = coverState == null ? 0 : coverState.typeId;
        int bgType = bubbleEditor.getBubbleCache() == null || bubbleEditor.getBubbleCache().getStyle() == null ? 0
                : bubbleEditor.getBubbleCache().getStyle().getStyleId();
        boolean isPosChanged = coverState != null && bubbleEditor.getBubbleView() != null && (coverState.translationX != bubbleEditor.getBubbleView().getTranslationX()
                || coverState.translationY != bubbleEditor.getBubbleView().getTranslationY()
                || coverState.scale != bubbleEditor.getBubbleView().getScaleX()
                || coverState.rotation != bubbleEditor.getBubbleView().getRotation());

        // Leaves without asking only if the picker value, text, style and placement all match what
        // was loaded. For example, if a cover opened with text "Hi" and style 3, retyping "Hi"
        // counts as unchanged.
        if (coverPickerCurrent == videoCoverPicker.getCurrent() && oldText.equals(coverText) && bgType == oldBgType && !isPosChanged) {
            exitEditor();
        } else {
            CommonDialog dialog = CommonDialog.create(this)
                    .setContentRes(R.string.ugc_cover_edit_quit)
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onSingleButtonClick() {

                        }

                        @Override
                        public void onRightClick() {
                            // Only the right button discards the edits. The other callbacks do
                            // nothing, so the user stays in the editor.
                            exitEditor();
                        }

                        @Override
                        public void onDismiss(boolean isOutSide) {

                        }

                        @Override
                        public void onLeftClick() {

                        }
                    });
            dialog.display();
        }
    }

    /**
     * Frame mode may leave only after the player has finished releasing.
     */
    private void exitEditor() {
        if (VideoTypeUtil.isResType5Video(video)) {
            super.onBackPressed();
        } else if (playerView != null) {
            runAfterPlayerStop(() -> {
                super.onBackPressed();
            });
        }
    }

    /**
     * Replaces the seeking listener from initPlayer and then releases the player. The callback
     * runs from onPaused, which fires after release. The listener is cleared first so that a later
     * onPaused cannot run the callback a second time. If playerView is null, the callback never
     * runs.
     */
    private void runAfterPlayerStop(final PlayerStopCallback cb) {
        if (playerView != null) {
            // set listener
            playerView.setOnPlayerStateListener(new MagicPlayerView.PlayerStateListener() {
                @Override
                public void onPlaying() {

                }

                @Override
                public void onPaused() {
                    // called after release
                    playerView.setOnPlayerStateListener(null);
                    if (cb != null) {
                        cb.onDone();
                    }
                }

                @Override
                public void onStopped() {

                }
            });
            playerView.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker and player are stopped again here in case the activity is destroyed without
        // going through confirm or back.
        if (videoCoverPicker != null) {
            videoCoverPicker.stop();
        }
        if (playerView != null) {
            playerView.release();
        }
        if (bubbleEditor != null) {
            // Detaches the layout listener that BubbleController registered.
            bubbleEditor.removeLayoutListener();
        }
    }

    /**
     * Receives the final text when the bubble edit dialog finishes.
     */
    interface ResultCallback {
        void onResult(String content);
    }

    /**
     * Runs once the player has been released in runAfterPlayerStop.
     */
    private interface PlayerStopCallback {
        void onDone();
    }

}
