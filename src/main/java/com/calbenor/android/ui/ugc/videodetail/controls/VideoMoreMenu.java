/*
 * Drives the three-dot "more" menu on a video detail page. Each click on the more icon builds a
 * fresh MoreMenuDialog whose items depend on the favorite flag, download permission and whether
 * the signed-in user owns the video, then sends the chosen item to an action method. Most actions
 * report a statistics event, call GatewayApi and post a SyncEvent. Download runs as a chain:
 * network check, login, share request, storage permission, URL decryption, then a DownloadManager
 * request whose callbacks the shared listener mirrors into a loading dialog. The favorited flag
 * and sharePlayUrl are shared between the menu builder, the actions and that listener.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.manager.share.dialog.MageReportDialog;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.presenter.BaseVideoPagePresenter;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LikeData;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.share.ShareMsg;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.SnackbarHelper;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.MoreMenuDialog;
import com.calbenor.base.widget.dialog.MenuItem;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.io.File;

public class VideoMoreMenu extends BaseVideoPagePresenter {

    /**
     * Local favorite state that chooses between the add and remove menu items; set by setFavorited
     * and flipped by the favorite actions without waiting for a server reply.
     */
    private boolean favorited;
    /**
     * Decrypted URL of the current download; every listener callback compares its request URL
     * against this, so events for other downloads on the shared DownloadManager are ignored.
     */
    private String sharePlayUrl;

    /**
     * At most one menu is kept: a new click dismisses the previous one, and onInvisible clears it.
     */
    private MoreMenuDialog moreMenu;

    /**
     * Created only in onStart and only when the activity is not full screen, which is why the
     * other callbacks test it for null.
     */
    private Dialog loadingDialog;

    /**
     * Registered in startShare on the singleton DownloadManager; it removes itself on success,
     * cancel or failure of the matching URL, so it stays attached for one download at a time.
     * onPending and onError do nothing.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onPending(DownloadInfo info) {

        }

        @Override
        public void onStart(DownloadInfo info) {
            // In full screen no dialog is created, and loadingDialog keeps whatever it held
            // before.
            if (info.request.url.equals(sharePlayUrl) && !AndroidUtil.isFullScreen(activity)) {
                loadingDialog = DialogHelper.showLoading(activity, true, null);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the back key, so back cannot close the dialog;
                        // it closes only through the cancel control or when the download ends.
                        if (KeyEvent.KEYCODE_BACK == keyCode) {//监听返回键
                            return true;
                        }
                        return false;
                    }
                });
                MageLoadingView loadingView = loadingDialog.findViewById(R.id.loading_view);
                loadingView.startProgressAnimation();
                if (loadingDialog != null) {
                    loadingView.resetProgress();
                    // Cancel control: cancels by URL, resets the bar, closes the dialog outside
                    // full screen and logs a cancel with the video's tracking params; the
                    // resulting onCancel callback then unregisters the listener.
                    loadingView.setCancelListener(v -> {
                        DownloadManager.getInstance().cancel(sharePlayUrl);
                        loadingView.resetProgress();
                        if (!AndroidUtil.isFullScreen(activity)) {
                            loadingDialog.dismiss();
                        }
                        FeedLogUtils.logDownloadCancel("", buildTrackParams());
                    });
                }
            }
        }

        @Override
        public void onProgress(DownloadInfo info) {
            // Progress from DownloadInfo is passed straight to the loading view.
            if (info.request.url.equals(sharePlayUrl)) {
                if (loadingDialog != null) {
                    MageLoadingView loadingView = loadingDialog.findViewById(R.id.loading_view);
                    loadingView.setCurProgress(info.progress);
                }
            }
        }

        @Override
        public void onSuccess(DownloadInfo info) {

            if (info.request.url.equals(sharePlayUrl)) {
                if (loadingDialog != null) {
                    MageLoadingView loadingView = loadingDialog.findViewById(R.id.loading_view);
                    // Forces the bar to 100 before closing, so it shows complete even if the last
                    // progress report was lower.
                    loadingView.setCurProgress(100);
                    if (!AndroidUtil.isFullScreen(activity)) {
                        loadingDialog.dismiss();
                    }
                }
                FeedLogUtils.logDownloadSuccess("", buildTrackParams());
                // Uses the same path startShare gave as the request's filePath, so the file handed
                // to scanMediaFile is the one just written.
                AndroidUtil.scanMediaFile(getSavePath(getMediaInfo().getId()));
                ToastUtils.showToastRes(R.string.ugc_me_profile_saved);
                // Here this is the anonymous listener, the same instance as downloadListener, so
                // this undoes the addListener in startShare.
                DownloadManager.getInstance().removeListener(this);
            }
        }

        @Override
        public void onCancel(DownloadInfo info) {

            if (info.request.url.equals(sharePlayUrl)) {
                DownloadManager.getInstance().removeListener(this);
            }
        }

        @Override
        public void onFailure(DownloadInfo info) {

            if (info.request.url.equals(sharePlayUrl)) {
                if (loadingDialog != null) {
                    MageLoadingView loadingView = loadingDialog.findViewById(R.id.loading_view);
                    // On failure the bar is reset instead of left at its last value; the
                    // DownloadInfo error message goes into the fail log.
                    loadingView.resetProgress();
                    if (!AndroidUtil.isFullScreen(activity)) {
                        loadingDialog.dismiss();
                    }
                }
                FeedLogUtils.logDownloadFail("", buildTrackParams(), info.errorMessage);
                ToastUtils.showToastRes(R.string.share_download_fail);
                DownloadManager.getInstance().removeListener(this);
            }
        }

        @Override
        public void onError(DownloadInfo info) {

        }
    };

    @SuppressLint("ClickableViewAccessibility")
    VideoMoreMenu(VideoDetailFragment fragment) {
        super(fragment);
        fragment.findViewByIdSafe(R.id.iv_more).setOnClickListener(v -> {

            VideoDetailStatistics.getInstance(activity).reportThreeDotsTop();
            if (moreMenu != null) {
                moreMenu.dismiss();
                moreMenu = null;
            }

            moreMenu = new MoreMenuDialog(activity);
            buildMenu(moreMenu);
            moreMenu.setMenuListener(item -> {
                // Each case id matches an item added in buildMenu; the remove-favorite id goes to
                // bindListeners, which performs the removal.
                switch (item.getId()) {
                    case R.id.menu_play_add_fav:
                        VideoDetailStatistics.getInstance(activity).reportCollectionWindow();
                        addToFavorites();
                        break;
                    case R.id.menu_play_del_fav:
                        bindListeners();
                        break;
                    case R.id.menu_play_report:
                        showReportDialog();
                        break;
                    case R.id.menu_play_ad_star:
                        openAdStar();
                        break;
                    case R.id.menu_play_contribute_duet:
                        contributeDuet();
                        break;
                    case R.id.menu_play_delete:
                        deleteVideo();
                        break;
                    case R.id.menu_play_download:
                        downloadVideo();
                        break;
                    case R.id.menu_play_duet_switch:
                        toggleDuet();
                        break;
                    case R.id.menu_play_dislike:
                        dislikeVideo();
                        break;
                    default:
                        break;
                }
            });
            moreMenu.show();
        });
    }

    /**
     * These presenter callbacks are left empty; the menu reads media info on demand through
     * getMediaInfo instead.
     */
    @Override
    protected void onInfoLoaded(MGMediaInfo info, boolean updated) {

    }

    @Override
    protected void onSyncInfo(MGMediaInfo info) {

    }

    @Override
    protected void onLikeStateChanged(LikeData likeData) {

    }

    //收藏逻辑
    private void bindListeners() {
        // Clears the flag first so the next menu offers add again, then deletes the favorite and
        // posts FAV_DEL; unlike addToFavorites there is no login check or toast.
        favorited = false;
        GatewayApi.deleteFavorite(getMediaInfo().getId(), 0);
        SyncManager.getInstance().post(SyncEvent.SyncType.FAV_DEL, getMediaInfo().getId());
    }

    private void addToFavorites() {
        // When logged out, opens a login dialog tagged ADD_FAV; on success the method calls itself
        // and now takes the logged-in branch. If login is not completed, nothing happens.
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            ServiceRegistry.getUserManager().createLoginDialog(activity, new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    addToFavorites();
                }
            }, IUserManager.LoginSource.ADD_FAV);
        } else {
            // The flag, sync event and toast follow the request immediately; the addFavorite
            // result is not awaited.
            favorited = true;
            GatewayApi.addFavorite(getMediaInfo().getId(), 0);
            SyncManager.getInstance().post(SyncEvent.SyncType.FAV_ADD, getMediaInfo().getId());
            ToastUtils.showToastRes(R.string.add_fav_success);
        }
    }

    //弹窗Report过程，包括增加report埋点
    private void showReportDialog() {
        MGMediaInfo info = getMediaInfo();
        VideoDetailStatistics.getInstance(activity).reportReportWindow();
        MageReportDialog dialog = new MageReportDialog(activity);
        // The report dialog receives the video id, title and owner id.
        dialog.setVideoInfo(info.getId(), info.getTitle(), info.getOwnerId());
        dialog.show();
    }

    //dislike逻辑
    private void dislikeVideo() {
        VideoDetailStatistics.getInstance(activity).reportDislikeWindow();
        // Dislike makes no gateway call; it posts the same DELETE sync type that deleteVideo posts
        // after a server-side delete.
        SyncManager.getInstance().post(SyncEvent.SyncType.DELETE, getMediaInfo().getId());
        ToastUtils.showToastRes(R.string.share_dislike);
    }

    //跳转Ad star网页
    private void openAdStar() {
        VideoDetailStatistics.getInstance(activity).reportAdStarWindow();
        // The page URL carries the user's language and the video id as query parameters and opens
        // in a web view titled with the ad star string.
        String vaka = "http://adstar.example/ad_star?lang=" + AppSettings.getLanguageUser();
        String url = vaka + "&vid=" + getMediaInfo().getId();
        NavigationUtils.openWebView(activity, url, AndroidUtil.getString(R.string.platform_ad_star));
    }

    //下载逻辑
    private void downloadVideo() {
        VideoDetailStatistics.getInstance(activity).reportDownloadWindow();
        // Offline, the snackbar's retry reruns this whole method, which checks the network again
        // and reports the download window event again.
        if (!NetworkUtils.isNetworkAvailable()) {
            SnackbarHelper.showSnackbar(activity, R.string.g_network_error, R.string.g_retry, v -> {
                downloadVideo();
            });
        } else {

            // Login is required; both branches end in shareVideo, and the login dialog here gets
            // no login source.
            if (ServiceRegistry.getUserManager().isLoggedIn()) {
                shareVideo();
            } else {
                ServiceRegistry.getUserManager().createLoginDialog(activity,
                        new IUserManager.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                shareVideo();
                            }
                        }, null);
            }
        }
    }

    private void shareVideo() {
        // Requests share info with type 2, the video id, two empty strings and 0; the response
        // carries the encrypted play URL that startShare downloads. A network error only shows a
        // toast.
        GatewayApi.shareVideo(2, getMediaInfo().getId(), "", "",
                0, new ResponseCallback<BaseDataApiModel<ShareMsg>>() {
                    @Override
                    public void onSuccess(BaseDataApiModel<ShareMsg> response) {
                        // Skipped when the activity is finishing; otherwise only a granted storage
                        // permission continues to startShare, and denial does nothing.
                        if (!activity.isFinishing()) {
                            PermissionFlow.requestStorage((Activity) activity, new PermissionDialogCallback() {
                                @Override
                                public void onGranted() {
                                    startShare(response);
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showToastRes(R.string.g_network_error);
                    }
                });
    }

    private void startShare(BaseDataApiModel<ShareMsg> response) {
        // Stored before enqueueing so the listener can match callbacks for this download against
        // it.
        sharePlayUrl = AesCipher.decrypt(response.getData().getSharePlayUrl());
        DownloadRequest request = new DownloadRequest();
        request.url = sharePlayUrl;
        request.filePath = getSavePath(getMediaInfo().getId());
        DownloadManager.getInstance().enqueue(request);
        // Attaches the shared listener, which detaches itself once this URL succeeds, fails or is
        // cancelled.
        DownloadManager.getInstance().addListener(downloadListener);
    }

    private String getSavePath(String id) {
        // Creates the camera directory if needed; if it still does not exist the method returns
        // null.
        String dir = StoragePaths.getCameraDir();
        FileUtils.makeDirs(dir);
        if (!FileUtils.isFileExists(dir)) {
            return null;
        }
        // For id "42" this gives "<cameraDir>/VIDEOAPP_42.mp4", so the same video always maps to
        // the same file name.
        return dir + File.separator + "VIDEOAPP_" + id + ".mp4";
    }

    //参与Duet
    private void contributeDuet() {
        // Reports the submit event, saves the contribution through the gateway and shows a success
        // toast without waiting for a reply.
        VideoDetailStatistics.getInstance(activity).reportDuetSubmit();
        GatewayApi.saveDuetContribute(getMediaInfo().getId());
        ToastUtils.showToastRes(R.string.video_detail_contribute_duet_suc);
    }

    //开关Duet
    private void toggleDuet() {
        MGMediaInfo info = getMediaInfo();
        // Sends 1 when duet is currently allowed (switching off) and 0 when it is not, reporting
        // the matching event; a toast is shown only on the off branch.
        if (info.getVideo().isAllowDuet()) {
            ToastUtils.showToastRes(R.string.video_detail_dute_switch_off_suc);
            VideoDetailStatistics.getInstance(activity).reportDuetOff();
            GatewayApi.setDuet(info.getId(), 1);
        } else {
            VideoDetailStatistics.getInstance(activity).reportDuetOn();
            GatewayApi.setDuet(info.getId(), 0);
        }
        // Flips the local flag so the next menu shows the opposite switch label.
        info.getVideo().setAllowDuet(!info.getVideo().isAllowDuet());
    }

    //构建更多菜单选项
    private void buildMenu(MoreMenuDialog menu) {
        // With no media info the menu stays empty. Order: favorite item, download if allowed, then
        // owner items (ad star, duet items when a video exists, delete) or viewer items (report,
        // then dislike when the config allows).
        MGMediaInfo info = getMediaInfo();
        if (info != null) {
            if (!favorited) {
                menu.addItem(new MenuItem(R.id.menu_play_add_fav, R.drawable.detail_ic_add_fav, AndroidUtil.getString(R.string.video_detail_more_add_fav)));
            } else {
                menu.addItem(new MenuItem(R.id.menu_play_del_fav, R.drawable.detail_ic_del_fav, AndroidUtil.getString(R.string.video_detail_more_del_fav)));
            }
            if (canDownload()) {
                menu.addItem(new MenuItem(R.id.menu_play_download, R.drawable.detail_ic_download_file, AndroidUtil.getString(R.string.share_download)));
            }

            if (isOwner()) {
                menu.addItem(new MenuItem(R.id.menu_play_ad_star, R.drawable.detail_ic_ad_star, AndroidUtil.getString(R.string.platform_ad_star)));
                if (info.getVideo() != null) {
                    // Allowed: contribute plus a switch labelled off; not allowed: only a switch
                    // labelled on. Both switches use the same icon.
                    if (info.getVideo().isAllowDuet()) {
                        menu.addItem(new MenuItem(R.id.menu_play_contribute_duet, R.drawable.detail_ic_contribute_duet, AndroidUtil.getString(R.string.video_detail_contribute_duet)));
                        menu.addItem(new MenuItem(R.id.menu_play_duet_switch, R.drawable.detail_ic_duet_on, AndroidUtil.getString(R.string.video_detail_more_duet_off)));
                    } else {
                        menu.addItem(new MenuItem(R.id.menu_play_duet_switch, R.drawable.detail_ic_duet_on, AndroidUtil.getString(R.string.video_detail_more_duet_on)));
                    }
                }
                menu.addItem(new MenuItem(R.id.menu_play_delete, R.drawable.detail_ic_delete, AndroidUtil.getString(R.string.video_detail_more_delete)));
            } else {
                menu.addItem(new MenuItem(R.id.menu_play_report, R.drawable.detail_ic_report, AndroidUtil.getString(R.string.platform_report)));
                if (info.getConfig().isShowDislike()) {
                    menu.addItem(new MenuItem(R.id.menu_play_dislike, R.drawable.detail_ic_dislike, AndroidUtil.getString(R.string.platform_dislike)));
                }
            }
        }
    }

    //判断是否可以下载
    private boolean canDownload() {
        MGMediaInfo info = getMediaInfo();
        if (info != null && info.getVideo() != null) {
            // The owner can always download; anyone else depends on isDownloadPrivacy. Without a
            // video object the answer is false.
            if (info.getOwnerId().equals(ServiceRegistry.getUserManager().getUid())) {
                return true;
            }
            return info.isDownloadPrivacy();
        }
        return false;
    }

    //判断是否作者
    private boolean isOwner() {
        MGMediaInfo info = getMediaInfo();
        // An empty owner id never counts as ownership, even if getUid were also empty.
        return info != null && !TextUtils.isEmpty(info.getOwnerId()) && info.getOwnerId().equals(ServiceRegistry.getUserManager().getUid());
    }

    //删除视频
    private void deleteVideo() {
        VideoDetailStatistics.getInstance(activity).reportDeleteWindow();
        // Asks for confirmation: the left button only reports a cancel, and the right button
        // performs the delete.
        CommonDialog.create(activity).setContentRes(R.string.ugc_feed_delete_video)
                .setRightTextRes(R.string.ugc_feed_delete_video_confirm)
                .setRightTextColor(R.color.C6)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        VideoDetailStatistics.getInstance(activity).reportCancelDeleteClick();
                    }

                    @Override
                    public void onRightClick() {
                        MGMediaInfo info = getMediaInfo();
                        if (info != null) {
                            VideoDetailStatistics.getInstance(activity).reportConfirmDeleteClick();
                            GatewayApi.deleteVideo(info.getId(), new ResponseCallback<BaseApiModel>() {
                                @Override
                                public void onSuccess(BaseApiModel response) {
                                    // On success the activity is finished, then the DELETE sync
                                    // event is posted on the main thread 300 ms later using the id
                                    // captured before finishing.
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    AppContext.postToMainDelayed(() -> {
                                        SyncManager.getInstance().post(SyncEvent.SyncType.DELETE, info.getId());
                                    }, 300L);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // On failure the page stays open and only a toast is shown.
                                    ToastUtils.showToastRes(R.string.ugc_delete_fail);
                                }
                            });
                        }
                    }

                    @Override
                    public void onDismiss(boolean isbyUser) {

                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                })
                .display();
    }

    /**
     * Tracking payload for the download logs; isDueted is false when there is no video object.
     */
    private FeedLogUtils.DownloadLogInfo buildTrackParams() {
        MGMediaInfo info = getMediaInfo();
        return FeedLogUtils.DownloadLogInfo.builder()
                .videoId(info.getId())
                .videoTitle(info.getTitle())
                .avatarId(info.getOwnerId())
                .avatarTitle(info.getOwnerName())
                .isDueted(info.getVideo() != null && info.getVideo().isDueted())
                .build();
    }

    /**
     * Seeds the favorite flag from outside; it affects only the next menu build, not a menu
     * already showing.
     */
    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }


    @Override
    public void onInvisible() {
        // Closes any open menu when the page is no longer visible, so a stale menu cannot act on
        // another video.
        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }
}
