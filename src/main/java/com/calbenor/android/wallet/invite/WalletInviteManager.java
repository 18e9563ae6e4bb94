/*
 * Drives wallet invite handling: it reads an invite action from the clipboard or from a cached
 * config file, opens the main screen with it, checks qualification, launches recording and invite
 * screens, caches share images and animates the wallet entry view. One single-thread executor
 * serializes reads and writes of the cached action and image downloads, and results return on the
 * main thread through AppContext.postToMain. processPendingInvite tries the clipboard first and
 * falls back to the cached action only when none is found, and needsFetch limits that fallback to
 * once until resetFetchFlag re-arms it. appliedAction and appliedFrom remember the last accepted
 * action so shouldHandleAction can drop repeats within one foreground count. Static animator
 * fields hold the running shake or pulse animation so it can be cancelled.
 */
package com.calbenor.android.wallet.invite;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Wallet;
import com.ali.android.record.utils.RecordNav;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.ForegroundBadgeListener;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.action.ActionBuilder;
import com.calbenor.android.core.manager.dispatch.action.BaseAction;
import com.calbenor.android.core.manager.dispatch.action.WalletAction;
import com.calbenor.android.wallet.api.WalletApi;
import com.calbenor.android.wallet.bean.BalancePageResponse;
import com.calbenor.android.wallet.bean.PointInfo;
import com.calbenor.android.wallet.bean.WalletInviteBean;
import com.calbenor.android.wallet.bean.WalletResponse;
import com.calbenor.android.wallet.manager.WalletDialogManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.Md5Util;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageValidator;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.thread.HandlerScheduler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class WalletInviteManager {

    /**
     * Holds the Gson JSON of the last saved WalletAction; loadCachedAction reads it,
     * saveCachedAction writes it and hasCachedConfig tests that it exists.
     */
    private static final String configPath = StoragePaths.getInviteDataDir() + "data.config";
    /**
     * A single worker thread runs queued tasks in order, so a save queued before a load is
     * finished first and file accesses never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts true so the first dispatchInternalWallet proceeds; it is cleared atomically on use
     * and set again only by resetFetchFlag.
     */
    private static AtomicBoolean needsFetch = new AtomicBoolean(true);
    /**
     * The shake animator currently running on the wallet view, kept so it can be cancelled before
     * a new one starts or when shaking stops.
     */
    private static Animator rotateAnimator;

    /**
     * The last accepted action and the foreground count at that time, used by shouldHandleAction.
     */
    private static WalletAction appliedAction = null;
    private static int appliedFrom = 0;

    public interface WalletActionCallback {
        void onActionLoaded(WalletAction action);
    }

    public interface FilePathCallback {
        void onFileReady(String path);
    }

    public interface LoginCallback {
        void onLoggedIn();
    }

    // === Processing ===

    public static void resetFetchFlag() {
        needsFetch.set(true);
    }

    public static void processPendingInvite() {
        // The clipboard is checked first; the cached-action fallback runs only when no clipboard
        // action was parsed, so a pasted invite always wins.
        HandlerScheduler.getInstance().post(() -> {
            if (handleClipboardAction() == null) {
                dispatchInternalWallet();
            }
        });
    }

    private static void dispatchInternalWallet() {
        // getAndSet returns the old value and clears the flag in one step, so of two overlapping
        // calls only one continues.
        if (!needsFetch.getAndSet(false)) {
            return;
        }
        // A cached action is re-tagged "internal" before opening; without a cache a plain action
        // is built from {action=wallet, from=internal}. Either way shouldHandleAction later
        // rejects it because of that from value.
        loadCachedAction(action -> {
            if (action != null) {
                action.setFrom("internal");
                NavigationUtils.openMainWithAction(AppContext.getAppContext(), action);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("action", "wallet");
                params.put("from", "internal");
                NavigationUtils.openMainWithAction(
                        AppContext.getAppContext(),
                        ActionBuilder.buildFromParams(params));
            }
        });
    }

    // === Qualification ===

    public static void fetchQualification(WalletDialogManager.StateListener listener) {
        // The cached token, or null when nothing is cached, is sent with the request. On success
        // the listener receives isQualifiedType of the user type, but it is not called when the
        // response has no qualification; on error it receives false.
        loadCachedAction(action -> {
            WalletApi.fetchWalletInfo(action != null ? action.getToken() : null,
                    new ResponseCallback<WalletResponse>() {
                        @Override public void onSuccess(WalletResponse response) {
                            if (listener != null && response.getQualification() != null) {
                                listener.onStateChanged(isQualifiedType(response.getQualification().getUserType()));
                            }
                        }
                        @Override public void onError(Throwable t) {
                            if (listener != null) {
                                listener.onStateChanged(false);
                            }
                        }
                    });
        });
    }

    /**
     * Only user types 1 through 5 and 100 qualify; for example 0 or 6 returns false.
     */
    public static boolean isQualifiedType(int userType) {
        return userType == 1
                || userType == 2
                || userType == 3
                || userType == 4
                || userType == 5
                || userType == 100;
    }

    // === Clipboard ===

    private static BaseAction handleClipboardAction() {
        // The clipboard is cleared as soon as an action is parsed, so the same text is not acted
        // on again. Wallet actions are tagged with source "clipboard" and the session id, and
        // guide feed autoplay is turned off; other actions are opened untagged.
        BaseAction action = getClipboardAction();
        if (action != null) {
            clearClipboard();
            if (action instanceof WalletAction) {
                WalletAction wa = (WalletAction) action;
                wa.setFrom("clipboard");
                wa.setTrace(AppSettings.getSessionId());
                if (AppSettings.isGuideFeedPlay()) {
                    WalletAnalytics.reportCancelAutoplay();
                }
                AppSettings.setGuideFeedPlay(false);
            }
            NavigationUtils.openMainWithAction(AppContext.getAppContext(), action);
        }
        return action;
    }

    public static boolean hasCachedConfig() {
        return FileUtils.isFileExists(configPath);
    }

    // === Cache ===

    public static void loadCachedAction(WalletActionCallback callback) {
        // Read and parse run on the executor, and a JsonParseException leaves the result null. The
        // callback always runs on the main thread, with null when no action could be parsed.
        executor.execute(() -> {
            String json = FileUtils.readString(configPath);
            WalletAction result = null;
            try {
                result = new Gson().fromJson(json, WalletAction.class);
                if (result != null) {
                    // A from or trace that CollectionUtils treats as empty is replaced with "".
                    result.setFrom(CollectionUtils.isEmpty(result.getFrom()) ? "" : result.getFrom());
                    result.setTrace(CollectionUtils.isEmpty(result.getTrace()) ? "" : result.getTrace());
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            WalletAction finalResult = result;
            AppContext.postToMain(() -> {
                if (callback != null) callback.onActionLoaded(finalResult);
            });
        });
    }

    /**
     * The file is rewritten only when a cached action exists with a non-empty token different from
     * the new one. For example, cached "A" with new "B" saves B, while new "A" or no cache writes
     * nothing.
     */
    public static void updateToken(String newToken) {
        loadCachedAction(action -> {
            if (action != null
                    && !CollectionUtils.isEmpty(action.getToken())
                    && !action.getToken().equals(newToken)) {
                action.setToken(newToken);
                saveCachedAction(action);
            }
        });
    }

    /**
     * From and trace are cleared on the passed object itself, on the executor thread, before
     * serializing, so the file never stores source tags. Write failures are logged and dropped.
     */
    public static void saveCachedAction(WalletAction action) {
        if (action == null) return;
        executor.execute(() -> {
            try {
                action.setFrom("");
                action.setTrace("");
                FileUtils.writeStringToFile(new Gson().toJson(action), configPath);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("saveCache", "save inviteData error :" + e.getMessage());
            }
        });
    }

    private static BaseAction getClipboardAction() {
        BaseAction action = null;
        String clipboard = AndroidUtil.getClipboardText();
        if (!CollectionUtils.isEmpty(clipboard) && clipboard.startsWith("mage://main?")) {
            Map<String, String> params = StringUtils.parseUrlParams(clipboard);
            if (!CollectionUtils.isEmpty(params) && "wallet".equals(params.get("subaction"))) {
                action = ActionBuilder.buildWalletAction(params);
            } else if (!CollectionUtils.isEmpty(params)) {
                action = ActionBuilder.buildFromParams(params);
            }
        }
        return action;
    }

    public static boolean clearClipboard() {
        ClipboardManager cm = (ClipboardManager) AppContext.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return false;
        // Replaces the primary clip with empty plain text; false is returned only when the
        // clipboard service is unavailable.
        cm.setPrimaryClip(ClipData.newPlainText(null, ""));
        return true;
    }

    // === Record ===

    public static void openRecordWithWallet(WalletAction action, Activity activity) {
        // Without a token nothing is opened; the failure is only logged.
        if (TextUtils.isEmpty(action.getToken())) {
            Logger.error("wallet_log", "token is empty!");
            return;
        }
        Video video = new Video();
        Wallet wallet = new Wallet();
        wallet.setVideoType(1);
        wallet.setWalletToken(action.getToken());
        video.setResType(1);
        video.setWallet(wallet);

        if (action.getHashTag() != null && !CollectionUtils.isEmpty(action.getHashTag().getHotVideoTag())) {
            video.setTopic(action.getHashTag().getHotVideoTag());
        }
        // Integer.valueOf throws on a non-numeric id such as "abc"; the catch lets recording open
        // without a magic instead of failing.
        try {
            String magicId = action.getMagicId();
            if (!CollectionUtils.isEmpty(magicId)) {
                Magic magic = new Magic();
                magic.setId(Integer.valueOf(magicId));
                video.setMagic(magic);
            }
        } catch (Throwable t) {
            Logger.error("magicAdd error", t.getMessage());
        }
        // Music is attached only when an id is present and is always marked as not a theme.
        if (!CollectionUtils.isEmpty(action.getMusicId())) {
            Music music = new Music();
            music.setId(action.getMusicId());
            music.setMusicTheme(false);
            video.setMusic(music);
        }
        RecordNav.navigateToRecord(activity, ToRecordExtra.builder().video(video).build());
    }

    // === Dialogs ===

    public static void showInviteDialog(Activity activity, int type) {
        // Server data is used only when status is 0 and the data carries an H5 url. A non-zero
        // status, missing data or a request error all fall back to showDefaultInvite, so every
        // result of the request opens the invite screen.
        WalletApi.fetchBalancePage(new ResponseCallback<BalancePageResponse>() {
            @Override
            public void onSuccess(BalancePageResponse response) {
                if (response.getStatus() == 0) {
                    PointInfo info = response.getData();
                    if (info != null && info.getH5Url() != null) {
                        WalletInviteBean bean = buildInviteBean(info, "common");
                        NavigationUtils.openInviteShot(activity, bean, type);
                    } else {
                        Logger.error("request_error", "" + response.getMsg());
                        showDefaultInvite(activity, type);
                    }
                } else {
                    Logger.error("request_error", "" + response.getMsg());
                    showDefaultInvite(activity, type);
                }
            }
            @Override
            public void onError(Throwable t) {
                Logger.error("request_error", "" + t.getMessage());
                showDefaultInvite(activity, type);
            }
        });
    }

    public static void fetchWalletInfo() {
        // Issues the balance request with a null callback, so nothing here consumes the response.
        WalletApi.fetchBalancePage(null);
    }

    private static void showDefaultInvite(Activity activity, int type) {
        // Fallback bean with action "common" and empty share text, invite url and picture.
        WalletInviteBean bean = WalletInviteBean.builder()
                .h5Url("https://h5.wallet.example/public/invite/invite.html")
                .action("common")
                .shareText("")
                .inviteUrl("")
                .sharePic("")
                .build();
        NavigationUtils.openInviteShot(activity, bean, type);
    }

    // === Stream & File ===

    static void cacheStream(InputStream stream, String filePath, FilePathCallback callback) {
        saveStreamToFile(stream, filePath, callback);
    }

    // === Conditions ===

    public static boolean shouldHandleAction(WalletAction action) {
        // Returns false for a null action, an empty token, an empty from, or from "internal".
        // Otherwise it accepts when nothing was accepted before, when the token differs, or when
        // the foreground count has changed, and it records the accepted action. For example, token
        // T accepted at count 3 repeats as false at count 3 but returns true at count 4, and 4 is
        // stored.
        boolean res = true;
        if (action == null
                || CollectionUtils.isEmpty(action.getToken())
                || CollectionUtils.isEmpty(action.getFrom())
                || action.getFrom().equals("internal")) {
            res = false;
        } else {
            if (appliedAction != null) {
                if (!appliedAction.getToken().equals(action.getToken())
                        || appliedFrom != ForegroundBadgeListener.getForegroundCount()) {
                    appliedAction = action;
                    appliedFrom = ForegroundBadgeListener.getForegroundCount();
                } else {
                    res = false;
                }
            } else {
                appliedAction = action;
                appliedFrom = ForegroundBadgeListener.getForegroundCount();
            }
        }
        return res;
    }

    // === Login ===

    public static void requireLogin(Activity activity, LoginCallback callback) {
        // The loading dialog is shown before the login check. On success it is dismissed after the
        // callback runs, and on failure or cancel it is dismissed with a toast for failure.
        Dialog dialog = DialogHelper.showLoading(activity, false, null);
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            if (callback != null) {
                callback.onLoggedIn();
                dialog.dismiss();
            }
        } else {
            ServiceRegistry.getUserManager().login(activity, "guest",
                    new IUserManager.LoginCallback() {
                        @Override public void onSuccess() {
                            if (callback != null) {
                                callback.onLoggedIn();
                                dialog.dismiss();
                            }
                        }
                        @Override public void onFailure(int code) {
                            dialog.dismiss();
                            ToastUtils.showToastRes(R.string.login_failed);
                        }
                        @Override public void onCancel() {
                            dialog.dismiss();
                        }
                    }, IUserManager.LoginSource.WALLET_ENTRY);
        }
    }

    // === Animations ===

    public static void setShakeAnimation(View hotWalletView, boolean shake) {
        Context context = hotWalletView.getContext();
        // Shaking starts only when shake is true, AppContext.isReady() is false and the view has a
        // context. Every other case stops the animator and resets rotation to 0.
        if (shake && !AppContext.isReady() && context != null) {
            // Cancelling before replacing keeps only one rotation animator driving the view.
            if (rotateAnimator != null) rotateAnimator.cancel();
            rotateAnimator = createShakeAnimator(hotWalletView);
            rotateAnimator.setTarget(hotWalletView);
            rotateAnimator.start();
        } else {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            hotWalletView.setAnimation(null);
            hotWalletView.clearAnimation();
            hotWalletView.setRotation(0);
        }
    }

    private static Animator createShakeAnimator(View view) {
        // Eleven keyframes spread evenly over 2000 ms give ten 200 ms steps. Eight swings between
        // -4 and +4 degrees end at 0 by 1800 ms, and the final 0 to 0 pair holds still for 200 ms
        // before the restart. The linear interpolator keeps those steps equal in length.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation",
                0f, -4f, 4f, -4f, 4f, -4f, 4f, -4f, 4f, 0f, 0f)
                .setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        // The pivot is the bottom centre, so the view rocks around its base instead of its middle.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight());
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    // === Utils ===

    private static String buildCacheFileName(String secondary) {
        // The name is the text after the last '/' before the '?' or the end of the string. For
        // example, ".../a/b.png?x=1" gives "b.png" and the result md5(url)+"_b.png". With no
        // usable '/' the name part is empty, giving md5(url)+"_". Hashing the full url keeps
        // distinct urls with equal file names apart.
        String file_name = "";
        int query = secondary.indexOf("?");
        if (query < 0) {
            query = secondary.length();
        }
        if (query > 0) {
            int fileIndex = secondary.lastIndexOf("/", query);
            if (fileIndex > 0) {
                file_name = secondary.substring(fileIndex + 1, query);
            }
        }
        return Md5Util.md5(secondary) + "_" + file_name;
    }

    private static void saveStreamToFile(InputStream stream, String filePath, FilePathCallback callback) {
        // Bytes are written, and the callback posted, only when they validate as an image; a null
        // stream or invalid data produces no file and no callback.
        if (stream == null) return;
        byte[] bytes = FileUtils.readBytes(stream);
        if (ImageValidator.isValidImage(bytes)) {
            FileUtils.writeBytes(bytes, filePath);
            if (callback != null) {
                AppContext.postToMain(() -> callback.onFileReady(filePath));
            }
        }
    }

    public static WalletInviteBean buildInviteBean(PointInfo info, String action) {
        // Returns null without info or an H5 url. Note that inviteUrl comes from the activity
        // share url while h5Url comes from the duet friend url.
        if (info == null || info.getH5Url() == null) return null;
        return WalletInviteBean.builder()
                .inviteUrl(info.getH5Url().getActivityShareUrl())
                .shareText(info.getShareCardDesc())
                .sharePic(info.getShareCardImg())
                .shareRules(info.getInviteDesc())
                .action(action)
                .h5Url(info.getH5Url().getDuetFriend())
                .build();
    }

    public static void downloadAndCache(String url, FilePathCallback callback) {
        // An empty url still answers the callback, with "" on the main thread.
        if (CollectionUtils.isEmpty(url)) {
            if (callback != null) {
                AppContext.postToMain(() -> callback.onFileReady(""));
            }
            return;
        }
        String filePath = StoragePaths.getInviteDataDir() + buildCacheFileName(url);
        executor.execute(() -> {
            // A cached file larger than 1 byte that validates as an image is reused. Otherwise the
            // url is downloaded and the stream is handed back to the executor, so the file is
            // written on the worker thread.
            if (FileUtils.isLargerThan(filePath, 1L)
                    && ImageValidator.isValidImage(FileUtils.readBytes(filePath))) {
                if (callback != null) {
                    AppContext.postToMain(() -> callback.onFileReady(filePath));
                }
            } else {
                HttpClient.requestStream(url, new ResponseCallback<InputStream>() {
                    @Override
                    public void onSuccess(final InputStream data) {
                        executor.execute(() -> cacheStream(data, filePath, callback));
                    }
                });
            }
        });
    }

    /**
     * The pulse animator currently running, cancelled and replaced the same way as rotateAnimator.
     */
    private static Animator pulseAnimator;

    public static void setPulseAnimation(View hotWalletView, boolean pulse) {
        Context context = hotWalletView.getContext();
        // Same gate as setShakeAnimation; stopping resets both scales to 1.
        if (pulse && !AppContext.isReady() && context != null) {
            if (pulseAnimator != null) pulseAnimator.cancel();
            pulseAnimator = createPulseAnimator(hotWalletView);
            pulseAnimator.setTarget(hotWalletView);
            pulseAnimator.start();
        } else {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
            hotWalletView.setAnimation(null);
            hotWalletView.clearAnimation();
            hotWalletView.setScaleX(1);
            hotWalletView.setScaleY(1);
        }
    }

    private static AnimatorSet createPulseAnimator(View view) {
        // Both axes scale from 1 to 1.04 over 300 ms and reverse without end, so the view grows 4%
        // and shrinks back every 600 ms, played together by the set.
        ObjectAnimator parentBtnScaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.04f).setDuration(300);
        ObjectAnimator parentBtnScaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.04f).setDuration(300);
        AnimatorSet managerAnim = new AnimatorSet();
        parentBtnScaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        parentBtnScaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        parentBtnScaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        parentBtnScaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        parentBtnScaleXAnim.setInterpolator(new DecelerateInterpolator());
        parentBtnScaleYAnim.setInterpolator(new DecelerateInterpolator());
        managerAnim.playTogether(parentBtnScaleXAnim, parentBtnScaleYAnim);
        return managerAnim;
    }
}
