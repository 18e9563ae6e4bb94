/*
 * Drives the record-entry guide on one container view and turns a tap on that view into a launch
 * of the recorder. attachRecordGuide (mode 1) or attachFeedGuide (mode 2) must run first, because
 * the later steps use the sequence controller it creates without a null check. In mode 1,
 * tryShowFirstGuide fetches a guide list and caches two preview images. It then prefetches the
 * magic and music resources and feeds paths and labels to the sequence controller before advancing
 * it. In mode 2, onMediaInfoChanged builds the same stages from the current feed item's topic. A
 * separate popup hint with a bouncing animation is shown to musicians or as a wallet invitation,
 * and it closes itself after ten seconds; AppSettings flags record which guides may still appear.
 */
package com.calbenor.android.ui.mainframe.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ali.android.record.bean.MagicBean;
import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Wallet;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.R;
import com.calbenor.android.ui.mainframe.guide.helper.GuideDownloadHelper;
import com.calbenor.android.ui.mainframe.guide.controller.GuideSequenceController;
import com.calbenor.android.ui.mainframe.guide.model.GuideResponse;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.ugc.videodetail.controls.VideoRecreateHelper;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.model.detail.FilterDetail;
import com.calbenor.base.basefragment.model.detail.MagicDetail;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.TopicSongDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RecordGuideController {

    /**
     * Null until an attach method runs; loadGuideData, showTopicGuide and recordFromGuide
     * dereference it directly.
     */
    private GuideSequenceController guideController;

    /**
     * Makes tryShowFirstGuide start loading at most once per instance; it is cleared before the
     * request, so a second call during the request does not fetch again.
     */
    private boolean introPending = true;

    /**
     * These details are filled from a successful guide response and read by the build*Video
     * methods; while one is null, the matching Video carries no resource.
     */
    private FilterDetail filterDetail;
    private MusicBean musicDetail;
    private MagicBean magicDetail;
    /**
     * Latest feed item, used by showTopicGuide and by the mode-2 tap to recreate that video.
     */
    private MGMediaInfo mediaInfo;

    private ViewGroup container;
    private GuideCallback listener;

    /**
     * Set as a side effect of the build*Video methods and passed to logging and navigation; when
     * the matching detail is null, they keep whatever an earlier build set.
     */
    private String sourceType;
    private String itemId;

    private int mode; // 1: from record icon, 2: from feed video
    private int downloadStage; // 1-downloading magic, 2-downloading music, -1-done
    /**
     * True only between a tap on the popup and the container click it triggers; clickListener
     * resets it at the end.
     */
    private boolean guideClicked;
    private boolean walletGuide; // wallet invitation entrance is shown

    /**
     * A new window is created whenever none is showing, while popupView is inflated once and
     * reused.
     */
    private PopupWindow popup;
    private View popupView;

    private ObjectAnimator animator;

    public RecordGuideController(ViewGroup vg) {
        this.container = vg;
    }

    /**
     * This state listener is associated with {@link GuideSequenceController}
     * It's only active when controller is initialized
     */
    public GuideStateListener getGuideState() {
        return guideController != null ? guideController.getCallbacks() : null;
    }

    public void setListener(GuideCallback listener) {
        this.listener = listener;
    }

    public void attachRecordGuide() {
        // Only mode 1 also registers the long-click listener, which opens the recorder with later
        // print.
        mode = 1;
        container.setOnClickListener(clickListener);
        container.setOnLongClickListener(longClickListener);
        guideController = new GuideSequenceController(container, 1);
        guideController.attach();
    }

    public void attachFeedGuide() {
        mode = 2;
        container.setOnClickListener(clickListener);
        guideController = new GuideSequenceController(container, 2);
        guideController.attach();
    }

    public void onMediaInfoChanged(MGMediaInfo info) {
        mediaInfo = info;
        // With no listener the guide is always scheduled; after 500 ms, showGuideIfAllowed checks
        // the recreate flag at run time.
        if (listener == null || listener.canShowGuide()) {
            AppContext.postToMainDelayed(() -> showGuideIfAllowed(), 500L);
        }
    }

    public void tryShowFirstGuide() {
        // The && short-circuits, so once the flag is cleared the settings are not read again.
        if (introPending && shouldShowIntroGuide()) {
            introPending = false;
            loadGuideData();
        }
    }

    //********************** guide sequence start ***************************

    private void showGuideIfAllowed() {
        if (isGuideNotDismissed()) {
            showTopicGuide();
        }
    }

    private boolean shouldShowIntroGuide() {
        //home page enter record for the first time
        boolean recordClick = AppSettings.isUgcHomeRecordClick();
        int times = AppSettings.getUgcEnterHomeTimes();
        // For example, never clicked with 9 entries gives true, and 10 entries gives false.
        return !recordClick && times < 10;
    }

    private boolean isGuideNotDismissed() {
        // not clicked the recreate button
        return !AppSettings.isUgcRecreateClick();
    }

    private void loadGuideData() {
        GuideDownloadHelper.fetchGuideList(new ResponseCallback<GuideResponse>() {
            @Override
            public void onSuccess(GuideResponse response) {
                // On a null response, a non-zero status or any missing detail, the method returns
                // and the sequence is never advanced.
                if (response == null || response.status != 0) {
                    return;
                }

                magicDetail = response.magicDetail;
                musicDetail = response.musicDetail;
                filterDetail = response.filterDetail;
                if (magicDetail == null || musicDetail == null || filterDetail == null) {
                    return;
                }

                // Cache files are keyed by id with the same names showTopicGuide and
                // downloadMagicImage build, so an image saved by either path is reused.
                String magicPath = StoragePaths.getImageDir() + "image_magic_" + response.magicDetail.id;
                String musicPath = StoragePaths.getImageDir() + "image_music_" + response.musicDetail.id;
                downloadImages(
                        response.magicDetail.img,
                        response.musicDetail.poster,
                        magicPath,
                        musicPath,
                        () -> {
                            // Runs after both preview images are available; it starts the resource
                            // prefetch first, then passes sources and labels, and only then calls
                            // advance.
                            startGuideDownload();
                            guideController.setStageSources(magicPath, musicPath, response.filterDetail.name);
                            guideController.setStageLabels(magicDetail.id, musicDetail.id, filterDetail.name);
                            guideController.advance();
                        }
                );
            }
        });
    }

    private void showTopicGuide() {
        // Without media info there is nothing to build stages from, so no guide is shown.
        if (mediaInfo == null) {
            return;
        }

        // With no topic only the filter name is passed; prepareTopicGuide with two nulls calls the
        // callback at once, so advance runs synchronously.
        if (mediaInfo.getTopicDetail() == null) {
            String filter = mediaInfo.getFilterName();
            guideController.setStageSources(null, null, filter);
            prepareTopicGuide(null, null, () -> guideController.advance());
            return;
        }

        MagicDetail magic = mediaInfo.getTopicDetail().magicEmoji;
        // A path stays null when the topic has no magic or song, and the download helpers then
        // skip that item.
        String magicPath = magic != null ? StoragePaths.getImageDir() + "image_magic_" + magic.id : null;
        TopicSongDetail song = mediaInfo.getTopicDetail().song;
        String songPath = song != null ? StoragePaths.getImageDir() + "image_music_" + song.id : null;
        String filter = mediaInfo.getFilterName();

        guideController.setStageSources(magicPath, songPath, filter);
        prepareTopicGuide(magic, song, () -> guideController.advance());
    }

    private void downloadImages(String magicUrl, String songUrl, String magicPath, String songPath, GuideDownloadHelper.ResourceCallback callback) {
        // If both files are cached the callback runs synchronously; otherwise the magic image
        // loads first, even when only it exists, and the music load is chained after it with the
        // callback.
        if (FileUtils.isFileExists(magicPath) && FileUtils.isFileExists(songPath)) {
            callback.onReady();
        } else {
            GuideDownloadHelper.loadResource(magicUrl, magicPath,
                    () -> GuideDownloadHelper.loadResourceWithCallback(songUrl, songPath, callback));
        }
    }

    //********************** topic guide image loading ***************************

    private void prepareTopicGuide(MagicDetail magic, TopicSongDetail music, GuideDownloadHelper.ResourceCallback callback) {
        // Magic first, then music; each step calls its callback immediately when the item is null
        // or already cached.
        downloadMagicImage(magic, () -> downloadMusicImage(music, callback));
    }

    private void downloadMagicImage(MagicDetail magic, GuideDownloadHelper.ResourceReadyCallback callback) {
        if (magic != null) {
            String path = StoragePaths.getImageDir() + "image_magic_" + magic.id;
            if (!FileUtils.isFileExists(path)) {
                // Here the magic image comes from poster, whereas loadGuideData downloads img into
                // the same path.
                GuideDownloadHelper.loadResource(magic.poster, path, callback);
            } else {
                callback.onReady();
            }
        } else {
            callback.onReady();
        }
    }

    private void downloadMusicImage(TopicSongDetail music, GuideDownloadHelper.ResourceCallback callback) {
        if (music != null) {
            String path = StoragePaths.getImageDir() + "image_music_" + music.id;
            if (!FileUtils.isFileExists(path)) {
                GuideDownloadHelper.loadResourceWithCallback(music.poster, path, callback);
            } else {
                callback.onReady();
            }
        } else {
            callback.onReady();
        }
    }

    //********************** guide sequence end ***************************

    private void startGuideDownload() {
        // Records which download is in flight so cancelPendingDownload can cancel it: 1 is the
        // magic zip, 2 is the music url, -1 means both finished. The initial 0 means nothing was
        // started.
        downloadStage = 1;
        // The nested callbacks chain the two downloads, so downloadStage moves 1 → 2 → -1 in
        // order.
        GuideDownloadHelper.downloadMagic(magicDetail,
                () -> {
                    downloadStage = 2;
                    GuideDownloadHelper.downloadMusic(musicDetail,
                            () -> downloadStage = -1);
                }
        );
    }

    /**
     * Stage 0 or -1 cancels nothing. Stages 1 and 2 occur only after loadGuideData has confirmed
     * that magicDetail and musicDetail are non-null.
     */
    private void cancelPendingDownload() {
        if (downloadStage == 1) {
            DownloadManager.getInstance().cancel(magicDetail.zip);
        } else if (downloadStage == 2) {
            DownloadManager.getInstance().cancel(musicDetail.url);
        }
    }

    private void recordFromGuide(boolean laterPress) {
        Video video;
        // Maps the current stage to a Video: 1 magic, 2 music, 3 filter; any other state gives an
        // empty Video.
        switch (guideController.getState()) {
            case 1:
                video = buildMagicVideo();
                break;
            case 2:
                video = buildMusicVideo();
                break;
            case 3:
                video = buildFilterVideo();
                break;
            default:
                video = buildEmptyVideo();
        }

        // A wallet is attached only while the popup is showing, the musician-guide setting is on
        // and the user is not a musician.
        attachWalletGuide(video);

        // The pop log is skipped only when that wallet condition holds and the tap came through
        // the popup.
        if (!isWalletGuideShowing() || !guideClicked) {
            FeedLogUtils.logRecordPop(sourceType, itemId);
        }

        // The container's context is cast to Activity, so the container must live in an Activity.
        RecordNav.navigateToRecord((Activity) container.getContext(), ToRecordExtra.builder()
                .video(video)
                .laterPrint(laterPress)
                .itemId(itemId)
                .sourceType(sourceType)
                .from("main_feed_record_btn")
                .build()
        );
    }

    private void attachWalletGuide(Video video) {
        // Attaching the wallet also turns off the wallet-record-guide setting, so a later
        // showGuide(true) returns early.
        if (isWalletGuideShowing()) {
            Wallet wallet = new Wallet();
            wallet.setShowWalletGuide(true);
            video.setWallet(wallet);
            // update the setting in this place
            AppSettings.setHomeFeedWalletRecordGuide(false);
        }
    }

    /**
     * The walletGuide field is not checked here; the condition depends only on the popup, the
     * musician-guide setting and the user's badge.
     */
    private boolean isWalletGuideShowing() {
        return (popup != null && popup.isShowing())
                && AppSettings.isHomeFeedMusicianGuideRecord()
                && !UserBadges.isMusician(ServiceRegistry.getUserManager().getUser());
    }

    /**
     * Excludes a popup opened as a wallet guide, so tapping it does not clear the musician-guide
     * setting.
     */
    private boolean isMusicianGuideShowing() {
        return (popup != null && popup.isShowing())
                && AppSettings.isHomeFeedMusicianGuideRecord()
                && UserBadges.isMusician(ServiceRegistry.getUserManager().getUser())
                && !walletGuide;
    }

    private Video buildMagicVideo() {
        Video video = new Video();
        // Every Video built here and in the other builders gets resType 1.
        video.setResType(1);

        if (magicDetail != null) {
            sourceType = "faceu";
            itemId = magicDetail.id;
            Magic magic = new Magic();
            // magicDetail.id must be a decimal integer string, otherwise Integer.parseInt throws
            // NumberFormatException out of the click handler.
            magic.setId(Integer.parseInt(magicDetail.id));
            // Only the value 1 marks the magic as deleted; any other value maps to false.
            magic.setDeleted(magicDetail.deleted == 1);
            magic.setName(magicDetail.name);
            magic.setType(magicDetail.magicType);
            magic.setImg(magicDetail.img);
            magic.setHint(magicDetail.hint);
            magic.setMd5(magicDetail.md5);
            magic.setZip(magicDetail.zip);
            video.setMagic(magic);
        }

        return video;
    }

    private Video buildMusicVideo() {
        Video video = new Video();
        video.setResType(1);
        if (musicDetail != null) {
            sourceType = "music";
            itemId = musicDetail.id;
            Music music = new Music();
            music.setId(musicDetail.id);
            music.setDur(musicDetail.duration);
            music.setCreationType(musicDetail.creationType);
            music.setVideoCount(musicDetail.videoCount);
            music.setHasSubtitle(musicDetail.hasSubtitle);
            music.setSinger(musicDetail.singer);
            music.setType(4);
            music.setMd5(musicDetail.md5);
            music.setUrl(musicDetail.url);
            music.setTitle(musicDetail.title);
            music.setPoster(musicDetail.poster);
            video.setMusic(music);
        }
        return video;
    }

    private Video buildFilterVideo() {
        Video video = new Video();
        video.setResType(1);
        if (filterDetail != null) {
            sourceType = "filter";
            // Filters carry no id, so the name serves as itemId.
            itemId = filterDetail.name;
            Filter filter = new Filter();
            filter.setName(filterDetail.name);
            filter.setFromSource(true);
            video.setFilter(filter);
        }
        return video;
    }

    private Video buildEmptyVideo() {
        Video video = new Video();
        video.setResType(1);
        return video;
    }

    private void finishRecordGuide(boolean isPrint) {
        // Navigation runs before release because recordFromGuide reads the current state from
        // guideController; pending downloads are cancelled afterwards.
        recordFromGuide(isPrint);
        guideController.release();
        cancelPendingDownload();
        // record guide shown only once
        AppSettings.setUgcHomeRecordClick(true);
    }

    public void resumeGuide() {
        // With no popup showing, a non-wallet showGuide is scheduled after 1 s; otherwise only the
        // bounce animation is resumed.
        if (popup == null || !popup.isShowing()) {
            AppContext.postToMainDelayed(() -> showGuide(false), 1000L);
        } else {
            resumeAnimator();
        }

        if (guideController != null) {
            // When the sequence controller reports it has finished, a wallet-guide showGuide(true)
            // is scheduled 1 s later.
            guideController.setFinishListener(() -> AppContext.postToMainDelayed(() -> {
                showGuide(true);
            }, 1000L));
        }
    }

    public void pauseGuide() {
        pauseAnimator();
    }

    public void onDetach() {
        dismissPopup();
        // Dismissing also cancels the animator; clearRecords acts on the shared DownloadManager
        // instance.
        DownloadManager.getInstance().clearRecords();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            // Set to null so the next showGuide builds a fresh animator.
            animator = null;
        }
    }

    private void pauseAnimator() {
        if (animator != null && animator.isRunning()) {
            // Pausing needs API 19; on older devices the animation is cancelled instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animator.pause();
            } else {
                animator.cancel();
            }
        }
    }

    private void resumeAnimator() {
        if (animator != null) {
            // The cancel branch leaves the animator non-null but not started, so the next
            // showGuide starts it again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animator.isPaused()) {
                animator.resume();
            } else {
                animator.cancel();
            }
        }
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Runs even when the popup is not showing, so a stray animator is always stopped.
        cancelAnimator();
    }

    public void showGuide(boolean walletGuide) {
        // The context is cast to Activity; nothing is shown once that Activity is destroyed.
        if (ViewUtils.isActivityDestroyed((Activity) container.getContext())) {
            return;
        }

        // Stored for the popup click listener and for isMusicianGuideShowing.
        this.walletGuide = walletGuide;
        boolean isMusician = UserBadges.isMusician(ServiceRegistry.getUserManager().getUser());
        if (isMusician) {
            // musicians don't get the wallet guide
            AppSettings.setHomeFeedWalletRecordGuide(false);
        }
        // A musician with the musician-guide setting on sees the popup whatever walletGuide is;
        // anyone else needs walletGuide true and the wallet setting still on.
        boolean showByMusician = isMusician && AppSettings.isHomeFeedMusicianGuideRecord();
        boolean showByWallet = AppSettings.isHomeFeedWalletRecordGuide() && this.walletGuide;
        // show for musicians, or when the wallet guide is requested and still enabled
        if (!showByMusician && !showByWallet) {
            return;
        }


        if (popupView == null) {
            popupView = LayoutInflater.from(container.getContext()).inflate(R.layout.guide_record_feed_pop, null, false);
        }
        // Reset on every call; it reads the walletGuide field at tap time and routes the tap
        // through the container so it follows the same path as a tap on the button.
        popupView.setOnClickListener((view) -> {
            if (walletGuide) {
                WalletAnalytics.reportMakeMoneyPopClick();
            }
            guideClicked = true;
            container.performClick();
        });

        // The text is updated on every call, even when the popup is already showing.
        TextView guideTextView = (TextView) popupView.findViewById(R.id.guide_text_view);
        // change text when wallet guide is showing
        if (this.walletGuide) {
            guideTextView.setText(R.string.user_info_wallet_guide_tips);
            WalletAnalytics.reportMakeMoneyPopShown();
        } else {
            guideTextView.setText(R.string.user_info_musician_guide_tips);
        }

        // A popup already on screen is kept and only its text changes, so no second window or
        // timer is created.
        if (popup == null || !popup.isShowing()) {
            popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(false);
            popup.setFocusable(false);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setTouchable(true);
            // The -12 dp offset pulls the popup up to overlap the bottom edge of the container.
            popup.showAsDropDown(container, 0, ScreenUtils.dpToPx(-12.0F));

            // The Timer fires on a background thread, so the dismissal is posted to the main
            // thread; it closes whatever popup the field holds after ten seconds.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    AppContext.postToMain(() -> {
                        dismissPopup();
                    });
                }
            }, 10 * 1000);
        }
        if (animator == null) {
            // Moves the view down 10 dp and back, reversing forever, each leg lasting 600 ms, so a
            // full bounce takes 1.2 s.
            animator = ObjectAnimator.ofFloat(popupView, "translationY", 0.0F, ScreenUtils.dpToPx(10.0F));
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(600L);
        }
        // A running animator is not restarted, which would make it jump back to its start.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    private View.OnClickListener clickListener = (view) -> {
        // Mode 1 opens the recorder with the current stage's resource; mode 2 recreates the
        // current feed video.
        if (mode == 1) {
            finishRecordGuide(false);
        } else {
            VideoDetailStatistics.getInstance(container.getContext()).reportRecreatePlay();

            // Without a cached video the recorder opens with an empty Video; without camera
            // support only a toast appears.
            if (UgcVideoHelper.isCacheSupported()) {
                if (mediaInfo == null || mediaInfo.getVideo() == null) {
                    Video video = new Video();
                    video.setResType(1);
                    RecordNav.navigateToRecord((Activity) container.getContext(), ToRecordExtra.builder()
                            .video(video).build());
                } else {
                    VideoRecreateHelper recreateHelper = new VideoRecreateHelper((Activity) container.getContext());
                    recreateHelper.setMediaInfo(mediaInfo);
                    recreateHelper.launchRecord();
                }
            } else {
                ToastUtils.showToastRes(R.string.record_camera_not_support);
            }

            // Setting this flag stops showGuideIfAllowed from showing the topic guide again.
            AppSettings.setUgcRecreateClick(true);
            if (listener != null) {
                listener.onGuideAccepted();
            }
        }

        //click to record, musician, verify guide won't display anymore
        if (isMusicianGuideShowing()) {
            // This check must run before dismissPopup because it requires the popup to still be
            // showing.
            AppSettings.setHomeFeedMusicianGuideRecord(false);
        }
        // Cleared after recordFromGuide has read it, so a later direct tap on the button is logged
        // normally.
        guideClicked = false;
        dismissPopup();
    };

    private View.OnLongClickListener longClickListener = (view) -> {
        // only musician, verify can use later print
        finishRecordGuide(mode == 1 && (UserBadges.isMusician(ServiceRegistry.getUserManager().getUser())
                || UserBadges.isVerified(ServiceRegistry.getUserManager().getUser())));
        // Returning true consumes the long press, so the click listener does not fire as well.
        return true;
    };

    /**
     * canShowGuide gates the delayed guide in onMediaInfoChanged; onGuideAccepted is called after
     * a mode-2 tap.
     */
    public interface GuideCallback {
        boolean canShowGuide();

        void onGuideAccepted();
    }
}
