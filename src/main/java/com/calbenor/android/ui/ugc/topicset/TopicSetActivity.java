/*
 * Shows a topic set screen. The topic arrives as a serialized TopicSetInfo in the launching
 * intent, or from saved state after the process is recreated, and is handed to TopicSetPresenter
 * at once. TopicSetLoader then fetches the full detail and, for topic type 5, the topic's media
 * item. Each successful fetch is pushed back into the presenter, which can ask for another round
 * through reload(). Lifecycle callbacks report show, click and exit analytics from the current
 * topic, and onDestroy clears the shared TopicSetHolder state.
 */
package com.calbenor.android.ui.ugc.topicset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetHolder;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetTracker;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class TopicSetActivity extends BaseFragmentActivity implements TopicSetPresenter.ReloadListener {

    private TopicSetPresenter mPresenter;

    /**
     * Current topic. It starts as the intent or saved copy and is replaced by the fetched detail.
     * It may be null, so every analytics call substitutes defaults.
     */
    private TopicSetInfo mMusicInfo;

    private TopicSetLoader mLoader;

    /**
     * Last saved-state bundle. It is read only as a fallback source of the topic when the intent
     * has none.
     */
    private Bundle mSaveInstanceStatus;

    private String videoId;

    /**
     * Cached media item. While it is non-null, loadMediaInfo makes no request.
     */
    private MGMediaInfo mediaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //进程被回收之后恢复逻辑
        super.onCreate(savedInstanceState);
        mSaveInstanceStatus = savedInstanceState;
        setContentView(R.layout.ugc_topic_set_layout);
        setupWindow();
        mPresenter = new TopicSetPresenter(this);
        mLoader = new TopicSetLoader();
        loadTopicSet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSaveInstanceStatus = outState;
        // Stored under the same key that loadTopicSet falls back to, so a recreated activity can
        // still restore the topic when the intent extra is missing.
        mSaveInstanceStatus.putSerializable("music_info_key", mMusicInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the old intent so loadTopicSet() reads the new extras. mediaInfo is reset so
        // the media item of the new topic is fetched.
        setIntent(intent);
        mediaInfo = null;
        loadTopicSet();
    }

    /**
     * 设置状态栏，主要是初始化状态栏颜色
     */
    private void setupWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(options);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    private void loadTopicSet() {
        // The intent extra takes priority. The saved bundle is consulted only when the intent
        // carries no topic.
        mMusicInfo = (TopicSetInfo) getIntent().getSerializableExtra("music_info_key");
        if (mMusicInfo == null && mSaveInstanceStatus != null) {
            mMusicInfo = (TopicSetInfo) mSaveInstanceStatus.getSerializable("music_info_key");
        }
        videoId = getIntent().getStringExtra("music_video_id");
        // The presenter gets the local copy right away. The network detail later replaces it
        // through refreshTopicSet.
        mPresenter.updateTopicSet(mMusicInfo, videoId);
        loadDetail();
        loadMediaInfo();
    }

    private void loadMediaInfo() {
        // Only topic type 5 fetches a media item. After one successful fetch, reload() skips this
        // request until onNewIntent clears the cache.
        if (mMusicInfo != null && mMusicInfo.topicType == 5 && mediaInfo == null) {
            mLoader.loadMediaInfo(mMusicInfo.id, new ResponseCallback<MGMediaInfo>() {
                @Override
                public void onSuccess(MGMediaInfo data) {
                    mediaInfo = data;
                    mPresenter.setMediaInfo(data);
                }
            });
        }
    }

    private void loadDetail() {
        mLoader.loadTopicSet(mMusicInfo, videoId, new ResponseCallback<TopicSetInfo>() {
            @Override
            public void onSuccess(TopicSetInfo data) {
                mMusicInfo = data;
                mPresenter.refreshTopicSet(mMusicInfo);
            }

            @Override
            public void onError(Throwable error) {
                // Ends the presenter's refresh so a failed fetch does not leave it pending. If
                // mMusicInfo is null, the loader returns without calling either method.
                mPresenter.finishRefresh();
            }
        });
    }

    @Override
    public void reload() {
        loadDetail();
        loadMediaInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
        Map<String, String> map = new HashMap<>();
        // A missing topic is reported as type 0 with an empty id and title.
        map.put("music_type", TopicSetTracker.getMusicTypeName(mMusicInfo == null ? 0 : mMusicInfo.topicType));
        AnalyticsManager.getInstance().setCommonParams(map);
        TopicSetTracker.reportMusicClick(mMusicInfo == null ? "" : mMusicInfo.id,
                mMusicInfo == null ? "" : mMusicInfo.title,
                mMusicInfo != null ? mMusicInfo.topicType : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TopicSetTracker.reportMusicShow(mMusicInfo == null ? "" : mMusicInfo.id, mMusicInfo == null ? 0 : mMusicInfo.topicType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        TopicSetHolder.clearCurrentPage();
        TopicSetHolder.clearCurrentTopicSet();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TopicSetTracker.reportExit(mMusicInfo,"system");
    }
}
