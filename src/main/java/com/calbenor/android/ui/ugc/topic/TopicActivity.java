/*
 * Hosts a topic page. It reads a topic id, refer and vid from the launching intent, then creates a
 * TopicSetLoader that fetches the topic and a TopicPageView that renders it and calls back through
 * TopicPageActions. When a load completes, refreshTopicUi pushes the topic into the view and into
 * TopicStatics' static fields, which the analytics calls read. Follow and unfollow act on the
 * topic owner's user id and are gated on login, with pending flags that stop duplicate requests. A
 * follow-action listener, registered in onCreate and removed in onDestroy, keeps the follow icons
 * in step.
 */
package com.calbenor.android.ui.ugc.topic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

import java.util.HashMap;
import java.util.Map;

public class TopicActivity extends BaseFragmentActivity implements TopicPageView.TopicPageActions {

    /**
     * The id parsed last, used to tell whether a new intent needs a new loader and view; it stays
     * null until the first intent with extras.
     */
    private String currentTopicId;
    private String refer;
    private String vid = "";
    private TopicSetLoader topicLoader;
    private TopicPageView presenter;

    /**
     * Set while a follow or unfollow request is in flight, and cleared by either callback.
     */
    private boolean followPending = false;
    private boolean unfollowPending = false;

    // 处理新的拉起
    @Override
    protected void onNewIntent(Intent intent) {
        // Re-parsing lets a relaunch with a different id replace the loader and view, while the
        // same id keeps both.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ugc_video_topic_layout);
        setupStatusBar();
        // handleIntent must run before addSource because it sets refer. An empty refer falls back
        // to "HASHTAG", the same key onDestroy removes.
        handleIntent(getIntent());
        FollowSourceHelper.addSource(TextUtils.isEmpty(refer) ? "HASHTAG" : refer);
        // Paired with removeFollowActionListener in onDestroy.
        ServiceRegistry.getFollowManager().addFollowActionListener(userListener);
    }

    private void setupStatusBar() {
        Window window = this.getWindow();
        // setStatusBarColor needs API 21, and the layout flags let content draw behind the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.setStatusBarColor(Color.BLACK);
        }
    }

    private void handleIntent(Intent intent) {
        parseIntent(intent);
        // 设置返回监听
        SwipeBackManager.getInstance()
                .getSwipeBackLayout(this)
                .setSlideCallback(type -> {
                    // Reports a swipe-back exit as "slide".
                    TopicStatics.trackExit("slide");
                });
    }

    private void parseIntent(Intent intent) {
        // An intent without extras changes nothing, so on first creation the loader and view would
        // stay null.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            refer = bundle.getString("refer", "");
            String topicSetId = bundle.getString("id", "");
            vid = bundle.getString("vid", "");

            // Until a load completes, the statics hold the raw id with an empty referer and scene,
            // so early events do not carry a previous topic's title.
            TopicStatics.setTopicId(topicSetId);
            TopicStatics.setReferer("");
            TopicStatics.setScene("");

            // On the first call topicLoader is null, so equals is never reached on a null
            // currentTopicId. Building a loader starts its fetch at once. Example: a first intent
            // for "a" creates both objects, a second intent for "a" keeps them, and an intent for
            // "b" replaces both.
            if (topicLoader == null || !currentTopicId.equals(topicSetId)) {
                topicLoader = new TopicSetLoader(topicSetId, vid, loadListener);
            }
            if (presenter == null || !currentTopicId.equals(topicSetId)) {
                // Right after construction no topic is loaded, so getId returns topicSetId itself.
                presenter = new TopicPageView(this, topicLoader.getId(), vid, refer);
            }
            currentTopicId = topicSetId;
        }
    }

    @Override
    public void onBackClicked() {
        finish();
        TopicStatics.trackExit("button");
    }

    @Override
    public void onShareClicked() {
        // Sharing is skipped until the topic set has loaded.
        if (topicLoader.getTopicSet() != null) {
            ShareLauncher.shareTopicSet(this, topicLoader.getTopicSet());
            TopicStatics.trackEventWithParams("top", "activeshare", buildStatsParams());
        }
    }

    @Override
    public void onFollowClicked() {
        // The click is reported before the login check, so logged-out taps are counted even when
        // login is abandoned.
        Map<String, String> map = buildStatsParams();
        map.put("sub_source", FollowSourceHelper.getSourceInfo().name);
        TopicStatics.trackEventWithParams("top", "sub", map);
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            // Following happens only after a successful login.
            requireLogin(new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    followTopic();
                }
            });
        } else {
            followTopic();
        }
    }

    @Override
    public void onFollowedClicked() {
        TopicStatics.trackEventWithParams("top", "unsub", buildStatsParams());
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            requireLogin(new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    unfollowTopic();
                }
            });
        } else {
            unfollowTopic();
        }
    }

    @Override
    public void onAvatarClicked() {
        // Reads the topic set without a null check, so a topic must already be loaded.
        NavigationUtils.openUserInfoById(this, topicLoader.getTopicSet().userId, "HASHTAG");
        TopicStatics.trackEventWithParams("pop", "avatar", buildStatsParams());
    }

    @Override
    public void onNameClicked() {
        NavigationUtils.openUserInfoById(this, topicLoader.getTopicSet().userId, "HASHTAG");
        TopicStatics.trackEventWithParams("pop", "name", buildStatsParams());
    }

    @Override
    public void onRecordClicked() {
        TopicStatics.trackEvent("pop", "record");
        Video video = new Video();
        video.setResType(1);
        // Prefills the recorder with the topic title.
        video.setTopic(topicLoader.getTopicSet().title);
        RecordNav.navigateToRecord(this, ToRecordExtra.builder().video(video).build());
    }

    @Override
    public void onRefresh() {
        // If a load is already running, TopicSetLoader.load returns at once and neither callback
        // fires.
        if (topicLoader != null && presenter != null) {
            topicLoader.load(new TopicLoadListener() {
                @Override
                public void onLoaded() {
                    presenter.finishRefresh();
                    refreshTopicUi();
                }

                @Override
                public void onFailed() {
                    presenter.finishRefresh();
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        // The page counts as ready only when the loader holds a complete topic.
        return topicLoader.isComplete();
    }

    private void requireLogin(IUserManager.LoginCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", topicLoader.getTopicSet().userId);
        ServiceRegistry.getUserManager().createLoginDialog(this, callback, null);
    }

    private void followTopic() {
        // Taps while a request is in flight are ignored. The follow source id is sent as the
        // follow type.
        if (!followPending) {
            followPending = true;
            final String userId = topicLoader.getTopicSet().userId;
            final int type = FollowSourceHelper.getSourceInfo().id;
            ServiceRegistry.getFollowManager().followUser(userId, type, new FollowManager.FollowCallback() {
                @Override
                public void onFollowResult(FollowResponse response) {
                    followPending = false;
                }

                @Override
                public void onFollowError(Throwable t) {
                    followPending = false;
                }
            });
        }
    }

    private void unfollowTopic() {
        // Same in-flight guard as followTopic.
        if (!unfollowPending) {
            unfollowPending = true;
            final String userId = topicLoader.getTopicSet().userId;
            ServiceRegistry.getFollowManager().unfollowUser(userId, new FollowManager.FollowCallback() {
                @Override
                public void onFollowResult(FollowResponse response) {
                    unfollowPending = false;
                }

                @Override
                public void onFollowError(Throwable t) {
                    unfollowPending = false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is reported if the intent never produced a loader and view.
        if (presenter == null || topicLoader == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Tab 0 maps to "hot" and any other tab to "new", and the position is 1-based: tab 1 gives
        // "new" and "2".
        params.put("r_tab_name", presenter.getCurrentTab() == 0 ? "hot" : "new");
        params.put("r_tab_pos", "" + (presenter.getCurrentTab() + 1));
        params.put("theme_id", topicLoader.getId());
        // Common params are set before the page-view event is reported.
        AnalyticsManager.getInstance().setCommonParams(params);

        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("theme");
        pageViewEvent.addArg("theme_id", topicLoader.getId());
        pageViewEvent.addArg("theme_title", topicLoader.getTitle());
        pageViewEvent.addArg("theme_type", topicLoader.isOfficial() ? "offical" : "user");
        AnalyticsReporter.report(pageViewEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageViewEvent event = new PageViewEvent();
        event.setPage("theme");
        // theme_id is added only when a loader exists.
        if (topicLoader != null) {
            event.addArg("theme_id", topicLoader.getId());
        }
        AnalyticsReporter.report(event.onPageShow());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TopicStatics.trackExit("system");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same source key that onCreate added.
        FollowSourceHelper.removeSource(TextUtils.isEmpty(refer) ? "HASHTAG" : refer);
        ServiceRegistry.getFollowManager().removeFollowActionListener(userListener);
        TopicStatics.clearPage();
    }

    private void refreshTopicUi() {
        if (topicLoader != null && presenter != null) {
            // Besides rebinding the view, the statics switch to the loaded id, the title as
            // referer, and the official or user scene.
            presenter.bindTopicInfo(topicLoader.getTopicSet());
            TopicStatics.setTopicId(topicLoader.getId());
            TopicStatics.setReferer(topicLoader.getTitle());
            TopicStatics.setScene(topicLoader.isOfficial() ? "offical" : "user");
        }
    }

    private Map<String, String> buildStatsParams() {
        Map<String, String> params = new HashMap<>();
        // Without a loader the map is empty. Avatar fields need a loaded topic, while the theme
        // fields fall back to the raw id and an empty title.
        if (topicLoader != null) {
            if (topicLoader.getTopicSet() != null) {
                params.put("avatar_id", topicLoader.getTopicSet().userId);
                params.put("avatar_title", topicLoader.getTopicSet().singer);
            }
            params.put("theme_id", topicLoader.getId());
            params.put("theme_title", topicLoader.getTitle());
            params.put("theme_type", topicLoader.isOfficial() ? "offical" : "user");
        }
        return params;
    }

    /**
     * Updates the follow icons when a follow action is reported and supplies the owner's id as the
     * target.
     */
    private FollowManager.FollowActionCallback userListener = new FollowManager.FollowActionCallback() {
        @Override
        public void onFollowAction(boolean follow, String userId) {
            // Icons change only for a logged-in user.
            if (ServiceRegistry.getUserManager().isLoggedIn() && presenter != null) {
                presenter.updateFollowIcons(follow);
            }
        }

        @Override
        public String getTargetId() {
            // Empty until a topic set has loaded.
            return topicLoader != null && topicLoader.getTopicSet() != null ? topicLoader.getTopicSet().userId : "";
        }
    };

    /**
     * Used for the first load and for reloadTopic; a failure leaves the page unchanged.
     */
    private TopicLoadListener loadListener = new TopicLoadListener() {
        @Override
        public void onLoaded() {
            refreshTopicUi();
        }

        @Override
        public void onFailed() {

        }
    };

    public void reloadTopic() {
        // Refetches only when nothing has loaded yet.
        if (topicLoader != null && topicLoader.getTopicSet() == null) {
            topicLoader.load(loadListener);
        }
    }
}
