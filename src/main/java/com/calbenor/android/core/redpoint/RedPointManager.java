package com.calbenor.android.core.redpoint;

import android.text.TextUtils;

import com.calbenor.android.core.manager.ActivityTracker;
import com.calbenor.android.ui.messenger.detail.MessengerActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.internal.push.MGSockPushBean;
import com.calbenor.base.net.socket.internal.push.MGSockPushContent;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.thread.HandlerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a tree of red points in one "remote" channel. Leaves take server values, and parents
 * aggregate their children's show flags and counts.
 */
public class RedPointManager implements KeyValueStore {
    private Map<String, RedPointChannel> channels;
    private Map<String, RedPointSource> sources;

    public RedPointManager() {
    }

    /**
     * Must run before any other method, because channels and sources stay null until then.
     */
    public void initialize() {
        channels = new ConcurrentHashMap<>();
        sources = new ConcurrentHashMap<>();

        setupDefaultChannels();

        ServiceRegistry.getUserManager().addLoginListener(userListener);

        HandlerScheduler.getInstance().post(() -> SocketApi.addListener(socketCallback));
    }

    public static void registerService() {
        ServiceRegistry.register(KeyValueStore.class, new ServiceCreator() {
            @Override
            public Object createService() {
                return create();
            }

            public KeyValueStore create() {
                return new RedPointManager();
            }
        });
    }

    public static void start() {
        // 启动manager
        RedPointManager manager = (RedPointManager) ServiceRegistry.getKeyValueStore();
        manager.initialize();
    }

    /**
     * Builds a fixed tree. main_me -> me_notice -> notice_private/notice_misc, main_me ->
     * me_mission, and main_wallet -> four wallet leaves. The rest are roots. main_me, main_wallet
     * and me_notice have no server label, so they only hold aggregated values.
     */
    private void setupDefaultChannels() {
        // 关注
        linkToParent(null, getRemotePoint("main_follow"));

        // 个人
        linkToParent(getRemotePoint("main_me"), getRemotePoint("me_notice"));

        linkToParent(getRemotePoint("main_me"), getRemotePoint("me_mission"));
        // 消息
        linkToParent(getRemotePoint("me_notice"), getRemotePoint("notice_private"));
        linkToParent(getRemotePoint("me_notice"), getRemotePoint("notice_misc"));
        // 钱包
        linkToParent(getRemotePoint("main_wallet"), getRemotePoint("wallet_hot_income"));
        linkToParent(getRemotePoint("main_wallet"), getRemotePoint("wallet_invite_income"));
        linkToParent(getRemotePoint("main_wallet"), getRemotePoint("wallet_mission_income"));
        linkToParent(getRemotePoint("main_wallet"), getRemotePoint("wallet_praise_income"));

        linkToParent(null, getRemotePoint("record_duet"));
        linkToParent(null, getRemotePoint("record_magic"));
        // 粉丝
        linkToParent(null, getRemotePoint("me_follower"));

        linkToParent(null, getRemotePoint("launch_notify"));
        // Keeps these two visible after logout, matching the needLogin false set in
        // RemoteRedPointSource.
        getRemotePoint("record_duet").setNeedLogin(false);
        getRemotePoint("record_magic").setNeedLogin(false);

    }

    @Override
    public boolean isShowing(String label) {
        // True only for a known label whose point is showing.
        RedPointChannel channel = channels.get(label);
        return (channel != null && channel.getPoints().get(label) != null && channel.getPoints().get(label).isShow());
    }

    @Override
    public RedPointStatus getStatus(String label) {
        RedPointChannel channel = channels.get(label);
        if (channel == null || channel.getPoints().get(label) == null) {
            return null;
        }
        return channel.getPoints().get(label);
    }

    @Override
    public void addListener(String label, MapCallback callback) {
        // The listener list is a plain ArrayList iterated on the main thread in notifyChanged, so
        // adding is posted there too. An unknown label or a null callback is ignored.
        RedPointChannel channel = channels.get(label);
        // 需要在主线来做
        AppContext.postToMain(() -> {
            if (channel != null && callback != null) {
                channel.getListeners().add(callback);
            }
        });
    }

    @Override
    public void removeListener(String label, MapCallback callback) {
        // Removal is posted to the main thread for the same reason as in addListener.
        RedPointChannel channel = channels.get(label);
        // 需要在主线来做
        AppContext.postToMain(() -> {
            if (channel != null && callback != null) {
                channel.getListeners().remove(callback);
            }
        });
    }

    private void notifyChanged(RedPointChannel channel) {
        if (channel != null) {
            // The badge is updated on the calling thread. Listeners get the channel's whole point
            // map, not just the changed point.
            updateBadge(channel);
            if (!channel.getListeners().isEmpty()) {
                AppContext.postToMain(() -> {
                    for (MapCallback callback : channel.getListeners()) {
                        callback.onMapLoaded(channel.getPoints());
                    }
                });
            }
        }
    }

    @Override
    public void refreshRemote() {
        // Re-requests all remote points.
        refreshChannel(CHANNEL_REMOTE);
    }

    /**
     * 消费一项红点
     *
     * @param label   红点的label
     */
    @Override
    public synchronized void consume(String label) {
        RedPointChannel channel = channels.get(label);
        if (channel != null) {
            RedPointStatus point = channel.getPoints().get(label);
            if (point.isShow()) {
                // The copy carries only identity fields with consumed true. Merging it from the
                // root recomputes parent counts and flags with this leaf treated as read, and then
                // the leaf itself is zeroed.
                RedPointStatus temp = RedPointStatus.builder()
                        .setName(point.getName())
                        .setType(point.getType())
                        .setImg(point.getImg())
                        .setExtra(point.getExtra())
                        .setGroupName(point.getGroupName())
                        .setConsumed(true)
                        .build();
                RedPointStatus root = findRoot(point);
                List<RedPointStatus> items = new ArrayList<>();
                items.add(temp);
                if (root != null) {
                    mergeItems(root, items);
                }
                point.setShow(false);
                point.setConsumed(false);
                point.setNum(0);

                // 红点有变化需要及时通知
                notifyChanged(channel);
            }

            // The server is told even when the point was not showing.
            channel.getSource().clearRedPoint(channel, label);
        }
    }

    private void updateBadge(RedPointChannel channel) {
        RedPointStatus point = channel.getPoints().get("notice_misc");
        RedPointStatus private_msg = channel.getPoints().get("notice_private");
        // Badge = notice_misc count + notice_private count, e.g. 3 + 2 -> 5. Both points always
        // exist in the remote channel because setupDefaultChannels creates them.
        AppSettings.setNoticePlusMsg(point.getNum() + private_msg.getNum());
    }

    private void refreshChannel(final String key) {
        // An empty or unknown key does nothing. The request runs on the HandlerScheduler thread.
        if (!TextUtils.isEmpty(key) && channels.get(key) != null) {
            final RedPointChannel channel = channels.get(key);

            HandlerScheduler.getInstance()
                    .post(() -> channel.getSource().requestRedPoints(channel,
                            map -> notifyChanged(channel)));
        }
    }

    private void linkToParent(RedPointStatus parent, RedPointStatus child) {
        child.setParent(parent);
        // A null parent makes the child a root. The contains check keeps repeated links from
        // duplicating children.
        if (parent != null && !parent.getChild().contains(child)) {
            parent.getChild().add(child);
        }
    }

    private RedPointStatus getRemotePoint(String key) {
        return getOrCreatePoint(key, CHANNEL_REMOTE);
    }

    private RedPointStatus getOrCreatePoint(String key, String channelName) {
        RedPointChannel channel = channels.get(channelName);
        if (channel == null) {
            channel = new RedPointChannel();
            channel.setKey(key);

            channel.setPoints(new ConcurrentHashMap<>());
            channel.setListeners(new ArrayList<>());
            channel.setSource(getOrCreateSource(channelName));

            channels.put(channelName, channel);
        }

        Map<String, RedPointStatus> points = channel.getPoints();
        RedPointStatus point = points.get(key);
        // New points start consumed with an empty child list. The label is also mapped to the
        // channel so lookups by label work.
        if (point == null) {
            point = RedPointStatus.builder()
                    .setName(key)
                    .setGroupName(channelName)
                    .setConsumed(true)
                    .setChild(new ArrayList<RedPointStatus>())
                    .build();
            points.put(key, point);

            channels.put(key, channel);
        }
        return point;
    }

    private RedPointSource getOrCreateSource(String name) {
        // An empty name falls back to the remote channel. Every name gets a RemoteRedPointSource,
        // cached once per name.
        if (CollectionUtils.isEmpty(name)) {
            name = CHANNEL_REMOTE;
        }

        RedPointSource source = sources.get(name);
        if (source == null) {
            switch (name) {
                case CHANNEL_REMOTE:
                default:
                    source = new RemoteRedPointSource();
                    break;
            }
            sources.put(name, source);
        }

        return source;
    }

    public synchronized void applyItems(RedPointChannel channel, List<RedPointStatus> items) {
        items = filterVisible(items);
        // An empty list after filtering causes no merge and no notification. Each item reaches
        // only the leaf with the same name under any root.
        if (!items.isEmpty()) {
            for (RedPointStatus point : channel.getPoints().values()) {
                if (point.getParent() == null) {
                    mergeItems(point, items);
                }
            }

            // 红点有变化需要及时通知
            notifyChanged(channel);
        }
    }

    /***
     * 根据数据层接口返回的数据，过滤出需要在界面显示的红点
     */
    private List<RedPointStatus> filterVisible(List<RedPointStatus> root) {
        IUserManager userManager = ServiceRegistry.getUserManager();
        List<RedPointStatus> items = new ArrayList<>();
        // When logged out, only items with needLogin false pass, e.g. record_duet and
        // record_magic.
        if (!userManager.isLoggedIn()) {
            for (RedPointStatus point : root) {
                if (!point.isNeedLogin()) {
                    items.add(point);
                }
            }

        } else if (!root.isEmpty()) {
            items.addAll(root);
        }
        return items;
    }

    private synchronized void onLogout(RedPointChannel channel) {
        for (RedPointStatus point : channel.getPoints().values()) {
            if (point.isNeedLogin()) {
                point.setShow(false);
                point.setConsumed(true);
            }
        }

        // 红点有变化需要及时通知
        notifyChanged(channel);
    }

    /**
     * Returns the top of the parent chain, or null for null input.
     */
    private RedPointStatus findRoot(RedPointStatus item) {
        if (item != null) {
            while (item.getParent() != null) {
                item = item.getParent();
            }
        } else {
            item = null;
        }
        return item;
    }

    /**
     * 递归地把数据合并到 root 及其子节点，返回是否有变化
     */
    private synchronized boolean mergeItems(RedPointStatus root, List<RedPointStatus> items) {
        boolean changed = false;
        // A leaf copies the first item with the same name. Time only moves forward: stored 100
        // with incoming 90 keeps 100 and reports no change.
        if (root.getChild().isEmpty()) {
            for (RedPointStatus i : items) {
                if (i.getName().equals(root.getName())) {
                    root.setType(i.getType());
                    root.setShow(i.isShow());
                    root.setNum(i.getNum());
                    root.setImg(i.getImg());
                    root.setExtra(i.getExtra());

                    if (i.isShow()) {
                        long rootTime = root.getTime();
                        changed = i.getTime() > rootTime;
                        root.setTime(i.getTime() > rootTime ? i.getTime() : rootTime);
                    }
                    break;
                }
            }


            // For a leaf that is itself a root, changed is replaced by its show flag, and consumed
            // becomes the inverse of show.
            if (root.getParent() == null) {
                if (root.isShow()) {
                    root.setConsumed(false);
                } else {
                    root.setConsumed(true);
                }
                changed = root.isShow();
            }
        } else {
            // A branch's count is the sum of its children's counts, e.g. 2 + 3 -> 5, recomputed on
            // every merge.
            boolean showRed = root.isShow();
            int sum = 0;
            boolean parentShow = false;
            for (RedPointStatus child : root.getChild()) {
                boolean wasChildShow = child.isShow();
                boolean childChanged = mergeItems(child, items);

                sum += child.getNum();

                if (wasChildShow && !child.isShow()) {
                    child.setConsumed(true);
                }

                // A child that just turned on or has a newer time is marked unread and turns the
                // parent on. A child that just turned off is marked consumed.
                if (!wasChildShow && child.isShow() || childChanged) {
                    child.setConsumed(false);
                    showRed = true;
                }
                parentShow |= child.isShow();
                changed |= childChanged;
            }

            // A parent shows only while at least one child shows. Otherwise it is hidden and, if
            // it was on, marked consumed.
            if (parentShow) {
                root.setShow(showRed);
            } else {
                if (showRed) {
                    root.setConsumed(true);
                }
                root.setShow(false);
                showRed = false;
            }

            root.setNum(sum);

            // Only the top of the tree is marked unread here.
            if (root.getParent() == null && showRed) {
                root.setConsumed(false);
            }
        }

        return changed;
    }

    private static final String CHANNEL_REMOTE = "remote";

    private IUserManager.LoginListener userListener = new IUserManager.LoginListener() {
        @Override
        public void onUserLogout() {
            // Runs on the HandlerScheduler thread over every map entry, so the shared remote
            // channel is processed once per registered key.
            HandlerScheduler.getInstance().post(() -> {
                for (RedPointChannel channel : channels.values()) {
                    onLogout(channel);
                }
            });
        }

        @Override
        public void onLoginResult(User user, IUserManager.LoginSource source) {
            super.onLoginResult(user, source);
            // Any login result re-requests all points.
            refreshRemote();
        }
    };

    private SocketCallback socketCallback = new SocketCallback() {
        @Override
        public void onMessage(SocketMessage message) {
            MGSockPushBean bean = MGSockPushContent.parseBean(message.getBody());
            if (bean != null && bean.getAction() != null){
                if (bean.getAction().equals("RED_HOT_NEW")){//刷新小红点
                    // RED_HOT_NEW triggers a refetch, which is skipped while MessengerActivity is
                    // in front.
                    if (isMessengerClosed()) {//不在MessengerActivity界面时才刷新
                        refreshRemote();
                    }
                }
            }
        }

        @Override
        public boolean shouldHandle(int command) {
            return command == 7;
        }

        @Override
        public void onError(ErrorEvent event) {

        }
    };

    private boolean isMessengerClosed() {
        return !ActivityTracker.getInstance().isActivityFront(MessengerActivity.class);
    }
}
