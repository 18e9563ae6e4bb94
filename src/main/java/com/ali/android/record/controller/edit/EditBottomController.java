/*
 * Drives the bottom panel of the video edit screen: it edits the title with @mentions and
 * hashtags, looks up a place name for the device's last known position, and publishes the video. A
 * tap on the post or retry button runs publish. publish makes sure the user is logged in and
 * stores mention and hashtag history through SpUtil. It then queues the file for upload directly,
 * renders it through MediaProcessor, or remuxes it through MuxExecutor. Both processing paths end
 * in the same move-then-enqueue step, and publishState and uploadedVideoPath keep a finished video
 * from being published or uploaded twice; setStateManagers must be called before the title editor
 * is opened.
 */
package com.ali.android.record.controller.edit;

import android.location.Location;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.AtUidsBean;
import com.ali.android.record.bridge.material.MaterialApi;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.helper.AtUserNavigator;
import com.ali.android.record.helper.MusicRepository;
import com.ali.android.record.nier.model.LocationInfo;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Volume;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.report.RecordReporter;
import com.ali.android.record.ui.fragment.edit.EditUiStateViewModel;
import com.ali.android.record.ui.fragment.edit.EditVideoStateViewModel;
import com.ali.android.record.ui.fragment.edit.UiState;
import com.ali.android.record.ui.fragment.edit.VideoSaver;
import com.ali.android.record.ui.widget.HashTagView;
import com.ali.android.record.ui.widget.HashtagParser;
import com.ali.android.record.ui.widget.InputDialogHelper;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.MediaFileHelper;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.UploadBeanBuilder;
import com.ali.android.record.utils.VideoReportUtils;
import com.ali.android.record.utils.VideoTypeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeto.media.facade.timeline.MediaProcessor;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.Sticker;
import com.garbeto.media.nier.mediacodec.MediaFileProbe;
import com.garbeto.media.nier.mux.MuxExecutor;
import com.garbeto.media.nier.mux.MuxPipeline;
import com.garbeto.media.nier.report.MediaTrackInfo;
import com.garbeto.media.nier.util.WorkThreadPool;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.LocationResponse;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.permission.component.callback.PermissionDialogCallback;
import com.calbenor.base.permission.component.PermissionHelper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.LocationUtil;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.codec.Base64Util;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 发布控制器，处理编辑页底部的发布逻辑
 *
 * 核心功能：
 * - 标题编辑、@好友、话题标签
 * - 位置选择
 * - 视频发布（合成 + 上传）
 */
public class EditBottomController {

    // ========== UI 和状态管理 ==========
    private ViewGroup container;
    /**
     * Null until setStateManagers runs. showTitleEditor and its confirm callback use both
     * managers, so they must be set before the title can be edited.
     */
    private StateManager<UiState, EditUiStateViewModel> uiStateManager;
    private StateManager<Video, EditVideoStateViewModel> videoStateManager;

    // ========== 视图组件 ==========
    // 标题输入相关
    private EditText titleEdit;
    private FrameLayout atFriendsLayout;
    private FrameLayout hashTagLayout;
    /**
     * Created on the first hashtag-picker request and added to the container, then reused on later
     * requests and checked by dismissHashTagPicker.
     */
    private HashTagView hashTagView;

    // 位置相关
    private FrameLayout locationLayout;
    /**
     * Its tag holds the lookup state. It is the string "loading" while a lookup with visible
     * progress runs, "close" once a place is shown, and null after a failed visible lookup. The
     * click handler reads this tag.
     */
    private ImageView locationCloseIcon;
    private TextView locationText;
    /**
     * Replaced by a fresh object on every requestLocation call. The constructor always calls
     * requestLocation, so publish can copy this object into the video even after a cancelled or
     * failed lookup.
     */
    private LocationInfo locationInfo;

    // 发布按钮和错误提示
    private TextView postButton;
    /**
     * Inflated lazily from a ViewStub by ensureLoadingInflated. These three views stay null until
     * the first call to showLoading, hideLoading or showRetry.
     */
    private View loadingContent;
    private View retryLayout;
    private MageLoadingView loadingView;

    // 其他选项
    private CheckBox saveAlbumCheckBox;

    // ========== 数据模型 ==========
    private Video video;
    private ReportLog reportLog;

    // ========== 播放器和渲染器 ==========
    private PlayerController videoParams;
    /**
     * Null until the first publish that takes the render path.
     */
    private MediaProcessor mediaProcessor;

    // ========== 状态控制 ==========
    private String uploadedVideoPath;  // 上传防护（防止重复上传）
    /**
     * Starts at 0. publish sets 2 before processing and the finish paths set 3, after which any
     * further publish call returns at once. A failed cover check or a failed compose leaves it at
     * 2, so tapping post or retry runs publish again.
     */
    private int publishState;          // 发布状态（0=IDLE, 2=COMPOSE, 3=FINISH）

    /**
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = view -> {

        // isThrottled keeps rapid double taps from calling publish twice. The status event is sent
        // even when publish returns early for login or an already finished video, with "0" as the
        // duration text when there is no player controller.
        if (view.getId() == R.id.edit_btn_post) {
            if (!DeviceUtils.isThrottled()) {
                publish();
                RecordAnalytics.reportStatusEvent("post", video, reportLog,
                        String.valueOf(videoParams != null ? videoParams.getDuration() : "0"));
            }

        } else if (view.getId() == R.id.retry_layout) {
            // Retry reruns the whole publish. Because publishState is still 2 after a failure,
            // processing starts again from the login check.
            if (!DeviceUtils.isThrottled()) {
                publish();
            }

        } else if (view.getId() == R.id.record_video_title) {
            // Tapping the title field opens the dialog editor instead of editing inline, and the
            // open is reported.
            showTitleEditor();
            RecordAnalytics.reportTitleEvent("open", video);

        } else if (view.getId() == R.id.location) {
            // 如果状态不为 loading，请求位置
            if ("loading" != locationCloseIcon.getTag()) {
                // A new lookup starts only when the icon is not in its loading state. Permission
                // is asked for first: a grant runs requestLocation with visible progress, and a
                // denial does nothing.
                PermissionFlow.requestLocation((FragmentActivity) container.getContext(), new PermissionDialogCallback() {
                    @Override
                    public void onGranted() {
                        requestLocation(true);
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }

        } else if (view.getId() == R.id.location_close) {
            // 取消位置显示（设置为已关闭状态）
            if (view.getTag() == "close") {
                // Reached only after a visible lookup succeeded and tagged the icon "close".
                // Status 0 marks the location as cancelled while the object keeps its place
                // fields, and the row goes back to its default text, colour and weight.
                locationInfo.setLocateStatus(0);  // 0=已取消
                locationText.setText(R.string.ugc_location);
                locationText.setTextColor(locationText.getResources().getColor(R.color.C52));
                locationText.getPaint().setFakeBoldText(false);
                locationCloseIcon.setVisibility(View.GONE);
            }

        } else if (view.getId() == R.id.at_friends_layout) {
            showAtFriendsPicker();

        } else if (view.getId() == R.id.hash_tag_layout) {
            // 已有话题历史 → 显示选择器
            if (!CollectionUtils.isEmpty(SpUtil.getString("pre_key_record_hash_tag", ""))) {
                // The picker is chosen whenever SpUtil holds any saved hashtag text, which
                // saveHashTagHistory writes during publish.
                showHashTagPicker();

            } else {
                // 无话题历史 → 自动添加 # 并显示输入框
                String text = titleEdit.getText().toString();
                // Appends a hash sign so the dialog opens ready for a tag. "hello" becomes "hello
                // #", an empty title becomes "#", and "hi#" stays as it is.
                if (CollectionUtils.isEmpty(text) || !text.endsWith("#")) {
                    text = (CollectionUtils.isEmpty(text) ? "" : (text + " ")) + "#";
                }
                // Setting the field text alone does not update the video model. The model changes
                // only when the dialog confirms or publish reads the field.
                titleEdit.setText(text);
                showTitleEditor();
            }

        } else if (view.getId() == R.id.edit_save_album) {
            // 保存到相册设置
            boolean isChecked = saveAlbumCheckBox.isChecked();
            // Stores the new checkbox state in DebugSettings on every tap and reports it.
            DebugSettings.setSaveRecordVideo(isChecked);
            RecordAnalytics.reportSaveToAlbum(isChecked);
        }

    };

    // ========== 构造和初始化 ==========

    /**
     * 构造器 - 初始化所有视图和事件监听
     *
     * @param container 父容器
     * @param video 视频数据对象
     * @param reportLog 埋点数据
     * @param videoParams 播放器控制器
     */
    public EditBottomController(ViewGroup container, Video video, ReportLog reportLog,
                               PlayerController videoParams) {
        // The fields are stored first because finding views, binding listeners and the location
        // lookup all read container.
        this.container = container;
        this.video = video;
        this.reportLog = reportLog;
        this.videoParams = videoParams;

        // 初始化视图和事件
        findViews();
        // Listeners are bound after findViews because each call uses a view it found.
        // requestLocation also needs locationCloseIcon to exist.
        bindClickListeners();
        initTitleFocus();

        // 请求位置信息，已有定位权限时显示加载状态
        if (PermissionHelper.hasPermissions(container.getContext(),
                "android.permission.ACCESS_FINE_LOCATION")) {
            // With fine location permission already granted, the lookup shows its spinner and
            // fills the location row. Without that permission the lookup still runs, but it only
            // fills locationInfo and never touches the row.
            requestLocation(true);
        } else {
            requestLocation(false);
        }
    }

    /**
     * 设置状态管理器
     *
     * @param uiState UI 状态管理器
     * @param videoState 视频状态管理器
     */
    public void setStateManagers(StateManager<UiState, EditUiStateViewModel> uiState,
                                 StateManager<Video, EditVideoStateViewModel> videoState) {
        // The constructor does not set these managers, so this must run before any title editing.
        this.uiStateManager = uiState;
        this.videoStateManager = videoState;
    }

    /**
     * 查找所有视图
     */
    private void findViews() {
        titleEdit = container.findViewById(R.id.record_video_title);
        postButton = container.findViewById(R.id.edit_btn_post);
        locationLayout = container.findViewById(R.id.location);
        atFriendsLayout = container.findViewById(R.id.at_friends_layout);
        hashTagLayout = container.findViewById(R.id.hash_tag_layout);
        locationCloseIcon = container.findViewById(R.id.location_close);
        locationText = container.findViewById(R.id.location_text);
        saveAlbumCheckBox = container.findViewById(R.id.edit_save_album);
    }

    /**
     * 绑定所有点击事件
     */
    private void bindClickListeners() {
        titleEdit.setOnClickListener(clickListener);
        postButton.setOnClickListener(clickListener);
        locationLayout.setOnClickListener(clickListener);
        locationCloseIcon.setOnClickListener(clickListener);
        atFriendsLayout.setOnClickListener(clickListener);
        hashTagLayout.setOnClickListener(clickListener);
        saveAlbumCheckBox.setOnClickListener(clickListener);
    }

    /**
     * 懒加载加载界面（第一次使用时创建）
     */
    private void ensureLoadingInflated() {
        // The null check matters because a ViewStub can be inflated only once. After inflation the
        // stub is replaced in the hierarchy, so looking it up again would not find it.
        if (loadingContent == null) {
            loadingContent = ((ViewStub) container.findViewById(R.id.edit_stub_loading)).inflate();
            retryLayout = loadingContent.findViewById(R.id.retry_layout);
            loadingView = loadingContent.findViewById(R.id.loading_lottie);

            // Registering a listener makes the overlay clickable. Taps on it are consumed instead
            // of reaching the panel controls underneath while the video is being processed.
            loadingContent.setOnClickListener(clickListener);
            retryLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * 显示合成加载界面
     */
    private void showLoading() {
        ensureLoadingInflated();
        loadingContent.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // The retry row is hidden so that a new attempt starts from the progress view.
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏加载界面
     */
    private void hideLoading() {
        ensureLoadingInflated();
        loadingContent.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * 显示重试界面（合成失败时）
     */
    private void showRetry() {
        ensureLoadingInflated();
        // Leaves loadingContent as it was. After showLoading the overlay stays up and shows only
        // the retry row.
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化标题焦点
     */
    private void initTitleFocus() {
        // Turning focus off and then enabling focus in touch mode leaves the field focusable
        // again, because enabling touch-mode focus also enables focus. requestFocus can then
        // succeed.
        titleEdit.setFocusable(false);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
    }

    /**
     * 设置标题并同步到视频模型
     *
     * @param title 标题内容
     */
    public void setTitle(String title) {
        // The topic is recomputed from the whole title on each call, so a tag deleted from the
        // text also disappears from the model.
        video.setTitle(title);
        video.setTopic(HashtagParser.extractHashtags(title));

        titleEdit.setText(title);
        titleEdit.setSelection(CollectionUtils.length(title));
    }

    /**
     * 显示标题输入对话框
     */
    private void showTitleEditor() {
        // The shown state is published before the dialog opens. Only the confirm path sets it back
        // to hidden.
        uiStateManager.setState(UiState.EDIT_INPUT_SHOWN);

        InputDialogHelper.showTitleInputDialog(
            container.getContext(),
            titleEdit.getText().toString(),
            // 确认回调
            title -> {
                setTitle(title);
                uiStateManager.setState(UiState.EDIT_INPUT_HIDDEN);
                RecordAnalytics.reportTitleEvent("confirm", video);
                // The video state manager receives the model only on confirm, after setTitle has
                // refreshed both title and topic.
                videoStateManager.setState(video);  // 同步视频状态
            },
            // 打开 @好友选择器的回调
            title -> {
                // The @ path keeps what was typed so far and then opens the picker. The picker
                // reopens this editor after a user is added.
                setTitle(title);
                showAtFriendsPicker();
            }
        );
    }

    /**
     * 显示 @好友选择器
     */
    private void showAtFriendsPicker() {
        AtUserNavigator.showAtUserPicker(
            (FragmentActivity) container.getContext(),
            user -> {
                // The title is read from the model, which setTitle keeps in step with the field. A
                // null user skips all of this.
                String title = video.getTitle();

                // 检查是否已添加过
                if (user != null) {
                    // A user counts as already mentioned when the title contains the user name
                    // anywhere. In that case only a trailing @ is dropped from the field text.
                    if (!CollectionUtils.isEmpty(user.getUserName())
                        && !CollectionUtils.isEmpty(title)
                        && title.contains(user.getUserName())) {
                        // 已添加，显示提示并移除多余的 @
                        ToastUtils.showToastRes(R.string.ugc_at_person_repeat);
                        String curTitle = titleEdit.getText().toString();
                        if (curTitle.endsWith("@")) {
                            setTitle(curTitle.substring(0, curTitle.length() - 1));
                        }

                    } else {
                        // 未添加，记录并插入到标题
                        if (!containsAtUid(video.getAtUidBeans(), user.getUserId())) {
                            // Uids stay unique in atUidBeans, so picking the same user twice adds
                            // only one entry.
                            video.getAtUidBeans().add(user);
                        }

                        // Ensures exactly one @ before the name. Title "hi" with user "bob"
                        // becomes "hi@bob ", "hi@" also becomes "hi@bob ", and a null title gives
                        // "@bob ".
                        if (title == null) {
                            title = "@";
                        } else if (!title.endsWith("@")) {
                            title += "@";
                        }

                        // The trailing space closes the mention so further typing stays separate.
                        // The editor then reopens after a 200 ms delay posted to the main thread.
                        setTitle(title + user.getUserName() + " ");

                        // 延迟 200ms 显示编辑器
                        AppContext.postToMainDelayed(this::showTitleEditor, 200);
                    }
                }
            }
        );
    }

    /**
     * 保存 @好友历史记录到 SP
     */
    private void saveAtFriendsHistory() {
        // Keeps a history list of mentioned users as Gson JSON under one SpUtil key. Nothing is
        // written when the video has no mentions.
        List<AtUidsBean> atUserBeans = video.getAtUidBeans();
        if (CollectionUtils.isEmpty(atUserBeans)) {
            return;
        }

        String atListJson = SpUtil.getString("pre_key_record_at_friends", "");

        if (CollectionUtils.isEmpty(atListJson)) {
            // 历史为空，直接保存
            atListJson = new Gson().toJson(atUserBeans);
            SpUtil.putString("pre_key_record_at_friends", atListJson);

        } else {
            // The TypeToken gives Gson the generic list type, so it rebuilds AtUidsBean elements
            // rather than plain maps.
            List<AtUidsBean> histList = new Gson().fromJson(atListJson,
                new TypeToken<List<AtUidsBean>>() {}.getType());

            // A stored list of exactly ten entries is left unchanged. Otherwise each new user is
            // pushed to the front and removed from the old list by uid: current [A, B] with
            // history [C, A] gives [B, A, C].
            if (CollectionUtils.isEmpty(histList) || histList.size() != 10) {
                // 历史记录数不为 10 时，新记录插入头部（保持最新在前）
                List<AtUidsBean> newList = new ArrayList<>();
                for (AtUidsBean bean : atUserBeans) {
                    newList.add(0, bean);
                    removeAtUid(histList, bean.getUserId());  // 移除已存在的
                }
                newList.addAll(histList);
                atListJson = new Gson().toJson(newList);
                SpUtil.putString("pre_key_record_at_friends", atListJson);
            }
        }
    }

    /**
     * 从列表中移除指定 UID 的用户
     */
    private void removeAtUid(List<AtUidsBean> list, String uid) {
        // Removing through the iterator avoids a concurrent modification error while looping.
        // Every entry with a matching uid is removed, and an empty uid matches nothing.
        Iterator<AtUidsBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AtUidsBean item = iterator.next();
            if (!CollectionUtils.isEmpty(uid) && uid.equals(item.getUserId())) {
                iterator.remove();
            }
        }
    }

    /**
     * 检查列表中是否包含指定 UID
     */
    private boolean containsAtUid(List<AtUidsBean> list, String uid) {
        // An empty uid never matches, so a user without a uid is added again on each pick.
        for (AtUidsBean item : list) {
            if (!CollectionUtils.isEmpty(uid) && uid.equals(item.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存话题历史到 SP
     */
    private void saveHashTagHistory() {
        String topic = video.getTopic();
        if (CollectionUtils.isEmpty(topic)) {
            return;
        }

        // 移除 # 号
        topic = topic.replace("#", "");

        // Tags are stored as one space-separated string of names without hash signs, under the
        // same key the click handler checks.
        String hashTagString = SpUtil.getString("pre_key_record_hash_tag", "");

        if (CollectionUtils.isEmpty(hashTagString)) {
            // 历史为空，直接保存
            StringBuilder sb = new StringBuilder();
            // Tags are added in reverse order and skipped when the text built so far already
            // contains them. Topic "#a #b" is saved as "b a ".
            String[] tags = topic.split("\\s+");  // 空白分割

            for (int i = tags.length - 1; i >= 0; --i) {
                String tag = tags[i];
                if (!sb.toString().contains(tag)) {
                    sb.append(tag);
                    sb.append(" ");
                }
            }

            SpUtil.putString("pre_key_record_hash_tag", sb.toString());

        } else {
            String[] histTags = hashTagString.split("\\s+");

            // With exactly ten stored tags nothing changes. Otherwise new tags go first and their
            // text is cut from the old string: history "x a" with topic "a b" becomes "b a x".
            if (CollectionUtils.isEmpty(histTags) || histTags.length != 10) {
                // 历史记录数不为 10 时，新话题插入头部（保持最新在前）
                StringBuilder sb = new StringBuilder();
                String[] newTags = topic.split("\\s+");

                for (int i = newTags.length - 1; i >= 0; --i) {
                    String tag = newTags[i];
                    if (!sb.toString().contains(tag)) {
                        sb.append(tag);
                        sb.append(" ");
                    }

                    // replace removes every occurrence of the tag text from the stored string. The
                    // trim below strips the spaces left at its ends.
                    if (hashTagString.contains(tag)) {
                        // 删除历史中的重复项
                        hashTagString = hashTagString.replace(tag, "");
                    }
                }

                sb.append(hashTagString.trim());
                SpUtil.putString("pre_key_record_hash_tag", sb.toString());
            }
        }
    }

    /**
     * 显示话题选择器
     */
    private void showHashTagPicker() {
        if (hashTagView == null) {
            // Built once and added to the container on first use; later calls only show it again.
            hashTagView = new HashTagView(container.getContext());
            hashTagView.setSelectListener(tag -> {
                String title = video.getTitle();
                if (title == null) {
                    // A chosen tag is appended after a single space. "hello " becomes "hello
                    // #tag", and a null title becomes "#tag".
                    title = "#" + tag;
                } else {
                    title = title.trim() + " #" + tag;
                }
                setTitle(title);
            });
            container.addView(hashTagView);
        }

        hashTagView.show();
    }

    /**
     * 隐藏话题选择器
     *
     * @return 是否隐藏了选择器
     */
    public boolean dismissHashTagPicker() {
        // Returns true only when the picker exists and was showing, and hides it in that case.
        // Otherwise it returns false.
        if (hashTagView != null) {
            boolean wasShowing = hashTagView.isShowing();
            if (wasShowing) {
                hashTagView.hide();
            }
            return wasShowing;
        }

        return false;
    }

    // ========== 发布逻辑 ==========

    /**
     * 发布视频（可能需要登录）
     */
    private synchronized void publish() {
        // 需要登录？
        if (ensureLoggedIn()) {
            // When the user is not logged in, a login flow has already started here, and its
            // success callback calls publish again.
            return;
        }

        // 已经发布过了？
        if (publishState == 3) {
            // Once a publish has finished, further taps do nothing.
            return;
        }

        publishState = 2;  // 标记为准备合成
        // The video takes the current location object and the title as typed. setTitle also
        // refreshes the topic before the two histories are saved from it.
        video.setLocation(locationInfo);
        setTitle(titleEdit.getText().toString());

        // 保存历史记录
        saveAtFriendsHistory();
        // Both histories are written before the cover check, so they are saved even when
        // publishing stops at that check.
        saveHashTagHistory();

        // 检查封面图是否有效
        if (!FileUtils.isLargerThan(video.getCover().getImagePath(), 1)) {
            // An invalid cover stops publishing before loading is shown. Only dev builds get a
            // toast, and publishState stays 2 so post can be tapped again.
            if (AppSettings.isDevBuild()) {
                ToastUtils.showToastRes(R.string.record_fail_generate_cover);
            }

        } else {
            // 显示加载界面
            showLoading();
            // The restore mark is cleared only once publishing really starts. Type 5 videos are
            // then uploaded as they are; a time effect or SDK below 18 goes through
            // MediaProcessor, and everything else goes through MuxExecutor.
            DraftManager.clearRestoreMark();

            // 根据视频类型选择处理流程
            if (VideoTypeUtil.isResType5Video(video)) {
                // 无需合成 → 直接上传
                uploadDirectly();

            } else if (!videoParams.isRawEffect() || Build.VERSION.SDK_INT < 18) {
                // 需要渲染 → 使用 MediaProcessor
                processWithRenderer();

            } else {
                // 直接合并 → 使用 MuxExecutor
                muxVideo();
            }
        }
    }

    /**
     * 直接上传（无需处理）
     */
    private void uploadDirectly() {
        // 将上传任务加入队列（后台处理）
        UploadManager.getInstance()
                .enqueue(UploadBeanBuilder.create()
                        .withVideo(video)
                        .withReportLog(reportLog)
                        .build());

        // Unlike finishPublish, this path does not hide the overlay or report a compose end. It
        // marks the video published and navigates away right after queueing it.
        publishState = 3;  // 标记为已发布
        RecordNav.navigateToMain(container.getContext());  // 返回主页
    }

    /**
     * 使用 MediaProcessor 处理（带渲染）
     */
    private void processWithRenderer() {
        // 停止播放器
        videoParams.stop();

        // 获取或创建渲染器
        if (mediaProcessor == null) {
            // The processor is created once and reused when publish is retried.
            mediaProcessor = new MediaProcessor(container.getContext());
        }

        // 设置特效模式
        if (videoParams.isFastEffect()) {
            // Only one timing mode is applied, checked in this order: fast effect, slow transition
            // curve, repeat speed curve, and then converted filter effects when none of those is
            // set.
            mediaProcessor.enableDirectMode();
        } else if (videoParams.getSlowEffect() != null) {
            TransitionCurve curve = videoParams.getSlowEffect();
            mediaProcessor.setTransitionCurve(curve);
        } else if (videoParams.getRepeatEffect() != null) {
            SpeedCurve speed = videoParams.getRepeatEffect();
            mediaProcessor.setSpeedCurve(speed);
        } else if (!CollectionUtils.isEmpty(video.getFilterEffectInfos())) {
            mediaProcessor.setEffectConfig(EffectEditConverter.convertEffects(
                    video.getFilterEffectInfos()));
        }

        // 设置视频分辨率
        if (videoParams.getVideoWidth() > 0 && videoParams.getVideoHeight() > 0) {
            // The output size is set only when the player reports both width and height above
            // zero; otherwise no size is passed.
            mediaProcessor.setSize(videoParams.getVideoWidth(), videoParams.getVideoHeight());
        }

        // 配置背景音乐
        Music music = video.getMusic();
        if (music != null) {
            // Music bounds are passed as the model stores them. The mux path multiplies the same
            // values by 1000.
            mediaProcessor.setBackgroundMusic(music.getPath(), music.getStartTime(), music.getEndTime());

            // 记录音乐使用（类型 3 或 4）
            if (music.getType() == 3 || music.getType() == 4) {
                // Music of type 3 or 4 is recorded in the music repository. buildMuxMusic makes
                // the same record, so both processing paths record it.
                MusicRepository.recordMusicUsage(buildMusicInfo(music, reportLog));
            }
        }

        // 设置音量和特效
        mediaProcessor.setSpeed(video.getVolume().getAudio());
        mediaProcessor.setMusicVolume(video.getVolume().getMusic());
        // Paster tasks come from CoverUtil. On this path the filter image is applied as a
        // watermark rather than as a render task.
        mediaProcessor.setRenderTasks(CoverUtil.createPasterTasks(video, false));

        // 设置滤镜水印（如果有）
        if (VideoTypeUtil.isResType2(video) && video.getFilter() != null) {
            // Only type-2 videos with a filter get the watermark, decoded into a bitmap from the
            // filter's file path.
            mediaProcessor.setWatermark(FileUtils.decodeBitmap(video.getFilter().getPath()));
        }

        // 配置输入输出路径
        mediaProcessor.setSourcePath(video.getPath());
        // The input is the recorded source, and the output is the video path that the finish step
        // later moves to the upload location.
        mediaProcessor.setOutputPath(video.getVideoPath());

        // 开始处理
        processWithEffects(mediaProcessor);
    }

    /**
     * 从 Music 模型构建 MusicInfo（用于 MusicRepository 记录）
     */
    private static MusicInfo buildMusicInfo(Music music, ReportLog log) {
        MusicInfo musicInfo = new MusicInfo();
        MusicBean musicBean = new MusicBean();

        musicBean.id = music.getId();
        musicBean.title = music.getTitle();
        musicBean.url = music.getUrl();
        musicBean.singer = music.getSinger();
        musicBean.poster = music.getPoster();
        musicBean.duration = music.getDur();
        musicBean.creationType = music.getCreationType();
        musicBean.hasSubtitle = music.getHasSubtitle();
        musicBean.md5 = music.getMd5();

        if (log != null && log.getMusicLog() != null) {
            // The tab id is parsed only when it is non-empty and all digits, so "12" becomes 12
            // and "tab1" leaves tabId unset.
            if (!TextUtils.isEmpty(log.getMusicLog().getMusicTabId()) && TextUtils.isDigitsOnly(log.getMusicLog().getMusicTabId())) {
                musicBean.tabId = Integer.valueOf(log.getMusicLog().getMusicTabId());
            }
            musicBean.newTabName = log.getMusicLog().getMusicCate();
        }

        musicInfo.musicBean = musicBean;
        // Type 3 is marked local. Every other type, including 4, is marked online.
        musicInfo.setSrcPosition(music.getType() == 3 ? "local" : "online");
        musicInfo.setPath(music.getPath());

        return musicInfo;
    }

    /**
     * 合成完成 → 上传视频并返回主页
     */
    private void finishPublish(long startTime) {
        // 记录合成耗时
        RecordAnalytics.reportComposeEnd(startTime);

        // 隐藏加载界面
        hideLoading();

        // 提交上传任务
        UploadManager.getInstance()
                .enqueue(UploadBeanBuilder.create()
                        .withVideo(video)
                        .withReportLog(reportLog)
                        .build());

        // The mux and render paths both reach this after the file move, whether the move succeeded
        // or not. The state becomes 3 before navigation, so later taps end at publish's early
        // return.
        publishState = 3;  // 标记为已发布
        RecordNav.navigateToMain(container.getContext());  // 返回主页
    }

    /**
     * 上传视频流程：
     * 1. 探测视频信息（获取真实路径和参数）
     * 2. 记录上报
     * 3. 防止重复上传
     * 4. 保存到相册
     * 5. 移动到工作目录
     * 6. 提交上传任务
     * 7. 返回主页或显示错误
     *
     * @param videoPath 待上传的视频路径
     * @param startTime 合成开始时间（用于计算耗时）
     */
    private void uploadVideo(String videoPath, final long startTime) {
        // Probing runs on a worker thread. The result is handled in a runnable posted to the main
        // thread, where all view and model updates happen.
        WorkThreadPool.execute(() -> {
            // 1. 探测视频信息
            final MediaTrackInfo trackInfo = MediaFileProbe.probe(videoPath);

            // 2. 在主线程同步结果
            AppContext.postToMain(new Runnable() {
                @Override
                public void run() {
                    // 检查探测结果是否有效
                    boolean isValid = trackInfo != null && !TextUtils.isEmpty(trackInfo.getDestFilePath());

                    // A probe without a destination path counts as a failed compose. Error 70006
                    // is reported and the retry row is shown.
                    if (isValid) {
                        // 3. 记录合成结果
                        RecordReporter.getInstance().reportMediaResult(trackInfo, video);

                        // 4. 防止重复上传
                        if (!CollectionUtils.isEmpty(uploadedVideoPath)) {
                            // Once uploadedVideoPath is set, any later completion only reports a
                            // repeat upload and stops here, before the file is saved or moved.
                            if (AppSettings.isDevBuild() || AppSettings.isTestBuild()) {
                                ToastUtils.showToast("Dev-Build Error:\n multi upload onFinished");
                            }
                            RecordAnalytics.reportRepeatUpload(video);
                            return;
                        }

                        // 5. 保存到相册
                        VideoSaver.saveVideoToGallery(trackInfo.getDestFilePath());

                        // 6. 移动到工作目录
                        String targetVideoPath = MediaFileHelper.buildUploadPath(video.getVideoPath());

                        // 设置已上传路径（防重复上传）
                        if (!UploadManager.getInstance().isUploading(video.getWorkspace())) {
                            // The guard is armed only when the upload manager is not already
                            // working on this workspace.
                            uploadedVideoPath = targetVideoPath;
                        }

                        // 记录视频时长
                        video.getBaseInfo().setDuartion(videoParams.getDuration());

                        // 移动文件
                        MediaFileHelper.moveVideo(
                                video.getVideoPath(),
                                targetVideoPath,
                                new MediaFileHelper.TaskCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // 移动成功，更新视频路径
                                        video.setVideoPath(targetVideoPath);
                                        // After a successful move the model points at the moved
                                        // file, so the queued upload uses the new path. onFailure
                                        // keeps the old path.
                                        finishPublish(startTime);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // 移动失败，使用原始路径
                                        finishPublish(startTime);
                                    }
                                }
                        );

                    } else {
                        // 探测失败，显示重试
                        RecordReporter.getInstance().reportProcessError(70006);
                        RecordAnalytics.reportComposeError(70006);
                        showRetry();
                    }
                }
            });
        }, true);
    }

    /**
     * 使用 MuxExecutor 快速合并（无需渲染）
     * 流程：
     * 1. 停止播放器
     * 2. 配置合并参数
     * 3. 执行合并
     * 4. 上传视频
     */
    private void muxVideo() {
        // Playback is stopped before muxing, as it is on the render path.
        videoParams.stop();

        // Start time for reporting the compose duration, taken before the mux arguments are built.
        final long startTime = TimeUtils.elapsedRealtime();

        // ========== 构建合并参数 ==========
        // 视频来源
        List<MuxExecutor.PeriodArgs> videoPeriods = Collections.singletonList(
                MuxExecutor.PeriodArgs.builder()
                        .filePath(video.getPath())
                        .startTime(-1)
                        .endTime(-1)
                        .build());

        // 构建完整的合并参数
        MuxExecutor.MuxArgs muxArgs = MuxExecutor.MuxArgs.builder()
                .videos(videoPeriods)
                // 视频转码配置
                .videoTranscodeArgs(buildMuxConfig(video,
                        videoParams.getVideoWidth(),
                        videoParams.getVideoHeight()))
                // 音乐来源
                .audios(buildMuxSources())
                // 音频混音配置
                .mixArgs(buildMuxMusic(video, reportLog))
                // 音频转码（播放器未准备或仅保留音乐时）
                .audioTranscodeArgs(videoParams.isReady() && !isMusicMuted() ? null :
                        MuxExecutor.AudioTranscodeArgs.builder().build())
                // 输出路径
                .outputPath(video.getVideoPath())
                .build();

        // ========== 执行合并 ==========
        MuxExecutor.execute(muxArgs, new MuxPipeline.PipelineListener() {
            @Override
            public void onStart() {
                RecordAnalytics.reportMuxBegin("process");
                AppContext.postToMain(() -> RecordAnalytics.reportComposeEvent("begin"));
            }

            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction and is scaled for the loading view, so 0.42
                // becomes 42.
                AppContext.postToMain(() -> {
                    if (loadingView != null) {
                        loadingView.setCurProgress((int) (progress * 100));
                    }
                });
            }

            @Override
            public void onError(int code) {
                // 记录错误
                RecordReporter.getInstance().reportProcessError(code);

                // The error is reported at once on the callback's thread, while the analytics
                // event and retry row are posted to the main thread.
                AppContext.postToMain(() -> {
                    RecordAnalytics.reportComposeError(code);
                    showRetry();
                });
            }

            @Override
            public void onFinish(boolean failed) {
                // A failed finish shows retry. A successful one probes the output at the video
                // path and continues in uploadVideo.
                if (failed) {
                    // 合并失败 → 显示重试
                    AppContext.postToMain(() -> {
                        RecordAnalytics.reportComposeEvent("error");
                        showRetry();
                    });

                } else {
                    // 合并成功 → 上传视频
                    uploadVideo(video.getVideoPath(), startTime);
                }
            }
        });
    }

    /**
     * 构建音乐来源列表
     * 规则：
     * - 如果播放器已准备且不是仅保留音乐，使用原视频音轨
     * - 否则使用背景音乐
     */
    private List<MuxExecutor.PeriodArgs> buildMuxSources() {
        // When the player is ready and the mix is not music-only, the source file's audio is used
        // whole. Otherwise the music file's chosen range is used, with start and end multiplied by
        // 1000, so 1500 becomes 1500000. If there is no music in that case, the result is null.
        if (videoParams.isReady() && !isMusicMuted()) {
            // 使用原视频音轨
            return Collections.singletonList(
                    MuxExecutor.PeriodArgs.builder()
                            .filePath(video.getPath())
                            .startTime(-1)
                            .endTime(-1)
                            .build());
        } else if (video.getMusic() != null) {
            // 使用背景音乐
            return Collections.singletonList(
                    MuxExecutor.PeriodArgs.builder()
                            .filePath(video.getMusic().getPath())
                            .startTime(video.getMusic().getStartTime() * 1000L)
                            .endTime(video.getMusic().getEndTime() * 1000L)
                            .build());
        }

        return null;
    }

    /**
     * 检查是否仅保留音乐
     * 规则：有背景音乐，且原声音量 = 0、音乐音量 = 1
     */
    private boolean isMusicMuted() {
        // Music-only means music is present, the original volume is exactly 0 and the music volume
        // is exactly 1. A null volume counts as not music-only.
        if (video.getMusic() == null) {
            return false;
        }
        Volume volume = video.getVolume();
        return volume != null && volume.getAudio() == 0.0f && volume.getMusic() == 1.0f;
    }

    /**
     * 构建音频混音配置
     * 规则：
     * - 没有背景音乐 → null
     * - 播放器未准备或仅保留音乐 → null
     * - 否则 → 配置音频混音参数
     */
    private MuxExecutor.MixArgs buildMuxMusic(Video video, ReportLog reportLog) {
        Music music = video.getMusic();
        if (music == null) {
            return null;
        }

        // 记录音乐使用（类型 3 或 4）
        if (music.getType() == 3 || music.getType() == 4) {
            // Usage is recorded before the readiness check, so the music is recorded even when no
            // mix is built.
            MusicRepository.recordMusicUsage(buildMusicInfo(music, reportLog));
        }

        // 播放器未准备或仅保留音乐 → 不需要混音
        if (!videoParams.isReady() || isMusicMuted()) {
            // In this case buildMuxSources already supplies the music as the only audio and
            // muxVideo requests audio transcoding, so no mix is needed.
            return null;
        }

        // 构建混音参数
        return MuxExecutor.MixArgs.builder()
                .musicPath(music.getPath())
                .musicStartTime(music.getStartTime() * 1000L)
                .musicEndTime(music.getEndTime() * 1000L)
                .audioVolume(video.getVolume().getAudio())
                .musicVolume(video.getVolume().getMusic())
                .build();
    }

    // ========== 视频处理工具方法 ==========

    /**
     * 判断视频是否有滤镜或特效
     *
     * @param video 视频对象
     * @return 有滤镜或特效 → true
     */
    private static boolean hasFilterOrEffects(Video video) {
        // && binds tighter than ||. The result is true when a filter other than "original" is set,
        // when any paster task exists, or when the converted effect list is non-empty.
        return video.getFilter() != null && !video.getFilter().getName().equals("original")
                || CoverUtil.createPasterTasks(video, false).size() > 0
                || EffectEditConverter.convertEffects(video.getFilterEffectInfos()).effects.size() > 0;
    }

    /**
     * 构建滤镜渲染任务
     *
     * @param video 视频对象
     * @return RenderTask 或 null
     */
    private static RenderTask buildFilterTask(Video video) {
        // Needs a filter with a non-empty path. The filter file is wrapped as a sticker render
        // task.
        return video.getFilter() != null && !TextUtils.isEmpty(video.getFilter().getPath())
                ? buildStickerTask(video.getFilter().getPath())
                : null;
    }

    /**
     * 构建贴纸渲染任务
     *
     * @param stickerPath 贴纸路径
     * @return RenderTask
     */
    private static RenderTask buildStickerTask(String stickerPath) {
        Sticker sticker = Sticker.builder().path(stickerPath).build();
        return RenderTask.builder()
                .type(3)
                .sticker(sticker)
                .build();
    }

    /**
     * 收集所有渲染任务（贴纸+滤镜）
     *
     * @param video 视频对象
     * @return 渲染任务列表
     */
    private static List<RenderTask> collectRenderTasks(Video video) {
        // The list from CoverUtil is extended in place with the filter task for type-2 videos.
        List<RenderTask> tasks = CoverUtil.createPasterTasks(video, false);

        if (VideoTypeUtil.isResType2(video) && video.getFilter() != null) {
            RenderTask filterTask = buildFilterTask(video);
            if (filterTask != null) {
                tasks.add(filterTask);
            }
        }

        return tasks;
    }

    /**
     * 构建视频转码配置（用于 MuxExecutor）
     *
     * @param video 视频对象
     * @param width 视频宽度
     * @param height 视频高度
     * @return VideoTranscodeArgs 或 null
     */
    private static MuxExecutor.VideoTranscodeArgs buildMuxConfig(Video video, int width, int height) {
        // 没有滤镜/特效 → 不需要转码
        if (!hasFilterOrEffects(video)) {
            // Null goes into MuxArgs as the video transcode setting when there is nothing to draw
            // on the frames.
            return null;
        }

        // 构建转码参数
        return MuxExecutor.VideoTranscodeArgs.builder()
                .maxWidth(width)
                .maxHeight(height)
                .renderTasks(collectRenderTasks(video))
                .filterEffectList(EffectEditConverter.convertEffects(video.getFilterEffectInfos()))
                .build();
    }

    // ========== MediaProcessor 处理流程 ==========

    /**
     * 使用 MediaProcessor 处理视频（带渲染）
     *
     * @param processor 媒体处理器
     */
    private void processWithEffects(final MediaProcessor processor) {
        VideoReportUtils.reportEdit(video);
        // Timestamp for the compose duration, captured before the processor starts, so
        // finishPublish reports the full processing time.
        final long startTime = TimeUtils.elapsedRealtime();

        // 设置处理器监听器
        processor.setListener(new MediaProcessor.Listener() {
            @Override
            public void onSuccess() {
                // This callback only reports begin events. The finished file reaches the upload
                // through onReport.
                RecordAnalytics.reportMuxBegin("process");
                AppContext.postToMain(() -> RecordAnalytics.reportComposeEvent("begin"));
            }

            @Override
            public void onError(int code) {
                RecordReporter.getInstance().reportProcessError(code);

                AppContext.postToMain(() -> {
                    RecordAnalytics.reportComposeError(code);
                    showRetry();
                });
            }

            @Override
            public void onReport(MediaTrackInfo trackInfo) {
                // 检查探测结果是否有效
                if (trackInfo == null || TextUtils.isEmpty(trackInfo.getDestFilePath())) {
                    // A report without a destination path is ignored.
                    return;
                }

                // 防止重复上传
                if (!CollectionUtils.isEmpty(uploadedVideoPath)) {
                    if (AppSettings.isDevBuild() || AppSettings.isTestBuild()) {
                        ToastUtils.showToast("Dev-Build Error:\n multi upload onFinished");
                    }
                    // Same repeat guard as in uploadVideo, but here it is checked before the media
                    // result is reported.
                    RecordAnalytics.reportRepeatUpload(video);
                    return;
                }

                // 记录合成结果
                RecordReporter.getInstance().reportMediaResult(trackInfo, video);

                // 保存到相册
                VideoSaver.saveVideoToGallery(trackInfo.getDestFilePath());

                // 移动到工作目录
                String targetVideoPath = MediaFileHelper.buildUploadPath(video.getVideoPath());

                // 设置已上传路径（防重复上传）
                if (!UploadManager.getInstance().isUploading(video.getWorkspace())) {
                    // Armed only when this workspace is not already uploading, as in uploadVideo.
                    uploadedVideoPath = targetVideoPath;
                }

                // 记录视频时长
                video.getBaseInfo().setDuartion(videoParams.getDuration());

                // 移动文件
                MediaFileHelper.moveVideo(
                        video.getVideoPath(),
                        targetVideoPath,
                        new MediaFileHelper.TaskCallback() {
                            @Override
                            public void onSuccess() {
                                // The queued upload uses the moved file; onFailure below keeps the
                                // original path.
                                video.setVideoPath(targetVideoPath);
                                finishPublish(startTime);
                            }

                            @Override
                            public void onFailure() {
                                finishPublish(startTime);
                            }
                        }
                );
            }

            @Override
            public void onCancel() {
                // Cancellation is handled like a failure: an error event is reported and the retry
                // row is shown.
                AppContext.postToMain(() -> {
                    RecordAnalytics.reportComposeEvent("error");
                    showRetry();
                });
            }

            @Override
            public void onProgress(int progress) {
                // Progress is passed on unscaled, unlike the mux path, which multiplies its
                // fraction by 100.
                AppContext.postToMain(() -> {
                    if (loadingView != null) {
                        loadingView.setCurProgress(progress);
                    }
                });
            }
        });

        // 在异步任务中开始处理
        java.util.concurrent.Executor executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        // A new single-thread executor per call keeps process() off the main thread. onError,
        // onCancel and onProgress post to the main thread before touching views.
        executor.execute(processor::process);
    }

    /**
     * 检查用户是否登录
     *
     * @return true=未登录，false=已登录
     */
    private boolean ensureLoggedIn() {
        // Shows the loading overlay before login so the panel is covered while login runs. Failure
        // or cancel switches it to the retry row, whose tap calls publish and checks login again.
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            RecordAnalytics.reportLoginDialog();
            showLoading();

            ServiceRegistry.getUserManager().login(
                    (FragmentActivity) container.getContext(),
                    "guest",
                    new IUserManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            // publish repeats the login check, so a successful login resumes
                            // publishing from the top.
                            publish();  // 登录成功后重新发布
                        }

                        @Override
                        public void onFailure(int code) {
                            showRetry();
                        }

                        @Override
                        public void onCancel() {
                            showRetry();
                        }
                    },
                    IUserManager.LoginSource.STARTUP
            );

            return true;
        }

        return false;
    }

    /**
     * 清除标题焦点
     */
    public void clearTitleFocus() {
        // Guarded for callers that run before the views exist.
        if (titleEdit != null) {
            titleEdit.clearFocus();
        }
    }

    // ========== 地理位置 ==========

    /**
     * 请求位置信息（获取坐标并查询地名）
     * 流程：
     * 1. 从 LocationUtil 获取最后位置
     * 2. 如果需要显示加载状态，显示旋转图标
     * 3. 调用 MaterialApi 查询地名（省/市/区）
     * 4. onLocationResponse() 更新 UI
     *
     * @param showLoading 是否显示加载指示器
     */
    private void requestLocation(final boolean showLoading) {
        // Each call starts from a new object, so a previously stored cancel status is dropped.
        locationInfo = new LocationInfo();

        String srsCode = "";    // 原始坐标（保存到 location.gs）
        String baiduCode = "";  // 格式化坐标（编码后发送给查询接口）

        // 获取最后一次已知位置
        Location lastLocation = LocationUtil.getLastLocation(container.getContext());
        // Without a last known position both strings stay empty, and the lookup below still runs.
        if (lastLocation != null) {
            double lon = lastLocation.getLongitude();
            double lat = lastLocation.getLatitude();

            // 格式化坐标：lon:xxxxx;lat:xxxxx（乘以 360000 转换为整数）
            String loc = "lon:" + ((long) (lon * 360000.0D)) + ";lat:" + ((long) (lat * 360000.0D));

            // Each coordinate is multiplied by 360000 and truncated, so longitude 120.5 becomes
            // 43380000.
            baiduCode = loc;
            // Latitude comes first, so 30.25 and 120.5 give "30.25*120.5".
            srsCode = String.valueOf(lat) + "*" + String.valueOf(lon);  // 用于 location.gs
        }

        // 保存坐标到 location 对象
        locationInfo.setGs(srsCode);

        // 如果要显示加载指示，初始化图标状态
        if (showLoading) {
            locationCloseIcon.setVisibility(View.VISIBLE);
            locationCloseIcon.setImageResource(R.drawable.location_rotate);
            // While the tag is "loading" the location row ignores taps; a successful lookup
            // switches it to "close" and a failed one clears it.
            locationCloseIcon.setTag("loading");
        }

        // 查询坐标对应的地名，成功后执行 onLocationResponse()
        MaterialApi.fetchLocation(
                AppSettings.getUtdid(),
                Base64Util.encode(baiduCode),
                1,
                new ResponseCallback<LocationResponse>() {
                    @Override
                    public void onSuccess(LocationResponse response) {
                        // Both callbacks change the row only when showLoading is true. A silent
                        // lookup never touches it.
                        onLocationResponse(response, showLoading);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (showLoading) {
                            locationCloseIcon.setVisibility(View.GONE);
                            locationCloseIcon.setTag(null);
                            ToastUtils.showToastRes(R.string.ugc_location_fail);
                        }
                    }
                }
        );
    }

    /**
     * 处理位置查询响应
     * 流程：
     * 1. 提取响应数据（城市、省份、国家）
     * 2. 保存到 locationInfo 对象
     * 3. 更新 UI 显示（如果显示加载状态）
     * 4. 设置图标为关闭状态，允许用户取消位置
     *
     * @param response 位置查询结果
     * @param showLoading 是否显示加载状态
     */
    private void onLocationResponse(LocationResponse response, boolean showLoading) {
        // 检查响应数据有效性
        boolean isValid = response != null && response.getData() != null;

        // Place fields are saved only when locationText exists. locateStatus becomes 1 only on a
        // visible lookup, so a silent lookup fills the fields without setting the status.
        if (isValid) {
            // 调试日志
            Logger.error(response.getData().city + "," + response.getData().prov);

            // 更新 UI（位置文本和图标）
            if (locationText != null) {
                // 提取城市名（优先用城市，其次用省份）
                String city = TextUtils.isEmpty(response.getData().city)
                        ? response.getData().prov
                        : response.getData().city;

                // 保存地点信息到 locationInfo
                if (locationInfo != null) {
                    // Stores the raw city even when it is empty; only the displayed text falls
                    // back to the province.
                    locationInfo.setCity(response.getData().city);              // 城市
                    locationInfo.setDistrict(response.getData().district);      // 区县
                    locationInfo.setProvince(response.getData().prov);          // 省份
                    locationInfo.setNation(response.getData().country);         // 国家
                }

                // 如果要显示加载状态，更新底部页 UI
                if (showLoading) {
                    locationInfo.setLocateStatus(1);                         // 标记已定位
                    locationText.setText(city);                              // 显示城市
                    locationText.getPaint().setFakeBoldText(true);          // 加粗字体
                    locationText.setTextColor(locationText.getResources().getColor(R.color.C51));
                    locationCloseIcon.setImageResource(R.drawable.icon_close_mini);  // 改为关闭图标
                    // The "close" tag lets the close icon's handler cancel the location, and the
                    // location row accepts taps again.
                    locationCloseIcon.setTag("close");
                }
            }

        } else if (showLoading) {
            // A response without data on a visible lookup is handled the same way as a network
            // error.
            locationCloseIcon.setVisibility(View.GONE);
            locationCloseIcon.setTag(null);
            ToastUtils.showToastRes(R.string.ugc_location_fail);
        }
    }
}
