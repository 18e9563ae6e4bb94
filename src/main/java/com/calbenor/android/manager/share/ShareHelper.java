/*
 * Drives the share sheet for a video, user, hashtag, invite, album or web page, and sends the
 * chosen content to another app, the system chooser, the clipboard or an in-app web page.
 * showShareDialog prefetches the server share message into a cache keyed by share type, then shows
 * the platform dialog. A platform tap goes through onPlatformSelected, which fetches the cached or
 * remote message and sends it as text or as a video file. Video shares download the file on an
 * RxJava IO thread behind a progress dialog, may transcode an Instagram copy, and end with an
 * explicit ACTION_SEND intent. The dialog, currentTask and platform fields are shared, mutable
 * state across these steps, so one helper handles one share at a time.
 */
package com.calbenor.android.manager.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.ali.android.record.utils.VideoQualityPresets;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.manager.share.dialog.BaseDialog;
import com.calbenor.android.manager.share.dialog.PreparingDialog;
import com.calbenor.android.manager.share.dialog.UgcShareDialog;
import com.calbenor.android.third.FacebookPlatform;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.model.share.ShareMsg;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.network.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.beans.ConstructorProperties;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();
    /**
     * Input describing what is shared; its share type is changed by the dialog tabs, so later
     * lookups follow the latest type.
     */
    private ShareParams shareData;
    private Context context;
    /**
     * Whichever dialog is currently up: the platform sheet, a download or transcode progress
     * dialog. dismissDialog and the progress listeners act on it.
     */
    private Dialog dialog;
    /**
     * The running download, set right after subscribing in downloadAndShare and cleared when the
     * chain ends; the progress dialog's cancel and dismiss listeners cancel it through this field.
     */
    private ShareTask currentTask;
    /**
     * Set by the transcode dialog's cancel button and checked in onComplete, so a cancelled encode
     * is not shared.
     */
    private boolean transcodeCancelled;
    /**
     * Cache of server share messages keyed by the index from getShareTypeIndex, for example 2 for
     * VIDEO and -1 for WEB; getCachedShareMsg and fetchShareMsg read it before any network
     * request.
     */
    private SparseArray<ShareMsg> shareMsgs = new SparseArray<>();
    private ShareTracker tracker;
    /**
     * Bound to the main looper so work finishing on another thread can post UI actions back.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Platform chosen by the last tap; downloadAndShare, shareLocalFile, shareTextContent and
     * onShareFinished read this field, not a parameter, so it must be set before they run.
     */
    private PlatformType platform;
    private List<PlatformType> platformTypes;

    /**
     * Routes every platform tap in the share dialog to onPlatformSelected.
     */
    private SharePlatformAdapter.PlatformClickListener platformClickListener = new SharePlatformAdapter.PlatformClickListener() {
        @Override
        public void onPlatformClick(View v, PlatformType platform) {
            onPlatformSelected(platform);
        }
    };

    /**
     * Share targets with a title string resource, the target package, an icon, a flag that is true
     * only for AD_STAR, and an optional activity class. SYSTEM, COPY_LINK and AD_STAR have an
     * empty package because they do not target one app.
     */
    public enum PlatformType {
        FACEBOOK(R.string.platform_facebook, "com.facebook.katana", R.drawable.ic_facebook, false),
        WHATS_APP(R.string.platform_whatsapp, "com.whatsapp", R.drawable.ic_whatsapp, false),
        LINE(R.string.platform_line, "jp.naver.line.android", R.drawable.ic_line, false),
        /**
         * Both Instagram constants share one package and differ only by className, which
         * shareVideoToPackage sets on the intent to open the feed or the story handler.
         */
        INSTAGRAM(R.string.platform_instagram, "com.instagram.android", R.drawable.ic_ins, false, "com" +
                ".instagram.share.handleractivity.ShareHandlerActivity"),
        INSTAGRAM_STORY(R.string.platform_instagram_story, "com.instagram.android", R.drawable
                .ic_ins_story, false, "com" +
                ".instagram.share.handleractivity.StoryShareHandlerActivity"),
        MESSENGER(R.string.platform_messenger, "com.facebook.orca", R.drawable.ic_messenger, false),
        SHARE_IT(R.string.platform_shareit, "com.lenovo.anyshare.gps", R.drawable.ic_share_it,
                false),
        TWITTER(R.string.platform_twitter, "com.twitter.android", R.drawable.ic_twiiter, false),
        SYSTEM(R.string.platform_more, "", R.drawable.detail_share_system, false),
        COPY_LINK(R.string.platform_copy_link, "", R.drawable.detail_copy_link, false),
        AD_STAR(R.string.platform_ad_star, "", R.drawable.detail_ad_star, true);

        public int title;
        public String pkgName;
        public int icon;
        public boolean function;
        public String className;

        /**
         * Four-argument form leaves className empty, so the intent is limited to the package but
         * not to one activity.
         */
        PlatformType(int title, String pkgName, int icon, boolean function) {
            this(title, pkgName, icon, function, "");
        }

        PlatformType(int title, String pkgName, int icon, boolean function, String className) {
            this.title = title;
            this.pkgName = pkgName;
            this.icon = icon;
            this.function = function;
            this.className = className;
        }
    }

    /**
     * Result of fetchShareMsg: onSuccess gets the cached or freshly loaded message, onFailure is
     * called when the gateway request reports an error.
     */
    interface ShareCallback {
        void onSuccess(ShareMsg msg);

        void onFailure();
    }

    /**
     * What is being shared; getShareTypeIndex turns it into the numeric type that the gateway and
     * the cache use.
     */
    public enum ShareType {
        VIDEO, HASH_TAG, USER, INVITE, ALBUM, WEB, ASK_FOR_LIKE, INVITE_DUET
    }

    /**
     * Creates a tracker bound to the same share data, so every tracking call reports this share.
     */
    public ShareHelper(Context context, ShareParams shareData) {
        this.context = context;
        this.shareData = shareData;
        this.tracker = new ShareTracker(shareData);
    }

    /**
     * Any exception thrown by dismiss is caught and printed, so callers can invoke this from any
     * callback without a guard; a null or hidden dialog is skipped.
     */
    private void dismissDialog() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the video to a fixed local path and shares it, or shares the file right away when
     * it already exists. Nothing happens when the play URL is empty or the download folder cannot
     * be made.
     */
    private void downloadAndShare(final ShareMsg msg) {
        if (TextUtils.isEmpty(msg.getSharePlayUrl())) {
            Log.e(TAG, "shareInfo.getSharePlayUrl is null ");
            return;
        }
        boolean needSquardVideo = false;
        String downLoadUrl = AesCipher.decrypt(msg.getSharePlayUrl());
        // For Instagram targets whose id length is not 11, the squared stream is downloaded and
        // saved under the "_Ins.mp4" name; ids of length 11 are handled later by shareLocalFile
        // through transcoding.
        if (shareData.getId().length() != 11 && (PlatformType.INSTAGRAM == platform || PlatformType
                .INSTAGRAM_STORY ==
                platform)) {
            downLoadUrl = AesCipher.decrypt(msg.getShareSquaredPlayUrl());
            needSquardVideo = true;
        }
        String path = getVideoPath(needSquardVideo);

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // A file left by an earlier share is reused, so a second share of the same video skips the
        // network.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            shareLocalFile(platform, path);
            return;
        }

        // The listener holds the helper weakly and feeds byte progress into the PreparingDialog.
        final DownloadTask downloadTask = new DownloadTask(downLoadUrl, path, new
                ProgressListener(this));

        if (TextUtils.isEmpty(downLoadUrl)) return;
        Disposable disposable = Observable.just(downLoadUrl)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Uri>() {
                    @Override
                    public Uri apply(String url) throws Exception {
                        Uri uri;
                        try {
                            uri = Uri.fromFile(downloadTask.download());
                        } catch (Exception e) {
                            uri = Uri.EMPTY;
                        }
                        return uri;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable s) throws Exception {
                        showDownloadProgressDialog();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissDialog();
                        currentTask = null;
                    }
                })
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri uri) throws Exception {
                        // Asks the media scanner to index the new file so it shows in galleries,
                        // then shares it through the same path as an existing file.
                        if (!Uri.EMPTY.equals(uri)) {
                            context.sendBroadcast(new Intent(Intent
                                    .ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            tracker.trackFileSuccess(platform);

                            dismissDialog();
                            currentTask = null;
                            shareLocalFile(platform, uri.getPath());
                        } else {
                            dismissDialog();
                            currentTask = null;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        currentTask = null;
                    }
                });
        // Stored after subscribe returns; the progress dialog's cancel and dismiss listeners reach
        // the disposable and download task through this field.
        currentTask = new ShareTask(disposable, downloadTask);
    }

    /**
     * Builds the local file name from the share id: for id "abc" it gives dir/VMATE_abc.mp4, or
     * dir/VMATE_abc_Ins.mp4 when needSquare is true. Returns null when the folder is missing and
     * cannot be created.
     */
    private String getVideoPath(boolean needSquare) {
        String videoFileName;
        String path = StoragePaths.getVideoDownloadDir();
        File videoFolder = new File(path);
        if (!videoFolder.exists() && !videoFolder.mkdirs()) {
            return null;
        }
        videoFileName = path + File.separator + "VMATE_" + shareData.getId();
        if (needSquare) {
            videoFileName += "_Ins.mp4";
        } else {
            videoFileName += ".mp4";
        }
        return videoFileName;
    }

    /**
     * For Instagram and an id of length 11, it shares the "_Ins.mp4" copy if present and otherwise
     * starts transcodeVideo, which shares when done. Other cases share the given file only if it
     * exists.
     */
    private void shareLocalFile(PlatformType platform, String videoPath) {
        if ((shareData.getId().length() == 11) && (PlatformType.INSTAGRAM == platform ||
                PlatformType.INSTAGRAM_STORY ==
                        platform)) {
            File file = new File(toInstagramPath(videoPath));
            if (file.exists()) {
                shareToPlatform(platform, FileUtils.getUri(file));
            } else {
                transcodeVideo(videoPath);
            }
            return;
        }
        if (new File(videoPath).exists()) {
            shareToPlatform(platform, FileUtils.getUri(new File(videoPath)));
        }
    }

    /**
     * Only WHATS_APP, MESSENGER, both Instagram targets and SHARE_IT send a file here; any other
     * platform falls through with no action.
     */
    private void shareToPlatform(PlatformType platform, Uri uri) {
        if (platform != null) {
            switch (platform) {
                case WHATS_APP:
                case MESSENGER:
                case INSTAGRAM:
                case INSTAGRAM_STORY:
                    shareVideoToPackage(context, uri, platform.pkgName, platform.className,
                            ShareTextBuilder.buildStoreShareText(platform, getCachedShareMsg()));
                    break;
                case SHARE_IT:
                    // SHARE_IT sends the video together with this app's APK; the intent is sent
                    // only when the APK copy exists, so the list holds exactly two entries.
                    String apkPath = getShareApkPath();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    if (new File(apkPath).exists()) {
                        uris.add(FileUtils.getUri(new File(apkPath)));
                    }
                    if (uris.size() == 2) {
                        shareMultipleToPackage(context, uris, PlatformType.SHARE_IT.pkgName);
                    }
                    break;
            }
        }
    }

    /**
     * With the Facebook app installed, the URL goes out as plain text limited to its package,
     * through a chooser if several activities match and directly if one does; none matching starts
     * nothing. Without the app, the SDK share dialog is used with a ref parameter added.
     */
    private void shareToFacebook(Context context, String shareUrl) {
        if (AndroidUtil.isPackageInstalled(context, PlatformType.FACEBOOK.pkgName)) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage(PlatformType.FACEBOOK.pkgName);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int count = AndroidUtil.countResolvers(context, sendIntent);
                if (count > 1) {
                    context.startActivity(Intent.createChooser(sendIntent, "Share to Facebook"));
                } else if (count == 1) {
                    context.startActivity(sendIntent);
                }
            } catch (Exception e) {
                ToastUtils.showToastRes(R.string.share_fail);
                e.printStackTrace();
            }
        } else {
            openFacebookShareDialog(context, ShareTextBuilder.appendRefParam(shareUrl,
                    PlatformType
                            .FACEBOOK));
        }
    }

    /**
     * Tries the Facebook SDK share dialog and falls back to the web sharer page in a browser when
     * building or showing it throws, for example when the context is not an Activity and the cast
     * fails.
     */
    private void openFacebookShareDialog(Context context, String url) {
        if (!com.facebook.FacebookSdk.isInitialized()) {
            //FB SHARE SDK 未初始化则先初始化
            FacebookPlatform.initSdk();
        }
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        try {
            ShareDialog shareDialog = new ShareDialog((Activity) context);
            // AUTOMATIC mode lets the SDK pick how to show the dialog; when it reports it cannot
            // show the content, only a failure toast is shown.
            if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } else {
                ToastUtils.showToastRes(R.string.share_fail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Fall back to the sharer page in the browser
                String shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                context.startActivity(shareIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends text to one package; a null text becomes empty. Returns true whenever the package is
     * present, even if starting the activity threw and a failure toast was shown; returns false
     * with a not-installed toast otherwise.
     */
    private boolean shareTextToPackage(Context context, String shareText, String packageName) {
        boolean success;
        if (AndroidUtil.isPackageExists(context, packageName)) {
            try {
                if (shareText == null) {
                    shareText = "";
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage(packageName);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                int count = AndroidUtil.countResolvers(context, sendIntent);
                if (count > 1) {
                    context.startActivity(Intent.createChooser(sendIntent, "Share"));
                } else if (count == 1) {
                    context.startActivity(sendIntent);
                }
            } catch (Exception e) {
                ToastUtils.showToastRes(R.string.share_fail);
                e.printStackTrace();
            }
            success = true;
        } else {
            ToastUtils.showToastRes(R.string.share_platform_not_installed);
            success = false;
        }
        return success;
    }

    /**
     * Sends a video with caption text to one package. onShareFinished runs first, before any
     * check, so the share is reported even when the URI is null or the app is missing. Returns
     * true once the package exists, false otherwise.
     */
    private boolean shareVideoToPackage(Context context, Uri videoUri, String packageName, String clsName,
                                        String text) {
        boolean success = false;
        onShareFinished();
        if (videoUri != null) {
            if (AndroidUtil.isPackageExists(context, packageName)) {
                try {
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setPackage(packageName);
                    // A non-empty class name pins one activity, for example Instagram's story
                    // handler instead of its feed.
                    if (!TextUtils.isEmpty(clsName)) {
                        shareIntent.setClassName(packageName, clsName);
                    }
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    int count = AndroidUtil.countResolvers(context, shareIntent);
                    if (count > 1) {
                        context.startActivity(Intent.createChooser(shareIntent, "Share"));
                    } else if (count == 1) {
                        context.startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    ToastUtils.showToastRes(R.string.share_fail);
                    e.printStackTrace();
                }
                success = true;
            } else {
                ToastUtils.showToastRes(R.string.share_platform_not_installed);
            }
        }
        return success;
    }


    private boolean shareMultipleToPackage(Context context, ArrayList<Uri> uris, String
            packageName) {
        boolean success = true;
        onShareFinished();
        if (AndroidUtil.isPackageExists(context, packageName)) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.setType("*/*");
                shareIntent.setPackage(packageName);
                int count = AndroidUtil.countResolvers(context, shareIntent);
                if (count > 1) {
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                } else if (count == 1) {
                    context.startActivity(shareIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Opens the system chooser with the text. From API 22 the three-argument createChooser is
     * used, with no IntentSender to report the pick.
     */
    private void shareTextToChooser(String text, Context context) {
        onShareFinished();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                context.startActivity(Intent.createChooser(intent, "Choose to share"));
            } else {
                context.startActivity(Intent.createChooser(intent, "Choose to share", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefetches the share message before the dialog appears, so a later platform tap usually
     * finds it cached. Platforms are resolved again on each call, and the new dialog replaces the
     * dialog field.
     */
    public void showShareDialog() {
        prefetchShareMsgs();
        UgcShareDialog shareDialog = new UgcShareDialog(context);
        platformTypes = SharePlatformResolver.resolvePlatforms(context, shareData, 0);
        shareDialog.setPlatforms(platformTypes);
        shareDialog.setSecondaryPlatforms(SharePlatformResolver.getAdStarPlatforms(shareData));
        shareDialog.setTabClickListener(new UgcShareDialog.ShareTabListener() {
            @Override
            public void onTabClick(int position, View view) {
                dismissDialog();
                // Tabs 1 and 2 switch the share type and rebuild the whole dialog, which
                // prefetches the message for the new type; tab 0 or any other position only closes
                // the current dialog.
                switch (position) {
                    case 1:
                        shareData.setShareType(ShareType.ASK_FOR_LIKE);
                        showShareDialog();
                        break;
                    case 2:
                        shareData.setShareType(ShareType.INVITE_DUET);
                        showShareDialog();
                        break;
                    case 0:
                    default:
                        break;
                }
                tracker.trackTabShown();
            }
        });
        shareDialog.setClickListener(platformClickListener);
        shareDialog.bindShareData(shareData);
        try {
            shareDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Some error occurred when show shareBottomDialog", e);
        }
        // Assigned even if show threw, so dismissDialog still points at this dialog.
        this.dialog = shareDialog;
        tracker.trackReady();
    }

    /**
     * The second constructor argument is true when the dialog being replaced is a BaseDialog. Both
     * the cancel button and any dismissal cancel the running task, including dismissals made by
     * the download chain itself.
     */
    private void showDownloadProgressDialog() {
        PreparingDialog progressDialog = new PreparingDialog(context, dialog instanceof BaseDialog);
        progressDialog.loadPoster(shareData.getCoverUrl());
        progressDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTask != null) { currentTask.cancel();}
                tracker.trackFileCancel(platform);
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentTask != null) { currentTask.cancel();}
            }
        });
        progressDialog.show();
        this.dialog = progressDialog;
    }

    /**
     * Sends the message as text: app platforms get an ACTION_SEND limited to their package, SYSTEM
     * gets the chooser, FACEBOOK gets the share URL with a ref parameter. SHARE_IT, COPY_LINK and
     * AD_STAR do nothing here.
     */
    private void shareTextContent(ShareMsg shareMsg) {
        if (platform == null) { return;}
        String text = ShareTextBuilder.buildShareText(shareMsg, platform);
        switch (platform) {
            case WHATS_APP:
            case MESSENGER:
            case INSTAGRAM:
            case INSTAGRAM_STORY:
            case LINE:
            case TWITTER:
                shareTextToPackage(context, text, platform.pkgName);
                onShareFinished();
                break;
            case SYSTEM:
                shareTextToChooser(text, context);
                break;
            case FACEBOOK:
                shareToFacebook(context, ShareTextBuilder.appendRefParam(shareMsg.getShareUrl(),
                        PlatformType.FACEBOOK));
                onShareFinished();
                break;
        }
    }

    /**
     * Returns true when the share must stop: no network, or an ALBUM share, each with its own
     * toast and the dialog closed. Returns false when the share can go ahead.
     */
    private boolean checkShareAvailable() {
        if (!NetworkUtils.isNetworkAvailable()) {
            dismissDialog();
            ToastUtils.showToastRes(R.string.g_network_error);
            return true;
        } else if (shareData.getShareType() == ShareType.ALBUM) {
            dismissDialog();
            ToastUtils.showToastRes(R.string.share_comming_soon);
            return true;
        }
        return false;
    }

    /**
     * Records mission progress under "flaunt" for web shares and "share" otherwise, except for
     * COPY_LINK, then stores the platform and fetches the message behind a cancelable loading
     * dialog.
     */
    private void onPlatformSelected(final PlatformType type) {
        if (checkShareAvailable()) {
            return;
        } else {
            if (shareData.isWeb()) {
                if (type != PlatformType.COPY_LINK) {
                    MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "flaunt");
                }
            } else {
                if (type != PlatformType.COPY_LINK) {
                    MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "share");
                }
            }
        }
        platform = type;
        if (type == PlatformType.AD_STAR) {
            openAdStar();
            tracker.trackAdStar();
        } else {
            trackPlatformShare(type);
            tracker.trackSelect(type);
            final Dialog loading = DialogHelper.showLoading(context, false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                }
            });
            loading.setCancelable(true);

            // On a cache hit onSuccess runs at once on this thread; otherwise it runs when the
            // gateway answers. The loading dialog is closed on both success and failure.
            fetchShareMsg(new ShareCallback() {
                @Override
                public void onSuccess(final ShareMsg msg) {
                    // WHATS_APP and MESSENGER send a file for VIDEO shares and text otherwise;
                    // INSTAGRAM, INSTAGRAM_STORY and SHARE_IT always go through the file download;
                    // the rest send text.
                    switch (type) {
                        case WHATS_APP:
                        case MESSENGER:
                            dispatchShare(msg);
                            break;
                        case INSTAGRAM:
                        case INSTAGRAM_STORY:
                        case SHARE_IT:
                            dismissAndShareVideo(msg);
                            break;
                        case SYSTEM:
                        case FACEBOOK:
                        case LINE:
                        case TWITTER:
                            dismissAndShareText(msg);
                            break;
                        case COPY_LINK:
                            if (AndroidUtil.copyToClipboard(ShareTextBuilder.appendRefParam(msg
                                    .getShareUrl(), PlatformType.COPY_LINK))) {
                                ToastUtils.showToastRes(R.string.ugc_share_copy_success);
                            }
                            dismissDialog();
                            break;
                    }
                    if (loading != null) {
                        loading.dismiss();
                    }
                }

                @Override
                public void onFailure() {
                    ToastUtils.showToastRes(R.string.g_network_error);
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
            });
        }


    }

    /**
     * Answers from the cache when possible; otherwise it requests the message, which also fills
     * the cache for the next call.
     */
    private void fetchShareMsg(final ShareCallback callback) {
        final int shareType = getShareTypeIndex();
        ShareMsg cachedShareMsg = getCachedShareMsg();

        if (cachedShareMsg != null) {
            callback.onSuccess(cachedShareMsg);
        } else {
            requestShareMsg(shareType, callback);
        }
    }

    /**
     * Maps the share type to the gateway's numeric type: USER 0, HASH_TAG 1, VIDEO 2, INVITE_DUET
     * 3, INVITE 4, ASK_FOR_LIKE 5, WEB -1. ALBUM matches no case and keeps the initial 0.
     */
    private int getShareTypeIndex() {
        int shareType = 0;
        switch (shareData.getShareType()) {
            case USER:
                shareType = 0;
                break;
            case HASH_TAG:
                shareType = 1;
                break;
            case VIDEO:
                shareType = 2;
                break;
            case INVITE_DUET:
                shareType = 3;
                break;
            case INVITE:
                shareType = 4;
                break;
            case ASK_FOR_LIKE:
                shareType = 5;
                break;
            case WEB:
                shareType = -1;
                break;
        }
        return shareType;
    }

    /**
     * WEB builds its message locally from the page URL and title under key -1, because
     * requestShareMsg makes no request for -1. The other types request in the background with no
     * callback, only to fill the cache.
     */
    private void prefetchShareMsgs() {
        if (shareData.getShareType() == ShareType.WEB) {
            ShareMsg shareMsg = new ShareMsg();
            shareMsg.setShareUrl(shareData.getWebUrl());
            shareMsg.setContent(shareData.getWebTitle());
            shareMsgs.put(-1, shareMsg);
        } else if (shareData.getShareType() == ShareType.VIDEO) {
            requestShareMsg(2, null);
        } else if (shareData.getShareType() == ShareType.INVITE_DUET) {
            requestShareMsg(3, null);
        } else if (shareData.getShareType() == ShareType.ASK_FOR_LIKE) {
            requestShareMsg(5, null);
        } else {
            requestShareMsg(getShareTypeIndex(), null);
        }
    }

    private ShareMsg getCachedShareMsg() {
        int type = getShareTypeIndex();
        return shareMsgs.get(type);
    }

    /**
     * Chooses which id field carries shareData's id by type: 0 sends it as userId, 1 as the topic
     * with its topic type, and 2, 3 and 5 as videoId; 4 sends no id. Any other value, such as -1
     * for WEB, returns without a request or a callback.
     */
    private void requestShareMsg(final int shareType, final ShareCallback callback) {
        String videoId = "";
        String userId = "";
        String appointTopic = "";
        int topicType = 0;

        switch (shareType) {
            case 0:
                userId = shareData.getId();
                break;
            case 1:
                appointTopic = shareData.getId();
                topicType = shareData.getTopicType();
                break;
            case 5:
                // ask for like
                videoId = shareData.getId();
                break;
            case 2:
                videoId = shareData.getId();
                break;
            case 3:
                // duet
                videoId = shareData.getId();
                break;
            case 4:
                break;
            default:
                return;
        }

        GatewayApi.shareVideo(shareType, videoId, userId, appointTopic, topicType,
                new ResponseCallback<BaseDataApiModel<ShareMsg>>() {
                    @Override
                    public void onSuccess(BaseDataApiModel<ShareMsg> result) {
                        ShareMsg msg = result.getData();
                        // The result is cached under its type before the callback runs, so
                        // prefetch and tap requests fill the same entry.
                        shareMsgs.put(shareType, msg);
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
        );
    }

    private void openAdStar() {
        dismissDialog();
        openAdStarPage();
    }

    private void dismissAndShareVideo(ShareMsg shareInfo) {
        dismissDialog();
        downloadAndShare(shareInfo);
    }

    private void dismissAndShareText(ShareMsg shareInfo) {
        dismissDialog();
        shareTextContent(shareInfo);
    }

    /**
     * Used for WhatsApp and Messenger: a VIDEO share sends the file and every other type sends
     * text; ALBUM matches no case and does nothing.
     */
    private void dispatchShare(ShareMsg msg) {
        switch (shareData.getShareType()) {
            case VIDEO:
                dismissDialog();
                downloadAndShare(msg);
                break;
            case INVITE_DUET:
            case ASK_FOR_LIKE:
            case USER:
            case HASH_TAG:
            case INVITE:
            case WEB:
                dismissDialog();
                shareTextContent(msg);
                break;
        }
    }

    /**
     * Adds the user language, and the video id for VIDEO shares; for id "v1" the query ends
     * "&vid=v1".
     */
    private void openAdStarPage() {

        String url = "http://adstar.example/ad_star?lang=" + AppSettings.getLanguageUser();
        if (shareData.getShareType() == ShareType.VIDEO) {
            url = url + "&vid=" + shareData.getId();
        }
        NavigationUtils.openWebView(context, url, context.getString(R.string.platform_ad_star));
    }

    /**
     * Only the seven app platforms are recorded as recent, so SYSTEM, SHARE_IT, COPY_LINK and
     * AD_STAR never move up the list.
     */
    private void trackPlatformShare(PlatformType type) {
        switch (type) {
            case WHATS_APP:
            case MESSENGER:
            case INSTAGRAM:
            case INSTAGRAM_STORY:
            case FACEBOOK:
            case LINE:
            case TWITTER:
                SharePlatformResolver.recordRecentPlatform(type);
                break;
        }
    }

    /**
     * The copy name joins the cache root, channel, app version, "." and version code, so each
     * build keeps its own copy. The installed APK is copied only when that file is absent, and
     * later calls reuse it.
     */
    private String getShareApkPath() {
        String shareApkUrl =
                StoragePaths.getCachePathRoot() + AppSettings.getChannel() + AppSettings
                        .getAppVersion() + "." +
                        AppSettings
                                .getVersionCode()
                        + ".apk";
        if (!FileUtils.isFileExists(shareApkUrl)) {
            FileUtils.copyFile(AndroidUtil.getApkPath(context, context.getPackageName()),
                    shareApkUrl);
        }
        return shareApkUrl;
    }

    /**
     * Reports a finished share: VIDEO, INVITE_DUET and ASK_FOR_LIKE add a share count and post a
     * sync event; USER reports only when the id is not the current user. With an empty id nothing
     * is reported or tracked.
     */
    private void onShareFinished() {
        if (!TextUtils.isEmpty(shareData.getId())) {
            switch (shareData.getShareType()) {
                case VIDEO:
                case INVITE_DUET:
                case ASK_FOR_LIKE:
                    GatewayApi.addShare(shareData.getId(), shareData.getRecoId(), null);
                    SyncManager.getInstance().post(SyncEvent.SyncType.SHARE, shareData.getId());
                    break;
                case USER:
                    if (!UserBadges.isCurrentUid(shareData.getId())) {
                        GatewayApi.shareUser(shareData.getId(), null);
                    }
                    break;
            }
            tracker.trackPreSuccess(platform);
        }
    }


    /**
     * Static and holding the helper through a WeakReference, so a running download does not keep
     * the helper and its Context reachable. Only progress is acted on.
     */
    public static class ProgressListener implements DownloadTask.DownloadListener {

        private WeakReference<ShareHelper> helperRef;

        public ProgressListener(ShareHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void onSuccess(String path) {
        }

        @Override
        public void onFailure(String msg) {
        }

        @Override
        public void onProgress(long maxSize, long downloaded) {
            ShareHelper helper = helperRef.get();
            if (helper != null) {
                Dialog dialog = helper.dialog;
                // Progress is drawn only while the current dialog is a PreparingDialog; after a
                // switch to another dialog the update is dropped.
                if (dialog != null && dialog instanceof PreparingDialog) {
                    ((PreparingDialog) dialog).updateProgress(downloaded, maxSize);
                }
            }
        }
    }

    /**
     * Pairs the Rx subscription with its download so one cancel stops both.
     */
    private class ShareTask {
        Disposable disposable;
        DownloadTask downloadTask;

        @ConstructorProperties({"disposable",
                "downloadTask"})
        public ShareTask(Disposable disposable, DownloadTask
                downloadTask) {
            this.disposable = disposable;
            this.downloadTask = downloadTask;
        }

        /**
         * Disposes the chain, stops the download and deletes its files; either part may be null
         * and is then skipped.
         */
        void cancel() {
            if (disposable != null) {
                disposable.dispose();
            }
            if (downloadTask != null) {
                downloadTask.cancel();
                downloadTask.deleteFiles();
            }
        }
    }

    // Transcodes the video into an "_Ins.mp4" copy and shares it when done
    private void transcodeVideo(String videoPath) {
        // Reset for each run. Cancelling sets this flag, deletes the partial copy and closes the
        // dialog, so a finished encode is not shared.
        transcodeCancelled = false;
        if (!new File(videoPath).exists()) {
            return;
        }
        // The encoder output sits next to the source under the "_Ins.mp4" name, which
        // shareLocalFile checks first on a later share.
        final String instagramVideoPath = toInstagramPath(videoPath);
        com.garbeto.media.facade.transcode.VideoTranscoder
                mediaEncoder = com.garbeto.media.facade.transcode.VideoTranscoderFactory.create(context);
        // Size and bit rate come from a preset chosen by selectPreset, not from the source video.
        VideoQualityPresets.EncodeParams encodeParam = VideoQualityPresets.selectPreset();
        mediaEncoder.setOutputSize(encodeParam.getWidth(), encodeParam.getHeight());
        mediaEncoder.setPath(videoPath, instagramVideoPath);
        mediaEncoder.setBitRate(encodeParam.getBitRate());
        mediaEncoder.setClipRange(-1, -1, true);
        mediaEncoder.setListener(new com.garbeto.media.facade.transcode.TranscodeListener() {
            @Override
            public void onComplete() {
                if (transcodeCancelled) {
                    return;
                }
                // The share is posted to the main looper so the intent is started from the UI
                // thread whatever thread the encoder reports on.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareToPlatform(platform, FileUtils.getUri(new File
                                (instagramVideoPath)));
                    }
                });
                dismissDialog();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onError(int progress) {
            }

            // Transcode progress is a value out of 100, unlike the byte counts used during
            // download.
            @Override
            public void onProgress(int progress) {
                if (dialog instanceof PreparingDialog) {
                    ((PreparingDialog) dialog).updateProgress(progress, 100);
                }
            }
        });

        try {
            mediaEncoder.start();
            // The dialog is built right after start and becomes the dialog field, so dismissDialog
            // in onComplete closes it and onProgress updates it.
            PreparingDialog progressDialog = new PreparingDialog(context,
                    dialog instanceof BaseDialog);
            progressDialog.loadPoster(shareData.getCoverUrl());
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transcodeCancelled = true;
                    new File(instagramVideoPath).delete();
                    progressDialog.dismiss();
                }
            });
            progressDialog.setPreparingText(R.string.transcoding);
            progressDialog.show();
            this.dialog = progressDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps a ".mp4" or ".vcache" ending for "_Ins.mp4", so "a/b.vcache" becomes "a/b_Ins.mp4".
     * Any other path comes back unchanged; shareLocalFile then finds that same file and shares the
     * original.
     */
    private String toInstagramPath(String videoPath) {
        if (videoPath.endsWith(".mp4")) {
            videoPath = videoPath.substring(0, videoPath.lastIndexOf(".mp4")) + "_Ins.mp4";
        } else if (videoPath.endsWith(".vcache")) {
            videoPath = videoPath.substring(0, videoPath.lastIndexOf(".vcache")) + "_Ins.mp4";
        }
        return videoPath;
    }
}
