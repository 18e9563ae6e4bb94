/*
 * Renders and drives one row of the music picker: bindData copies a MusicHolderBean into fields,
 * then fills the cover, title, artist, duration and tags, and finally sets the play and trim
 * state. The row the playback callback reports as active gets either a loading view while its
 * download is queued or running, or, once the file exists, a pause icon, an add/use button and,
 * when cropping is allowed, a scrollable waveform for picking a start point. Scroll events convert
 * the scroll offset into start and end times, and the end of a touch reports the chosen start in
 * milliseconds to the adapter listener. The holder is reused across rows, so most setters reset
 * views that an earlier bind may have changed.
 */
package com.ali.android.record.ui.adapter.music.holder;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.bean.MusicHolderBean;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.ali.android.record.ui.adapter.holder.MusicClickHandler;
import com.ali.android.record.ui.widget.MusicHorizontalScrollView;
import com.ali.android.record.ui.widget.MusicWaveView;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ProduceEvent;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the views of one music row plus the data of the row currently bound; every bindData call
 * overwrites that data, and setPlaybackCallback must be called first because the play-state step
 * reads the callback without a null check.
 */
public class MusicItemViewHolder {

    private Context context;
    private View itemContainer;
    private View selectView;
    private TextView addButton;
    private View selectContainer;
    private ImageView thumbnail;
    private TextView durationText;
    private TextView nameText;
    private TextView creationTypeText;
    private TextView subtitleText;
    private TextView artistText;
    private TextView startText;
    private TextView endText;
    private ImageView playPauseButton;
    private ImageView beginImage;
    private ImageView selectCover;
    private ImageView videoListIcon;
    private ImageView tagImage;
    private ImageView progressBackground;
    private MusicHorizontalScrollView scrollBar;
    private MageLoadingView progressView;
    private MusicWaveView waveView;

    private Video video;
    /**
     * Taken from the bound Video, or 0 when the bean has no video; it selects the online click
     * path and whether the trim controls are shown.
     */
    private int resType;
    private int position;
    /**
     * Length of the recording window in milliseconds, or -1 when no fixed window applies; it
     * decides how the end time and the selection cover width are derived.
     */
    private int displayTime;
    private boolean canCrop;
    private MusicInfo musicInfo;
    private ArrayList<MusicInfo> musicList;
    private VideoMusicAdapter.AdapterType adapterType;

    private MusicClickHandler clickHandler;
    private VideoMusicAdapter.MusicActionListener adapterListener;
    private MusicClickHandler.MusicItemCallback playbackCallback;

    public MusicItemViewHolder(View view) {
        context = view.getContext();
        addButton = view.findViewById(R.id.ugc_music_add_btn);
        thumbnail = view.findViewById(R.id.ugc_music_thumbnail);
        durationText = view.findViewById(R.id.ugc_music_duration);
        nameText = view.findViewById(R.id.ugc_music_name);
        creationTypeText = view.findViewById(R.id.ugc_music_creation_type);
        subtitleText = view.findViewById(R.id.ugc_music_has_subtitle);
        artistText = view.findViewById(R.id.ugc_music_artist);
        startText = view.findViewById(R.id.ugc_music_start_txt);
        endText = view.findViewById(R.id.ugc_music_end_txt);
        playPauseButton = view.findViewById(R.id.ugc_music_play_pause);
        beginImage = view.findViewById(R.id.ugc_music_begin_img);
        selectCover = view.findViewById(R.id.ugc_music_selcet_cover);
        videoListIcon = view.findViewById(R.id.ugc_music_video_list_icon);
        tagImage = view.findViewById(R.id.ugc_music_tag);
        progressBackground = view.findViewById(R.id.progress_background);

        scrollBar = view.findViewById(R.id.ugc_music_scroll_bar);
        progressView = view.findViewById(R.id.ugc_music_progress);
        waveView = view.findViewById(R.id.ugc_music_wave_view);
        selectView = view.findViewById(R.id.ugc_music_select_view);

        selectContainer = view.findViewById(R.id.ugc_music_select_container);
        itemContainer = view.findViewById(R.id.ugc_music_item_container);
    }

    /**
     * Fields are assigned before the four view steps because each step reads them; musicInfo must
     * be non-null, since the cover and music steps dereference it at once.
     */
    public void bindData(MusicHolderBean holderBean, MusicClickHandler handler) {
        //bind data
        video = holderBean.getVideo();
        resType = video == null ? 0 : video.getResType();
        position = holderBean.getPosition();
        displayTime = holderBean.getRecordDuration();
        canCrop = holderBean.isCanCrop();
        musicInfo = holderBean.getMusicInfo();
        musicList = holderBean.getData();
        adapterType = holderBean.getAdapterType();
        clickHandler = handler;

        loadThumbnail();
        bindMusic();
        updatePlayState();
        updateSelectState();
    }

    public void setAdapterListener(VideoMusicAdapter.MusicActionListener listener) {
        adapterListener = listener;
    }

    public void setPlaybackCallback(MusicClickHandler.MusicItemCallback callback) {
        playbackCallback = callback;
    }

    //加载封面
    private void loadThumbnail() {
        MusicBean musicBean = musicInfo.musicBean;
        if (musicBean != null) {
            //local music do not need smart url
            if (musicBean.poster != null) {

                // A row counts as online when the list itself is online, or when a mixed
                // (non-local) list marks the item's srcPosition as "online"; local rows always get
                // the local placeholder, and a null poster leaves the current image in place.
                boolean isOnline = (adapterType == VideoMusicAdapter.AdapterType.ONLINE) ||
                        (adapterType != VideoMusicAdapter.AdapterType.LOCAL && !TextUtils.isEmpty(musicInfo.srcPosition)
                                && "online".equals(musicInfo.srcPosition));
                if (isOnline) {
                    // Requests a square image sized to 46dp in pixels, with a default drawable
                    // until it loads and the image directory as the storage location.
                    ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                            .view(thumbnail)
                            .uri(ImageUrlBuilder.buildSquareUrl(musicBean.poster, ScreenUtils.dpToPx(46.0F)))
                            .defaultResource(R.drawable.music_item_default_ic)
                            .storage(StoragePaths.getImageDir())
                            .build());
                } else {
                    thumbnail.setImageResource(R.drawable.loacl_music_item_default_ic);
                }
            }
        }
    }

    //加载音频，绑定/刷新音频数据，事件
    private void bindMusic() {
        MusicBean musicBean = musicInfo.musicBean;
        if (musicBean != null) {
            //更新时长
            updateDuration(musicBean);
            //updateTitle
            updateTitle(musicBean);
            //显示演唱者信息
            updateArtist(musicBean);
            //推荐音乐标签
            updateRecommendTag(musicBean);
            //设置点击事件
            bindItemClick();
            // The loading views are hidden here and only shown again by updateAddButton when the
            // active row's download is queued or running.
            progressView.setVisibility(View.GONE);
            progressBackground.setVisibility(View.GONE);
            itemContainer.setTag(clickHandler);
        }
    }

    private void updateRecommendTag(MusicBean musicBean) {
        // Only the value 1 shows the tag; any other value hides it, so a reused row never keeps an
        // earlier tag.
        if (1 == musicBean.recommend) {
            tagImage.setVisibility(View.VISIBLE);
        } else {
            tagImage.setVisibility(View.GONE);
        }
    }

    /**
     * The click is debounced and dispatched by list type: online lists use the online path, local
     * lists the local path, and mixed lists use the online path only when srcPosition is exactly
     * "online" (an empty or any other value falls back to local).
     */
    private void bindItemClick() {
        ViewUtils.setDebouncedClickListener(itemContainer, v -> {
            if (adapterType == VideoMusicAdapter.AdapterType.ONLINE) {//在线音乐列表
                clickHandler.onOnlineMusicClick(musicInfo, position, resType, musicList, video, adapterListener);
            } else if (adapterType == VideoMusicAdapter.AdapterType.LOCAL) {//本地音乐列表
                clickHandler.onLocalMusicClick(musicInfo, position, musicList, adapterListener);
            } else {//综合类型列表
                if (TextUtils.isEmpty(musicInfo.srcPosition)) {  //本地音乐
                    clickHandler.onLocalMusicClick(musicInfo, position, musicList, adapterListener);
                } else if ("online".equals(musicInfo.srcPosition)) {  //在线音乐列表
                    clickHandler.onOnlineMusicClick(musicInfo, position, resType, musicList, video, adapterListener);
                } else {  //本地音乐列表
                    clickHandler.onLocalMusicClick(musicInfo, position, musicList, adapterListener);
                }
            }
        });
    }

    //更新音乐时长
    private void updateDuration(MusicBean musicBean) {
        // Duration is in milliseconds; for example 185000 gives 185000 / 60000 = 3 minutes and
        // 185000 % 60000 / 1000 = 5 seconds.
        int minutes = musicBean.duration / 60000;
        int seconds = musicBean.duration % 60000 / 1000;
        durationText.setText(String.format(context.getString(R.string.record_music_time), minutes, seconds));
        // Offset 0 fills the start and end labels as if the selection began at the very start of
        // the track.
        updateProgress(0, musicBean.duration, displayTime);
    }

    private void updateArtist(MusicBean musicBean) {
        // Color, clickability and the list icon are reset first so that a reused row does not keep
        // the link styling or icon of the previous item.
        artistText.setTextColor(context.getResources().getColor(R.color.C3));
        artistText.setClickable(false);
        videoListIcon.setVisibility(View.GONE);
        if (VideoMusicAdapter.AdapterType.USER_INFO == adapterType) {
            //用户页的个人音乐歌单显示播放量＋参与人数
            if (musicBean.videoCount == 0) {
                // On the user page the line shows play count and post count; with no posts only
                // the play count appears, or an empty string when both are zero, e.g. 1200 plays
                // and 3 posts give the streams text, " / ", then the plural posts text.
                artistText.setText(musicBean.videoPlayCount == 0 ? "" : formatStreamCount(musicBean.videoPlayCount));
            } else {
                String playCountPart = musicBean.videoPlayCount == 0 ? "" : (formatStreamCount(musicBean.videoPlayCount) + " / ");
                String postCountPart = context.getResources().getQuantityString(R.plurals.posts, musicBean.videoCount, musicBean.videoCount);
                artistText.setText(String.format("%s%s", playCountPart, postCountPart));
            }
            if (musicBean.videoCount > 0 && !TextUtils.isEmpty(musicBean.sourceId)) {
                videoListIcon.setVisibility(View.VISIBLE);
                // The icon appears only when there are posts and a sourceId to open the topic list
                // for.
                videoListIcon.setOnClickListener(v -> RecordNav.navigateToTopic(context, musicBean.sourceId, 4));
            }
        } else {
            if (musicBean.singer != null && !musicBean.singer.isEmpty()) {
                artistText.setText(musicBean.singer);
                //artist 点击可跳转主页
                if (!TextUtils.isEmpty(musicBean.uid) && !"0".equals(musicBean.uid)) {
                    artistText.setTextColor(context.getResources().getColor(R.color.C9));
                    artistText.setClickable(true);
                    expandTouchArea();
                    artistText.setOnClickListener(v -> {
                        RecordNav.navigateToUserMusic(context, musicBean.uid);
                    });
                }
                //artist “未知”国际化
                if (musicBean.singer.equals("<unknown>")) {
                    artistText.setText(context.getResources().getString(R.string.record_music_unknown));
                }
            } else {
                artistText.setText(context.getResources().getString(R.string.record_music_unknown));
            }
        }

        // Adds a 6dp left gap when a subtitle or creation-type badge may sit beside the artist
        // text; the check reads the bean fields even for local lists, where updateTitle hides
        // those badges.
        boolean isShow = (musicBean.hasSubtitle == 1 || musicBean.creationType != 0);
        if (isShow) {
            artistText.setPadding(ScreenUtils.dpToPx(6.0F), 0, 0, 0);
        } else {
            artistText.setPadding(0, 0, 0, 0);
        }
    }

    private void updateTitle(MusicBean musicBean) {
        // Local lists use the display name stored on MusicInfo and never show the badges; other
        // lists use the bean title.
        if (adapterType == VideoMusicAdapter.AdapterType.LOCAL) {
            nameText.setText(musicInfo.display_name);
            creationTypeText.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
        } else {
            nameText.setText(musicBean.title);
            //字幕是否开启
            if (musicBean.hasSubtitle == 1) {
                subtitleText.setVisibility(View.VISIBLE);
            } else {
                subtitleText.setVisibility(View.GONE);
            }

            //创作类型：原创/翻唱
            switch (musicBean.creationType) {
                case 0:
                    creationTypeText.setVisibility(View.GONE);
                    break;
                case 1:
                    creationTypeText.setText(R.string.record_music_creation_type_original);
                    creationTypeText.setTextColor(context.getResources().getColor(R.color.C6));
                    creationTypeText.setBackgroundResource(R.drawable.bg_c6_radius_2);
                    creationTypeText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    creationTypeText.setText(R.string.record_music_creation_type_cover);
                    creationTypeText.setTextColor(context.getResources().getColor(R.color.C7));
                    creationTypeText.setBackgroundResource(R.drawable.bg_c7_radius_2);
                    creationTypeText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    //更新播放状态
    private void updatePlayState() {
        // Only the active row goes through the download/file check; all other rows fall back to
        // the play icon, hide the selection panel and drop the scroll listener so their scrolling
        // no longer updates time labels.
        if (position == playbackCallback.getActivePosition()) {
            updateAddButton();
        } else {
            progressView.setVisibility(View.GONE);
            progressBackground.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ugc_icon_play_music);
            selectContainer.setVisibility(View.GONE);
            scrollBar.setScrollViewListener(null);
        }
    }

    //更新裁剪状态
    private void updateSelectState() {
        // When VideoTypeUtil.isResTypeFive(resType) is true the trim cover, time labels and begin
        // marker are hidden and scrolling is disabled.
        if (VideoTypeUtil.isResTypeFive(resType)) {
            selectCover.setVisibility(View.GONE);
            startText.setVisibility(View.GONE);
            endText.setVisibility(View.GONE);
            beginImage.setVisibility(View.GONE);
            scrollBar.setScrollEnable(false);
            scrollBar.setScrollViewListener(null);
        } else {
            // The controls are re-shown and the listener re-attached only when the cover is
            // currently hidden, so repeated binds of a normal row do not redo this work.
            if (selectCover.getVisibility() == View.GONE) {
                selectCover.setVisibility(View.VISIBLE);
                startText.setVisibility(View.VISIBLE);
                endText.setVisibility(View.VISIBLE);
                beginImage.setVisibility(View.VISIBLE);
                scrollBar.setScrollEnable(true);
                setScrollListener();
            }
        }
    }

    //更新裁剪时间
    private int scrollX;
    /**
     * Offset is a horizontal scroll in pixels across the waveform width; with duration 120000,
     * width 600 and offset 150, startMs is 30000, and with displayTime 15000 endMs is 45000, so
     * the labels read 0 minutes 30 seconds and 0 minutes 45 seconds.
     */
    private void updateProgress(int offset, int duration, int displayTime) {
        float startMs = duration * ((float) offset / waveView.getMusicLayoutWidth());
        float endMs;
        if (displayTime == -1) {
            if (isOverLimit(duration)) {
                endMs = (float) RecordConfig.getMaxDuration();
            } else {
                endMs = duration;
            }
        } else {
            endMs = Math.min(displayTime, duration) + startMs;
        }
        float startSec = startMs / 1000;
        float startMinute = startSec / 60;
        // Remaining seconds are rounded up, so a start of 30.2 seconds is labelled as second 31
        // while the minute is truncated.
        int startSecRest = (int) Math.ceil(startSec % 60);
        startText.setText(String.format(context.getString(R.string.record_music_time), (int) startMinute, startSecRest));

        float endSec = endMs / 1000;
        float endMinute = endSec / 60;
        int endSecRest = (int) Math.round(Math.ceil(endSec % 60));
        endText.setText(String.format(context.getString(R.string.record_music_time), (int) endMinute, endSecRest));
    }

    //更新添加按钮
    private void updateAddButton() {
        // Rows whose download is started (1) or running (2) show the loading view in place of the
        // play button and selection.
        if (DownloadManager.getInstance().getTaskStatus(musicInfo.musicBean.url) == 1
                || DownloadManager.getInstance().getTaskStatus(musicInfo.musicBean.url) == 2) {
            selectContainer.setVisibility(View.GONE);
            progressView.resetProgress();
            progressView.setVisibility(View.VISIBLE);
            progressBackground.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
        } else if (FileUtils.isFileExists(musicInfo.path)) {
            selectContainer.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ugc_icon_pause_music);
            if (canCrop) {
                selectView.setVisibility(View.VISIBLE);
                updateTrimRange();
                // With cropping the add button narrows to 64dp to leave room for the selection
                // view, and the callback is asked to scroll the list for this position; without it
                // the button spans the full width.
                addButton.getLayoutParams().width = ScreenUtils.dpToPx(64.0F);
                if (playbackCallback != null) {
                    playbackCallback.scrollToLastItem(position);
                }
            } else {
                selectView.setVisibility(View.GONE);
                addButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (adapterType == VideoMusicAdapter.AdapterType.USER_INFO) {
                addButton.setText(R.string.use);
            } else {
                addButton.setText(R.string.ugc_music_button_add);
            }
            // On the user page the button reports a plain click; elsewhere it reports an add with
            // the one-based position (position + 1).
            addButton.setOnClickListener((View v) -> {
                if (adapterType == VideoMusicAdapter.AdapterType.USER_INFO) {
                    if (adapterListener != null) {
                        adapterListener.onMusicClick(musicInfo);
                    }
                } else {
                    if (adapterListener != null) {
                        adapterListener.onMusicAdd(musicInfo, position + 1);
                    }
                }
            });
        } else {
            // Neither downloading nor present on disk: the row shows the play icon with no loading
            // view and no selection panel.
            progressView.setVisibility(View.GONE);
            progressBackground.setVisibility(View.GONE);
            selectContainer.setVisibility(View.GONE);
            playPauseButton.setImageResource(R.drawable.ugc_icon_play_music);
        }
    }

    //更新裁剪范围，初始化宽度
    private void updateTrimRange() {
        setScrollListener();
        waveView.setDisplayTime(displayTime);
        waveView.setTotalTime(musicInfo.musicBean.duration);
        int startTime = 0;
        // With a fixed window the cover gets a 32dp right margin and the waveform is 136dp
        // narrower than the screen; without one it is 104dp narrower.
        if (displayTime != -1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectCover.getLayoutParams();
            layoutParams.rightMargin = ScreenUtils.dpToPx(32.0F);
            selectCover.setLayoutParams(layoutParams);
            selectCover.setImageResource(R.drawable.ugc_bg_music_select_bg);
            waveView.updateWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(136.0F));
            // The stored start is kept when enough track remains after it; otherwise the start
            // moves back so the window ends at the track end, e.g. duration 60000, window 15000,
            // stored start 50000 gives max(0, 45000) = 45000.
            if (musicInfo.getMusicBean().duration - musicInfo.musicBean.startTime > displayTime) {
                startTime = musicInfo.musicBean.startTime;
            } else {
                startTime = Math.max(0, musicInfo.getMusicBean().duration - displayTime);
            }
        } else {
            if (isOverLimit(musicInfo.getMusicBean().duration)
                    || musicInfo.getMusicBean().startTime + RecordConfig.getMaxDuration() > musicInfo.getMusicBean().duration) {
                selectCover.setImageResource(R.drawable.ugc_bg_music_select_bg);
            } else {
                selectCover.setImageResource(R.drawable.ugc_bg_music_select_end_bg);
            }
            waveView.updateWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(104.0F));
            if (musicInfo.getMusicBean().duration - musicInfo.musicBean.startTime > RecordConfig.getMaxDuration()) {
                startTime = musicInfo.musicBean.startTime;
            } else {
                startTime = Math.max(0, musicInfo.getMusicBean().duration - RecordConfig.getMaxDuration());
            }
        }
        // For these resource types the sizes are set but no scroll position is applied.
        if (VideoTypeUtil.isResTypeFive(resType)) {
            return;
        }
        if (musicInfo.musicBean.duration != 0) {
            // Start time is mapped back to pixels; the product is computed in long so start times
            // times layout width cannot overflow int, e.g. 45000 × 600 / 60000 = 450.
            int scrollOffset = (int) ((long) startTime * waveView.getMusicLayoutWidth() / musicInfo.musicBean.duration);
            updateProgress(scrollOffset, musicInfo.musicBean.duration, displayTime);
            // The scroll is posted so that it runs after the scroll view has laid out with the new
            // waveform width.
            scrollBar.post(() -> scrollBar.scrollTo(scrollOffset, 0));
        } else {
            // A zero duration cannot be mapped to a scroll offset, so the row reports an analytics
            // event with the music identifiers instead of dividing by zero.
            Map<String, String> args = new HashMap<>();
            args.put("music_dur", musicInfo.musicBean.duration + "");
            args.put("music_local_id", "" + musicInfo.localId);
            args.put("music_id", musicInfo.musicBean.id);
            args.put("music_src_position", musicInfo.srcPosition);

            ProduceEvent event = new ProduceEvent();
            event.setActionAndRecord("MUSIC_DUR");
            event.addArgs(args);

            AnalyticsReporter.reportShow(event);
        }
    }

    private void setScrollListener() {
        scrollBar.setScrollViewListener(new MusicHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrolled(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The last x is kept so that onTouchEnd can convert it, since that callback
                // carries no position.
                scrollX = x;
                updateProgress(x, musicInfo.musicBean.duration, displayTime);
            }

            @Override
            public void onTouchEnd() {
                if (adapterListener != null) {
                    // Converts pixels back to milliseconds, e.g. scrollX 150 on a 600px waveform
                    // of a 120000 ms track gives 30000, reported with the one-based position.
                    int time = (int) ((float) scrollX / waveView.getMusicLayoutWidth() * musicInfo.musicBean.duration);
                    adapterListener.onMusicProgress(musicInfo, position + 1, time);
                }
                playPauseButton.setImageResource(R.drawable.ugc_icon_pause_music);
            }

            @Override
            public void onOverScroll(boolean start) {
                // The cover drawable is swapped at the start or end edge only when there is no
                // fixed window and isOverLimit reports false for the track duration.
                if (displayTime == -1 && !isOverLimit(musicInfo.getMusicBean().duration)) {
                    if (start) {
                        selectCover.setImageResource(R.drawable.ugc_bg_music_select_bg);
                    } else {
                        selectCover.setImageResource(R.drawable.ugc_bg_music_select_end_bg);
                    }
                }
            }
        });
    }

    /**
     * True when the configured maximum duration is greater than the given track duration.
     */
    private boolean isOverLimit(int duration) {
        return RecordConfig.getMaxDuration() > duration;
    }

    private void expandTouchArea() {
        // The artist's hit rectangle is taken and extended 6dp downward, then installed on the
        // item container so touches just below the text reach the artist link.
        Rect rect = new Rect();
        artistText.getHitRect(rect);
        rect.bottom += ScreenUtils.dpToPx(6.0F);
        TouchDelegate touchDelegate = new TouchDelegate(rect, artistText);
        itemContainer.setTouchDelegate(touchDelegate);
    }

    /**
     * A count of exactly 1 uses the singular string with the literal "1"; any other count uses the
     * plural string with the number formatted by StringUtils.
     */
    private String formatStreamCount(int num) {
        if (num == 1) {
            return String.format(context.getString(R.string.stream), "1");
        } else {
            return String.format(context.getString(R.string.streams), StringUtils.formatNumber(num));
        }
    }
}
