/*
 * Handles clicks on a music row for both local and online tracks, keeping a single active row
 * through a MusicItemCallback that owns the active position and the RecyclerView. bind must run
 * before any click, because it stores that callback, hands the row's views to a
 * MusicItemViewHolder and excludes the select area from swipe-back; unbind undoes the exclusion.
 * Online tracks are downloaded through the shared DownloadManager, with a listener that updates
 * progress and selects the track only while its row is still active. Rows are redrawn through
 * refreshItem, and progress views are found by adapter position on the main thread rather than
 * through this holder.
 */
package com.ali.android.record.ui.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.MusicHolderBean;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.ali.android.record.ui.adapter.music.holder.MusicItemViewHolder;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.ZipPathUtil;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.MainThreadUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

import java.util.ArrayList;

public class MusicClickHandler extends RecyclerView.ViewHolder {

    private ImageView playPauseButton;
    private View selectContainer;
    private MageLoadingView progressView;
    private ImageView progressBackground;
    private MusicItemCallback callback;
    /**
     * Looked up once per holder from the hosting Activity; when it is null, bind and unbind skip
     * the swipe-back calls.
     */
    private final SwipeBackLayout swipeBack;

    public interface MusicItemCallback{
        void scrollToLastItem(int position);
        void refreshItem(int position);
        void setActivePosition(int position);
        int getActivePosition();
        RecyclerView getRecyclerView();
    }

    public MusicClickHandler(View itemView) {
        super(itemView);
        this.playPauseButton = (ImageView)itemView.findViewById(R.id.ugc_music_play_pause);
        this.selectContainer = itemView.findViewById(R.id.ugc_music_select_container);
        this.progressView = (MageLoadingView)itemView.findViewById(R.id.ugc_music_progress);
        this.progressBackground = (ImageView)itemView.findViewById(R.id.progress_background);
        // The item view's context must be an Activity, otherwise this cast throws.
        this.swipeBack = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) itemView.getContext());
    }

    public void bind(MusicHolderBean bean, VideoMusicAdapter.MusicActionListener listener, MusicItemCallback itemCallback){
        callback = itemCallback;
        // The row's position is stored as the view id and its MusicInfo as a tag, then the row
        // content is bound by a MusicItemViewHolder built on the same view.
        itemView.setId(bean.getPosition());
        itemView.setTag(R.id.music_mode, bean.getMusicInfo());
        final MusicItemViewHolder holder = new MusicItemViewHolder(itemView);
        holder.setAdapterListener(listener);
        holder.setPlaybackCallback(itemCallback);
        holder.bindData(bean, this);
        if(swipeBack != null){
            // Swipes that start on the select container are ignored by swipe-back; unbind removes
            // the container again.
            swipeBack.addIgnoredView(selectContainer);
        }
    }

    public void unbind(){
        if(swipeBack != null){
            swipeBack.removeIgnoredView(selectContainer);
        }
    }

    public void onLocalMusicClick(final MusicInfo info,
                               final int viewPosition,
                               ArrayList<MusicInfo> musicList,
                               VideoMusicAdapter.MusicActionListener listener){
        if (viewPosition < 0 || viewPosition >= musicList.size()) {
            return;
        }
        // Clicking the active row toggles playback: onMusicPlayToggle returning true shows the
        // pause icon, false the play icon. With a null listener the icon is left alone.
        if (viewPosition == callback.getActivePosition()) { // pause or resume
            if (listener != null) {
                if (listener.onMusicPlayToggle(info, viewPosition)) {
                    playPauseButton.setImageResource(R.drawable.ugc_icon_pause_music);
                } else {
                    playPauseButton.setImageResource(R.drawable.ugc_icon_play_music);
                }
            }
        }else{
            // Selecting another row reports it, redraws the old active row, moves the active
            // position and redraws the new one; for example, with row 2 active a click on row 5
            // gives refreshItem(2), active 5, refreshItem(5).
            if (listener != null) {
                listener.onMusicSelect(info, viewPosition);
            }
            callback.refreshItem(callback.getActivePosition());
            callback.setActivePosition(viewPosition);
            callback.refreshItem(viewPosition);
        }
    }

    public void onOnlineMusicClick(final MusicInfo info,
                            final int viewPosition,
                            final int position,
                            ArrayList<MusicInfo> musicList,
                            Video video,
                            VideoMusicAdapter.MusicActionListener mListener){
        if (viewPosition < 0 || viewPosition >= musicList.size()) {
            return;
        }
        // A file at info.path means the track is already downloaded and can be played or selected
        // at once; otherwise the click starts or cancels a download.
        final boolean isExists = FileUtils.isFileExists(info.path);
        if (isExists) { // 已经下载
            // pause or resume
            if (viewPosition == callback.getActivePosition()) {
                if (mListener != null) {
                    if (mListener.onMusicPlayToggle(info, viewPosition)) {
                        playPauseButton.setImageResource(R.drawable.ugc_icon_pause_music);
                    } else {
                        playPauseButton.setImageResource(R.drawable.ugc_icon_play_music);
                    }
                }
                return;
            }

            if (mListener != null) {
                // Zip tracks are unpacked into a folder named by md5 under the music directory
                // when that folder is missing, and the media and subtitle paths are then pointed
                // into it before the listener selects the track.
                if (ZipPathUtil.isZipFile(info.musicBean.url)) {
                    boolean unzipFileExist = FileUtils.isFileExists(StoragePaths.getMusicDir() + info.musicBean.md5);
                    if (!unzipFileExist) {
                        ZipPathUtil.unzipResource(info.musicBean.md5);
                    }
                    resolvePaths(info);
                }
                mListener.onMusicSelect(info, viewPosition);
            }
            // A download still running for the previous active row is cancelled before the active
            // row moves here.
            if(callback.getActivePosition()>-1 && callback.getActivePosition()< musicList.size()){
                cancelDownload(musicList.get(callback.getActivePosition()));
            }
            callback.refreshItem(callback.getActivePosition());
            callback.setActivePosition(viewPosition);
            callback.refreshItem(callback.getActivePosition());
        } else { // 未下载
            // Clicking the row whose download is running cancels it and leaves no active row;
            // clicking any other undownloaded row cancels the current active download, makes this
            // row active, starts its download and reports the choice to analytics.
            if (viewPosition == callback.getActivePosition()) {
                cancelDownload(info);
                callback.setActivePosition(-1);
            }else {
                if(callback.getActivePosition()>-1){
                    cancelDownload(musicList.get(callback.getActivePosition()));
                }
                callback.setActivePosition(viewPosition);
                downloadMusic(info,viewPosition,mListener);
                RecordAnalytics.reportMusicSelect("download", position, info, video,
                        "online", null, null);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
            callback.refreshItem(callback.getActivePosition());
        }
    }

    /**
     * The request saves to info.path, the same path onOnlineMusicClick checks to decide whether
     * the track is downloaded. A new listener is added for every download started.
     */
    private void downloadMusic(final MusicInfo info,final int viewPosition,VideoMusicAdapter.MusicActionListener mListener){
        MusicBean music = info.musicBean;
        final DownloadRequest req = new DownloadRequest();
        req.url = music.url;
        req.md5 = music.md5;
        req.filePath = info.path;
        DownloadManager.getInstance().enqueue(req);

        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo downloadInfo) {

            }

            @Override
            public void onStart(DownloadInfo downloadInfo) {

            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                // Progress is drawn only while this row is still the active one, so events that
                // arrive after the user has moved to another row are dropped.
                if (viewPosition == callback.getActivePosition()) {
                    updateProgressAt(downloadInfo.progress, viewPosition);
                }
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                // A finished download redraws the row and selects the track.
                if (viewPosition == callback.getActivePosition()) {
                    resetAfterPause(info,viewPosition,mListener);
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {

            }

            @Override
            public void onFailure(DownloadInfo downloadInfo) {
                // Runs on the main thread, clears the active row and hides this holder's progress
                // views so the play button shows again.
                MainThreadUtils.post(() -> {
                    callback.setActivePosition(-1);
                    ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
                    progressView.setVisibility(View.GONE);
                    progressBackground.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onError(DownloadInfo downloadInfo) {

            }
        });

        // After 200 ms the holder then bound at viewPosition is looked up, so the loading
        // animation starts on whichever holder shows that row; a row off screen gets none.
        MainThreadUtils.postDelayed(() -> {
            MusicClickHandler handler =
                    (MusicClickHandler)callback.getRecyclerView().findViewHolderForAdapterPosition(viewPosition);
            if (handler != null && handler.progressView != null) {
                handler.progressView.playLottie();
                handler.progressView.setVisibility(View.VISIBLE);
                handler.progressBackground.setVisibility(View.VISIBLE);
            }
        }, 200);
    }


    /**
     * Cancels by the track's URL, then redraws the row active at call time, which in the click
     * handlers is still the row being left.
     */
    private void cancelDownload(MusicInfo info){
        MusicBean music = info.musicBean;
        DownloadManager.getInstance().cancel(music.url);
        callback.refreshItem(callback.getActivePosition());
    }

    /**
     * Runs on the main thread through post; zip tracks are unzipped without first checking for the
     * folder and their paths resolved before the track is selected.
     */
    private void resetAfterPause(final MusicInfo info,final int viewPosition,VideoMusicAdapter.MusicActionListener mListener){
        MainThreadUtils.post(() -> {
            callback.refreshItem(viewPosition);
            if (mListener != null) {
                if (ZipPathUtil.isZipFile(info.musicBean.url)) {
                    ZipPathUtil.unzipResource(info.musicBean.md5);
                    resolvePaths(info);
                }
                mListener.onMusicSelect(info, viewPosition);
            }
        });
    }

    /**
     * The boolean picks which file is resolved: true for the media path, false for the subtitle
     * path. Nothing changes for a null info or an empty URL.
     */
    private void resolvePaths(MusicInfo musicInfo) {
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.musicBean.url)) {
            return;
        }
        musicInfo.path = ZipPathUtil.resolveShowSkillPath(musicInfo.musicBean.url,musicInfo.musicBean.md5, true);
        musicInfo.subtitlePath = ZipPathUtil.resolveShowSkillPath(musicInfo.musicBean.url,musicInfo.musicBean.md5, false);
    }

    /**
     * Looks up the holder at viewPosition on the main thread and sets its progress; nothing
     * happens while that row is off screen.
     */
    private void updateProgressAt(final int progress, int viewPosition){
        MainThreadUtils.post(() -> {
            MusicClickHandler handler = (MusicClickHandler) callback.getRecyclerView()
                    .findViewHolderForAdapterPosition(viewPosition);
            if (handler != null && handler.progressView != null) {
                handler.progressView.setCurProgress(progress);
            }
        });
    }
}
