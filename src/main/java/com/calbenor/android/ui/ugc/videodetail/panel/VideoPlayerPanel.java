/*
 * Hosts the album player, a paged picture player with optional music, on the video detail page.
 * The constructor inflates the player layout, hides the activity's loading view, wires touch and
 * swipe-back handling, then observes VideoPageModel. Media info goes to bindAlbum until the model
 * reports loaded, and to bindVideo afterwards, which only refreshes music and statistics. Playback
 * depends on three flags: resumed follows visibility, inScrollInteraction is set while the list's
 * row 0 is detached, and errorShown. interceptTouch claims touches inside the player only when the
 * list is not scrolled away and the last picture is showing.
 */
package com.calbenor.android.ui.ugc.videodetail.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.ugc.videodetail.Scenes;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.VideoPageModel;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LoadState;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.android.ui.widgets.TouchInteractionLayout;
import com.calbenor.base.basefragment.model.detail.AlbumItem;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;
import com.calbenor.base.ppt.AlbumInfo;
import com.calbenor.base.ppt.AlbumPlayer;
import com.calbenor.base.ppt.AlbumStatics;
import com.calbenor.base.ppt.Picture;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.swipeback.ViewPagerBinder;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerPanel implements PlayerPanelContract {
    private Activity activity;
    private VideoDetailFragment host;
    private FrameLayout playerContainer;
    /**
     * screenHeight starts as the screen height, but updateHeightFromAlbum overwrites it with the
     * computed player height, which updatePlayerHeight applies; minHeight is the lower bound.
     */
    private int screenWidth, screenHeight, minHeight;
    private VideoDetailRecyclerView recyclerView;
    private SwipeListener eventListener;
    private TouchInteractionLayout touchLayout;
    private boolean inScrollInteraction = false, errorShown = false, resumed = false;
    private Handler handler;
    private VideoPageModel pageModel;
    private MGMediaInfo mediaInfo;
    private AlbumPlayer player;
    private Scenes scenes;

    public VideoPlayerPanel(VideoDetailFragment host, Scenes scenes) {
        this.activity = host.getActivity();
        this.host = host;
        this.pageModel = ViewModelProviders.of(host).get(VideoPageModel.class);
        handler = new Handler();
        minHeight = activity.getResources().getDimensionPixelSize(R.dimen.video_detail_player_min_h);
        this.scenes = scenes;

        // initViews must come first because the observer callbacks use player, which it creates.
        initViews();
        observeData();
    }

    private void observeData() {
        pageModel.observeMediaInfo(host, mediaInfo -> {
            // Before the model reports loaded, the full album is built; after that only music and
            // statistics are refreshed.
            if (!pageModel.isLoaded()) {
                bindAlbum(mediaInfo);
            } else {
                bindVideo(mediaInfo);
            }
        });

        pageModel.observeLoadState(host, model -> {
            LoadState.LoadStateItem stateItem = model.getStates().get(LoadState.Type.VIDEO);
            // The same failure that makes the error page appear also pauses playback and blocks
            // autoplay from then on.
            if (stateItem.getState() == LoadState.State.FAIL && 10003 == stateItem.getCount()) {
                showError();
            }
        });
        // Registers this panel as a PageLifecycle with the host.
        host.addLifecycle(this);
    }

    @SuppressLint("InflateParams")
    public void initViews() {
        playerContainer = (FrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.ppt_detail_play_view, null);

        View view = activity.findViewById(R.id.loading);
        view.setVisibility(View.GONE);

        touchLayout = playerContainer.findViewById(R.id.video_container);
        touchLayout.setEventListener(touchListener);

        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        // Posted to the handler of the constructing thread, so the height is applied on a later
        // message after construction finishes.
        handler.post(() -> {
            updatePlayerHeight();
        });

        player = playerContainer.findViewById(R.id.pptPlayer);

        player.initStatistics();
        // The cast requires the activity to be a BaseFragmentActivity; the binder links its
        // swipe-back layout to the player's ViewPager.
        ViewPagerBinder binder = new ViewPagerBinder(((BaseFragmentActivity) activity).getSwipeBackLayout(), player.getViewPager());
        binder.bind();

        recyclerView = activity.findViewById(R.id.video_detail_recyclerview_id);
        recyclerView.getAdapter().addAttachListener(scrollListener);

        // No media info exists yet, so the statistics use the scene's single-detail video id with
        // an empty title.
        updateStatics();
    }

    private void updatePlayerHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) touchLayout.getLayoutParams();
        params.height = screenHeight;
        touchLayout.requestLayout();
    }

    @Override
    public void setEventListener(SwipeListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onVisible() {
        // onVisible sets resumed while onPageShow leaves it alone; both resume playback only if
        // shouldAutoPlay allows it.
        resumed = true;
        if (shouldAutoPlay())
            player.onResume();
    }

    @Override
    public void onPageShow() {
        if (shouldAutoPlay())
            player.onResume();
    }

    @Override
    public void onDestroy() {
        pausePlayer();
    }

    @Override
    public void onInvisible() {
        // Clearing resumed also stops the list attach listener from resuming playback later.
        resumed = false;
        player.onPause();
    }

    @Override
    public void onPageHide() {
        player.onPause();
    }

    @Override
    public View getView() {
        return playerContainer;
    }

    @Override
    public void resumePlayer() {

    }

    public void pausePlayer() {
        // Only reports the end of playback to the player; it does not call onPause.
        player.reportEnd();
    }

    /**
     * Row 0 of the detail list holds the player. When it scrolls out, playback pauses and touch
     * interception stops; when it returns, playback resumes only if the page is resumed, and the
     * ViewPager becomes the list's more important view again.
     */
    private CommentListAdapter.ViewAttachListener scrollListener = new CommentListAdapter.ViewAttachListener() {
        @Override
        public void onViewAttached(int position) {

            if (activity == null) return;
            if (position == 0) {
                if (resumed) {
                    player.onResume();
                }
                recyclerView.setMoreImportantView(player.getViewPager());
                inScrollInteraction = false;
            }
        }

        @Override
        public void onViewDetached(int position) {
            if (activity == null) return;
            if (position == 0) {
                player.onPause();
                recyclerView.setMoreImportantView(null);
                inScrollInteraction = true;
            }
        }
    };

    /**
     * Requires mediaInfo.getAlbum() to be non-null. Each album item becomes a Picture with its
     * size, music is taken from the topic song if there is one, and then the height and statistics
     * are updated.
     */
    public void bindAlbum(MGMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        AlbumInfo albumInfo = new AlbumInfo();

        final List<Picture> albumPictures = new ArrayList<>();
        for (AlbumItem albumItem : mediaInfo.getAlbum().getAlbumItems()) {
            Picture albumPicture = new Picture(albumItem.imageUrl);
            albumPicture.setHeight(albumItem.height);
            albumPicture.setWidth(albumItem.width);
            albumPictures.add(albumPicture);
        }
        albumInfo.setPages(albumPictures);
        if (mediaInfo.getTopicDetail() != null && mediaInfo.getTopicDetail().song != null) {
            albumInfo.setMusicId(mediaInfo.getTopicDetail().song.id);
            albumInfo.setMusicUri(mediaInfo.getTopicDetail().song.url);
            albumInfo.setMusicMd5(mediaInfo.getTopicDetail().song.md5);
        }

        player.setAlbumInfo(albumInfo);
        updateHeightFromAlbum();
        updatePlayerHeight();
        updateStatics();
    }

    // The player height follows the tallest picture ratio of the album, but never drops below the minimum height.
    private void updateHeightFromAlbum() {
        // Starts from a 1:1 ratio. Example: with a 1080 px width and items of 1080x1920 and
        // 1000x1000, 1920/1080 beats 1 and 1000/1000 does not, so the height is 1080*1920/1080 =
        // 1920. If every item has a zero side, max stays {1,1} and the height equals the width.
        int[] max = new int[]{1, 1};
        for (AlbumItem albumItem : mediaInfo.getAlbum().getAlbumItems()) {
            float ratio = (float) albumItem.height / albumItem.width;
            // The ratio is calculated before this check, but it is used only for items with
            // non-zero sides.
            if (albumItem.width != 0 && albumItem.height != 0) {
                if (ratio > (float) max[1] / max[0]) {
                    max[0] = albumItem.width;
                    max[1] = albumItem.height;
                }
            }
        }
        screenHeight = screenWidth * max[1] / max[0];
        screenHeight = screenHeight < minHeight ? minHeight : screenHeight;
    }

    public void bindVideo(MGMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        if (mediaInfo.getTopicDetail() != null && mediaInfo.getTopicDetail().song != null) {
            player.setMusicInfo(mediaInfo.getTopicDetail().song.id, mediaInfo.getTopicDetail().song.url, mediaInfo.getTopicDetail().song.md5);
        }

        updateStatics();
    }

    /**
     * Also true when no media is bound. With 5 pictures it is true only on index 4.
     */
    private boolean isLastAlbumItem() {
        return mediaInfo == null ||
                player.getViewPager().getCurrentItem() == mediaInfo.getAlbum().getAlbumItems().size() - 1;
    }

    @Override
    public boolean interceptTouch(MotionEvent event) {
        boolean playerClicked = false;
        if (event != null) {
            final int location[] = new int[2];
            playerContainer.getLocationOnScreen(location);
            // Raw screen coordinates of the event are compared with the container's on-screen
            // rectangle, so scrolling of the parent does not matter.
            Rect bounds = new Rect(location[0], location[1], location[0] + playerContainer.getWidth(), location[1] + playerContainer.getHeight());
            playerClicked = bounds.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return !inScrollInteraction && playerClicked && isLastAlbumItem();
    }

    private TouchInteractionLayout.TouchListener touchListener = new TouchInteractionLayout.TouchListener() {


        @Override
        public void onTouchMove(float d, float total) {
            // Swipe moves are forwarded only once a listener has been set.
            if (eventListener != null) eventListener.onSwipeMove(d, total);
        }
    };


    private boolean shouldAutoPlay() {
        // Autoplay needs the player row on screen, no error and a visible page.
        return !inScrollInteraction && !errorShown && resumed;
    }

    public void showError() {
        // errorShown is never cleared in this class, so autoplay stays off after an error.
        errorShown = true;
        player.onPause();
    }

    private void updateStatics() {
        if (player != null) {
            AlbumStatics albumStatics = player.getAlbumStatics();
            // Without media info, the scene's single-detail video id is used with an empty title;
            // buildParams also receives the possibly null mediaInfo.
            if (mediaInfo == null) {
                albumStatics.setAlbumIds(scenes.getSingleDetailModeUGCVideoId(), "");
            } else {
                albumStatics.setAlbumIds(mediaInfo.getId(), mediaInfo.getTitle());
            }
            player.setExtraMap(VideoDetailStatistics.buildParams(mediaInfo, scenes.getSingleDetailModeUGCVideoId(), (VideoUri) null));
        }
    }
}
