// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

/**
 * The /gateway API: each answer has exactly the fields the app's beans read; the envelope's status
 * is 0 on success, anything else with msg on failure.
 */
class Api {
    private final Store store;
    private final MageServer.Settings settings;

    Api(Store store, MageServer.Settings settings) {
        this.store = store;
        this.settings = settings;
    }

    /** The answer to a /gateway path, or null for a path this server does not serve. */
    Object handle(Request r) {
        String uid = r.uid();
        deviceId(r);
        switch (r.path) {
            // ---- user ----
            case "/gateway/user/v1/login/guest":
                return login(r, store.guest(r.param("utdid")));
            case "/gateway/user/v1/login/password": {
                JSONObject user = store.userByLogin(r.param("loginName"));
                if (user == null || !r.param("password").equals(user.getString("password"))) {
                    return fail(user == null ? -101 : -102, "wrong account or password");
                }
                return login(r, user);
            }
            case "/gateway/user/v1/login/third": {
                String openId = settings.decryptText(r.param("openid"));
                if (openId.isEmpty() || r.param("third").isEmpty()) {
                    return fail(400, "missing third account");
                }
                return login(r, store.thirdPartyUser(r.param("third"), openId, settings.decryptText(r.param("thirdName"))));
            }
            case "/gateway/user/v1/logout":
                if (r.sessionId != null) {
                    store.endSession(r.sessionId);
                }
                store.endSessionsOf(r.param("uid"));
                return ok();
            case "/gateway/user/v1/getinfo": {
                JSONObject user = store.user(r.param("uid"));
                return user == null ? fail(404, "no such user") : userCard(user, uid);
            }
            case "/gateway/user/v1/modifyinfo":
                return uid == null ? needLogin() : modifyInfo(r, store.user(uid));
            case "/gateway/user/v1/checkRegister":
                return store.userByLogin(r.param("email")) == null ? ok() : fail(-104, "this email is already registered");
            case "/gateway/user/v1/register": {
                String email = r.param("email");
                if (!email.contains("@") || r.param("password").length() < 6) {
                    return fail(-105, "invalid email or password");
                }
                if (store.userByLogin(email) != null) {
                    return fail(-104, "this email is already registered");
                }
                JSONObject user = store.newUser("email");
                user.put("email", email);
                user.put("password", r.param("password"));
                user.put("username", email.substring(0, email.indexOf('@')));
                return ok();
            }
            case "/gateway/user/v1/iWantSee": {
                JSONObject target = store.user(r.param("targetUid"));
                if (target == null) {
                    return fail(404, "no such user");
                }
                target.put("wantSee", target.getIntValue("wantSee") + 1);
                return ok();
            }
            case "/gateway/user/v1/sharing":
                return store.user(r.param("targetUid")) == null ? fail(404, "no such user") : ok();
            case "/gateway/user/v1/position": {
                if (uid == null) {
                    return needLogin();
                }
                JSONObject user = store.user(uid);
                for (String key : new String[]{"nation", "province", "city", "district"}) {
                    user.put(key, r.param(key));
                }
                return ok();
            }
            case "/gateway/user/v1/getvideos":
                return videoFeed(r, store.videosOf(r.param("uid"), uid), "USER_VIDEO");
            case "/gateway/interact/v1/like/selectByUid":
                return uid == null ? needLogin() : videoFeed(r, store.likedBy(uid), "LIKE_VIDEO");

            // ---- videos ----
            case "/gateway/play/v1/detail": {
                JSONObject video = store.video(r.param("videoId"));
                if (video == null) {
                    return fail(404, "this video has been deleted");
                }
                store.view(uid, video.getString("id"));
                List<JSONObject> one = new ArrayList<>();
                one.add(video);
                return videoFeed(r, one, "UGC_FEED");
            }
            case "/gateway/play/v1/delete":
                return uid == null ? needLogin() : store.deleteVideo(uid, r.param("videoId")) ? ok() : fail(403, "cannot delete this video");
            case "/gateway/play/v1/setDuet":
                // The app sends duetStatus 1 to switch duet off and 0 to allow it.
                return ownVideo(r, uid, "vid", video -> video.put("allowDuet", r.intParam("duetStatus", 0) != 1));
            case "/gateway/duet/v1/api/saveContribute":
                return ownVideo(r, uid, "vid", video -> video.put("contributed", true));
            case "/gateway/interact/v1/duetpk/vote": {
                JSONObject video = store.video(r.param("vid"));
                if (video == null) {
                    return fail(404, "no such video");
                }
                // Like a like, a signed-out device votes as its guest user; each user votes once.
                String voter = uid != null ? uid : store.guest(r.param("utdid")).getString("uid");
                return store.vote(voter, video.getString("id"), "true".equals(r.param("isSupportAuthor"))) ? ok() : fail(409, "already voted");
            }
            case "/gateway/interact/v1/like/add":
            case "/gateway/interact/v1/like/delete": {
                // The app likes without asking to sign in: a signed-out device likes as its guest user.
                String liker = uid != null ? uid : store.guest(r.param("utdid")).getString("uid");
                int count = store.like(liker, r.param("vid"), r.path.endsWith("add"));
                return count < 0 ? fail(404, "no such video") : likeAnswer(r.param("vid"), count, store.liked(liker, r.param("vid")));
            }
            case "/gateway/interact/v1/dislike/add": {
                if (uid == null) {
                    return needLogin();
                }
                if (store.video(r.param("vid")) == null) {
                    return fail(404, "no such video");
                }
                store.dislike(uid, r.param("vid"));
                return likeAnswer(r.param("vid"), store.likers(r.param("vid")).size(), store.liked(uid, r.param("vid")));
            }
            case "/gateway/interact/v1/like/listByVid": {
                JSONArray likers = new JSONArray();
                for (String liker : store.likers(r.param("vid"))) {
                    if (likers.size() < r.intParam("count", 20)) {
                        JSONObject user = store.user(liker);
                        JSONObject item = new JSONObject();
                        item.put("uid", liker);
                        item.put("userName", user.getString("username"));
                        item.put("icon", store.url(user.getString("avatar")));
                        item.put("followFlag", uid != null && store.isFollowing(uid, liker));
                        item.put("biography", user.getString("biography"));
                        item.put("gender", user.getIntValue("gender"));
                        likers.add(item);
                    }
                }
                return ok().fluentPut("entities", likers);
            }
            case "/gateway/interact/v1/share/add":
                store.share(uid, r.param("vid"));
                return ok();
            case "/gateway/share/v1/share":
                return share(r);

            // ---- comments ----
            case "/gateway/comment/v1/list_stack":
                return data(comments(r));
            case "/gateway/comment/v1/set":
            case "/gateway/comment/v1/gift_comment": {
                if (uid == null) {
                    return needLogin();
                }
                JSONObject video = store.video(r.param("vid"));
                if (video == null) {
                    return fail(404, "no such video");
                }
                if (!canComment(uid, video.getString("uid"))) {
                    return fail(403, "comments are turned off");
                }
                JSONObject gift = null;
                if (r.path.endsWith("gift_comment")) {
                    gift = giftBean(r.param("giftId"));
                    if (gift == null) {
                        return fail(404, "no such gift");
                    }
                    gift.put("count", r.intParam("count", 1));
                }
                JSONObject comment = store.addComment(uid, video, r.param("body"), r.param("ref"), r.param("atUids"), gift);
                return ok().fluentPut("cid", comment.getString("cid")).fluentPut("vid", comment.getString("vid"))
                        .fluentPut("content", comment.getString("content"));
            }
            case "/gateway/comment/v1/del": {
                if (uid == null) {
                    return needLogin();
                }
                JSONObject comment = store.deleteComment(uid, r.param("vid"), r.param("cid"));
                return comment == null ? fail(403, "cannot delete this comment")
                        : ok().fluentPut("cid", comment.getString("cid")).fluentPut("vid", comment.getString("vid")).fluentPut("content", comment.getString("content"));
            }
            case "/gateway/settings/v1/videoCommentFlag": {
                boolean allowed = uid != null && canComment(uid, r.param("video_uid"));
                return data(new JSONObject().fluentPut("flag", allowed).fluentPut("msg", allowed ? "" : "comments are turned off"));
            }

            // ---- settings ----
            case "/gateway/settings/v1/getPrivacy":
                return uid == null ? needLogin() : privacy(store.user(uid));
            case "/gateway/settings/v1/setPrivacy": {
                if (uid == null) {
                    return needLogin();
                }
                String key = "comment".equals(r.param("privacy")) ? "commentPrivacy" : "message".equals(r.param("privacy")) ? "messagePrivacy" : null;
                if (key == null) {
                    return fail(400, "unknown privacy");
                }
                store.user(uid).put(key, r.intParam("flag", 0));
                return privacy(store.user(uid));
            }
            case "/gateway/settings/v1/setAllPrivacy": {
                if (uid == null) {
                    return needLogin();
                }
                store.user(uid).put("followPrivacy", r.intParam("follow", 0));
                store.user(uid).put("downloadPrivacy", r.intParam("download", 0));
                return privacy(store.user(uid));
            }
            case "/gateway/settings/v1/signin":
                return new JSONObject().fluentPut("status", 0).fluentPut("errMsg", "").fluentPut("data", update(r.param("vn")));
            case "/gateway/settings/v1/config": {
                // The reward-verify page (rewardVerifyH5) is a file of the server's.
                JSONObject config = new JSONObject(store.seed.getJSONObject("config"));
                config.put("rewardVerifyH5", store.url(config.getString("rewardVerifyH5")));
                return new JSONObject().fluentPut("status", 0).fluentPut("errMsg", "").fluentPut("data", config);
            }
            case "/gateway/settings/v1/ugc_upload":
                return new JSONObject().fluentPut("status", 0).fluentPut("data", store.base + "/upload/v2/ugc_upload");
            case "/gateway/spam/v1/submit": {
                JSONObject video = store.video(r.param("vid"));
                if (video != null) {
                    video.put("reports", video.getIntValue("reports") + 1);
                }
                return ok();
            }
            case "/gateway/push/v1/update/token":
                if (uid != null) {
                    store.user(uid).put("pushToken", r.param("token"));
                }
                return ok();
            case "/push/inner/msg": {
                // A test push: kept for the user's registered push token (delivery is the push SDK's).
                JSONObject target = store.user(r.param("uid"));
                if (target == null || target.getString("pushToken") == null) {
                    return fail(404, "no push token for this user");
                }
                String pushId = "p" + System.currentTimeMillis();
                target.put("lastPush", new JSONObject().fluentPut("pushId", pushId).fluentPut("title", r.param("title"))
                        .fluentPut("body", r.param("body")).fluentPut("landingUrl", r.param("landingUrl")));
                return ok().fluentPut("pushId", pushId);
            }
            case "/gateway/push/v1/language/submit":
                if (uid != null) {
                    store.user(uid).put("lang", r.param("lang"));
                }
                return ok();
            case "/gateway/log/v1/add": {
                try {
                    JSONArray events = JSONArray.parseArray(r.param("log_data").isEmpty() ? "[]" : r.param("log_data"));
                    store.addLogs(events);
                    return ok();
                } catch (RuntimeException e) {
                    return fail(400, "log_data is not a JSON array");
                }
            }

            // ---- follows and search ----
            case "/gateway/follow/api/v1/follow_add":
            case "/gateway/follow/api/v1/follow_del": {
                if (uid == null) {
                    return needLogin();
                }
                JSONObject target = store.user(r.param("following_uid"));
                if (target == null || target.getString("uid").equals(uid)) {
                    return fail(400, "cannot follow this user");
                }
                store.follow(uid, target.getString("uid"), r.path.endsWith("add"));
                return ok();
            }
            case "/gateway/follow/api/v1/ifollowlist":
            case "/gateway/follow/api/v1/followmelist": {
                String owner = r.param("guestUid").isEmpty() ? uid : r.param("guestUid");
                JSONObject user = store.user(owner);
                if (user == null) {
                    return fail(404, "no such user");
                }
                if (!owner.equals(uid) && user.getIntValue("followPrivacy") == 1) {
                    return fail(403, "this list is private");
                }
                return followList(r, uid, r.path.endsWith("ifollowlist") ? store.followingOf(owner) : store.followers(owner), "");
            }
            case "/gateway/follow/api/v1/search/ifollowuser":
            case "/gateway/follow/api/v1/search/followmeuser":
                if (uid == null) {
                    return needLogin();
                }
                return followList(r, uid, r.path.endsWith("ifollowuser") ? store.followingOf(uid) : store.followers(uid), r.param("query"));
            case "/gateway/search/v1/user": {
                List<String> all = new ArrayList<>();
                for (JSONObject user : store.allUsers()) {
                    all.add(user.getString("uid"));
                }
                return followList(r, uid, all, r.param("user"));
            }
            case "/gateway/follow-card/v1/feedOfSearch":
                return feed(r, suggestedUsers(uid, "RECOMMEND_USER_FEED", true), 1, false);
            case "/gateway/follow-card/v1/feedOfJoin":
                return page(r, suggestedUsers(uid, "THIRDPART_FRIENDS", false));
            case "/gateway/follow-card/v1/feed":
                return followFeed(r, uid);

            // ---- messages, notices, red dots ----
            case "/gateway/message/v1/notice/list":
                return uid == null ? needLogin() : data(store.conversations(uid));
            case "/gateway/message/v1/msg/list":
                return uid == null ? needLogin() : data(store.conversation(uid, r.param("to_user"), r.param("msg_id"), r.intParam("pl", 20)));
            case "/gateway/message/v1/event/add": {
                if (uid == null) {
                    return needLogin();
                }
                if (store.user(r.param("toUid")) == null) {
                    return fail(404, "no such user");
                }
                int type = r.intParam("eventType", 0);
                if (type == 1 || type == 2) {
                    store.block(uid, r.param("toUid"), type == 1);
                }
                return ok().fluentPut("eventId", System.currentTimeMillis());
            }
            case "/gateway/message/v1/event/blockInfo":
                return uid == null ? needLogin() : ok().fluentPut("isBlocked", store.isBlocked(r.param("toUid"), uid))
                        .fluentPut("isBlocking", store.isBlocked(uid, r.param("toUid")));
            case "/gateway/notice/v1/pageNotices": {
                if (uid == null) {
                    return needLogin();
                }
                long lastRead = store.noticeReadTime(uid);
                int pageNo = Math.max(1, r.intParam("pageNo", 1));
                return ok().fluentPut("pageNo", pageNo).fluentPut("lastReadTime", lastRead)
                        .fluentPut("data", store.notices(uid, pageNo, r.intParam("pageSize", 10)));
            }
            case "/gateway/redDot/api/v2/redDotInfo":
                return ok().fluentPut("items", uid == null ? new ArrayList<>() : store.redDots(uid));
            case "/gateway/redDot/api/v2/readDot":
                if (uid != null) {
                    store.readRedDot(uid, r.intParam("item", -1));
                }
                return ok();

            // ---- topics and feeds ----
            case "/gateway/topic/v1/detail":
                return topicDetail(r, uid);
            case "/gateway/topic/v1/rank":
            case "/gateway/topic/v1/hot":
            case "/gateway/topic/v1/new":
                return topicFeed(r, uid);
            case "/gateway/topic/v1/rank/self":
                return topicRankSelf(r, uid);
            case "/gateway/topic/v1/leaderboard":
                return leaderboard(r, uid);
            case "/gateway/topic/v1/listByScene":
                return page(r, sceneTopics(uid));
            case "/gateway/feed/v1/musicList": {
                JSONArray music = new JSONArray();
                for (JSONObject item : store.musicOf(r.param("mageId"))) {
                    music.add(store.musicBean(item));
                }
                return data(music);
            }
            case "/gateway/homepage/v2/popular": {
                List<JSONObject> videos = new ArrayList<>();
                for (JSONObject video : store.popular()) {
                    if (uid == null || !store.disliked(uid, video.getString("id"))) {
                        videos.add(video);
                    }
                }
                // An endless feed (UgcFeedPage fills its placeholders from each next page): a page past
                // the last starts over from the first; the last page itself still says hasMore=false.
                int size = r.intParam("pgSize", r.intParam("pageSize", 10));
                int pages = Math.max(1, (videos.size() + size - 1) / size);
                r.params.put("page", String.valueOf((Math.max(1, r.intParam("page", 1)) - 1) % pages + 1));
                JSONObject answer = (JSONObject) videoFeed(r, videos, "UGC_FEED");
                // A refresh asks for the banner: one entry ahead of the videos, the seed's pictures with
                // their links (an own page as a server path, app links as they are).
                if ("true".equals(r.param("needBanner"))) {
                    JSONArray banners = new JSONArray();
                    for (JSONObject item : Store.list(store.seed, "banner")) {
                        String link = item.getString("url");
                        banners.add(new JSONObject().fluentPut("img", store.url(item.getString("img")))
                                .fluentPut("url", link.startsWith("/") ? store.base + link : link));
                    }
                    answer.getJSONArray("entities").add(0, new JSONObject().fluentPut("templateType", "UGC_FEED_BANNER")
                            .fluentPut("bannerDetail", new JSONObject().fluentPut("banners", banners)));
                }
                return answer;
            }
            case "/gateway/activity/v1/hotYest": {
                List<JSONObject> hot = store.popular();
                return videoFeed(r, hot.subList(0, Math.min(hot.size(), 10)), "ACTIVITY_HOT_VIDEO");
            }

            // ---- favourites ----
            case "/gateway/favorite/v1/add":
            case "/gateway/favorite/v1/delete": {
                if (uid == null) {
                    return needLogin();
                }
                int type = r.intParam("favoriteType", 0);
                if (type == 0 ? store.video(r.param("entityId")) == null : store.topic(r.param("entityId")) == null) {
                    return fail(404, "no such item");
                }
                store.favourite(uid, type, r.param("entityId"), r.path.endsWith("add"));
                return ok();
            }
            case "/gateway/favorite/v1/status":
                return ok().fluentPut("isFavorite", uid != null && store.favourite(uid, r.intParam("favoriteType", 0), r.param("entityId"), null) ? 1 : 0);
            case "/gateway/favorite/v1/list":
                return uid == null ? needLogin() : favourites(r, uid);

            // ---- wallet, gifts, missions ----
            case "/gateway/payment/v1/transaction/purchase":
                if (uid == null) {
                    return needLogin();
                }
                return goods(r.param("skuId")) == null ? fail(404, "no such goods") : data(uid + "_" + r.param("skuId") + "_" + System.currentTimeMillis());
            case "/gateway/payment/v1/transaction/purchase/check":
                return fail(402, "payment not verified");
            case "/gateway/payment/v1/account/balance":
                return uid == null ? needLogin() : data(store.balance(uid));
            case "/gateway/payment/v1/goods/list":
                return data(store.seed.getJSONArray("goods"));
            case "/gateway/payment/v1/url/list": {
                JSONArray urls = new JSONArray();
                // The Diamonds tab's links (WalletFragment): the user's own pages ({uid}) and the rules file; the top-up page's policy page.
                for (JSONObject item : Store.list(store.seed, "walletUrls")) {
                    String value = item.getString("value").replace("{uid}", String.valueOf(uid));
                    urls.add(new JSONObject().fluentPut("name", item.getString("name")).fluentPut("value", store.base + value));
                }
                return data(urls);
            }
            case "/gateway/gift/v1/list": {
                JSONArray gifts = new JSONArray();
                for (JSONObject gift : Store.list(store.seed, "gifts")) {
                    gifts.add(giftBean(gift.getString("id")));
                }
                return data(gifts);
            }
            case "/gateway/gift/v1/send": {
                if (uid == null) {
                    return needLogin();
                }
                JSONObject to = store.userByMageId(r.param("toMageId"));
                JSONObject gift = giftBean(r.param("giftId"));
                if (to == null || gift == null) {
                    return fail(404, "no such user or gift");
                }
                return store.sendGift(uid, to.getString("uid"), gift) ? ok() : fail(1101, "not enough diamonds");
            }
            case "/gateway/gift/v1/giftPopList": {
                JSONObject to = store.userByMageId(r.param("toMageId"));
                List<JSONObject> senders = to == null ? new ArrayList<>() : store.giftSenders(to.getString("uid"), uid);
                return ok().fluentPut("data", senders.subList(0, Math.min(3, senders.size()))).fluentPut("count", senders.size());
            }
            case "/gateway/gift/v1/giftPopDetailList": {
                JSONObject to = store.userByMageId(r.param("toMageId"));
                List<JSONObject> entities = new ArrayList<>();
                for (JSONObject sender : to == null ? new ArrayList<JSONObject>() : store.giftSenders(to.getString("uid"), uid)) {
                    entities.add(new JSONObject().fluentPut("templateType", "GIFT_POP_LIST_TEMPLATE_TYPE").fluentPut("giftUserDetail", sender));
                }
                return page(r, entities);
            }
            case "/gateway/activity/v1/info":
                return uid == null ? needLogin() : walletInfo(store.user(uid));
            case "/gateway/activity/v1/balancePage":
                return uid == null ? needLogin() : balancePage(store.user(uid));
            case "/gateway/mission/v1/config": {
                JSONObject config = (JSONObject) store.seed.getJSONObject("missionConfig").clone();
                config.put("bannerPicUrl", store.url(config.getString("bannerPicUrl")));
                return data(config);
            }
            case "/gateway/mission/v1/list":
                return uid == null ? needLogin() : missions(uid);
            case "/gateway/mission/v1/prepare":
                return uid == null ? needLogin() : store.stepMission(uid, r.intParam("taskId", -1)) ? ok() : fail(409, "mission is not running");
            case "/gateway/mission/v1/submit":
                return uid == null ? needLogin() : store.submitMission(uid, r.intParam("taskId", -1)) ? ok() : fail(409, "mission is not finished");
            case "/gateway/mission/v1/bonus":
                return uid == null ? needLogin() : bonuses(uid);
            case "/gateway/mission/v1/bonus/open":
                return uid == null ? needLogin() : store.openBonus(uid, Long.parseLong(r.param("id").isEmpty() ? "-1" : r.param("id"))) ? ok() : fail(409, "chest is locked");

            // ---- recording materials ----
            case "/gateway/material/v2/tabAndMaterial":
            case "/gateway/material/v2/materialList":
            case "/rec_duet_lib":
                return materials(r, uid);
            case "/gateway/material/v2/getById":
                return materialDetail(r);
            case "/gateway/material/v2/attractList": {
                JSONObject guide = store.seed.getJSONObject("guide");
                JSONObject filter = store.material("filter", guide.getString("filterId"));
                return ok().fluentPut("magicDetail", magicBean(store.material("magic", guide.getString("magicId"))))
                        .fluentPut("musicDetail", store.musicBean(store.material("music", guide.getString("musicId"))))
                        .fluentPut("filterDetail", new JSONObject().fluentPut("id", filter.getIntValue("id")).fluentPut("name", filter.getString("name")));
            }
            default:
                return null;
        }
    }

    /** The lbs lookup: the seed place nearest to Base64("lon:X;lat:Y") (degrees x 360000), else the user's city. */
    Object location(Request r) {
        List<JSONObject> places = Store.list(store.seed, "places");
        JSONObject best = places.get(0);
        String code;
        try {
            // The app puts the Base64 text into the query unencoded, so a '+' arrives as a space.
            code = new String(Base64.getDecoder().decode(r.param("gi").trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            code = "";
        }
        if (code.startsWith("lon:") && code.contains(";lat:")) {
            double lon = Long.parseLong(code.substring(4, code.indexOf(';'))) / 360000.0;
            double lat = Long.parseLong(code.substring(code.indexOf(";lat:") + 5)) / 360000.0;
            double nearest = Double.MAX_VALUE;
            for (JSONObject place : places) {
                double distance = Math.pow(place.getDoubleValue("lon") - lon, 2) + Math.pow(place.getDoubleValue("lat") - lat, 2);
                if (distance < nearest) {
                    nearest = distance;
                    best = place;
                }
            }
        } else if (r.uid() != null) {
            for (JSONObject place : places) {
                if (place.getString("city").equals(store.user(r.uid()).getString("address"))) {
                    best = place;
                }
            }
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"country", "prov", "city", "district"}) {
            data.put(key, best.getString(key));
        }
        return data(data);
    }

    // ---- users ----

    private Object login(Request r, JSONObject user) {
        String sessionId = store.newSession(user.getString("uid"));
        r.responseHeaders.put("Set-Cookie", Store.COOKIE + "=" + sessionId + "; Path=/");
        return userCard(user, user.getString("uid"));
    }

    private Object userCard(JSONObject user, String viewer) {
        return data(new JSONObject().fluentPut("userDetail", store.userView(user, viewer)));
    }

    private Object modifyInfo(Request r, JSONObject user) {
        String[][] fields = {{"username", "username"}, {"biography", "biography"}, {"birthday", "birthday"}, {"address", "address"},
                {"avatarUrl", "avatar"}, {"email", "email"}, {"whatsAccount", "whatsAccount"}, {"insAccount", "insAccount"}};
        for (String[] field : fields) {
            if (r.params.containsKey(field[0]) && !(r.param(field[0]).isEmpty() && (field[1].equals("username") || field[1].equals("avatar")))) {
                user.put(field[1], r.param(field[0]));
            }
        }
        if (r.params.containsKey("gender")) {
            user.put("gender", r.intParam("gender", 0));
        }
        return userCard(user, user.getString("uid"));
    }

    /** Answers k1-req (the device's ids, encrypted) with k1-res: the device id, encrypted. */
    private void deviceId(Request r) {
        String request = r.header("k1-req");
        if (request != null) {
            String ids = settings.decryptText(request);
            if (ids.startsWith("utdid_")) {
                r.responseHeaders.put("k1-res", settings.encryptText("dev" + Store.md5(ids.getBytes(StandardCharsets.UTF_8)).substring(0, 16)));
            }
        }
    }

    private Object followList(Request r, String viewer, List<String> uids, String query) {
        int page = Math.max(1, r.intParam("page", 1));
        int size = r.intParam("pageSize", 20);
        List<JSONObject> matching = new ArrayList<>();
        for (String other : uids) {
            JSONObject user = store.user(other);
            if (user != null && user.getString("username").toLowerCase().contains(query.toLowerCase())) {
                matching.add(user);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < matching.size() && i < page * size; i++) {
            JSONObject user = matching.get(i);
            String other = user.getString("uid");
            JSONObject item = new JSONObject();
            item.put("user_id", other);
            item.put("nickname", user.getString("username"));
            item.put("avatar_url", store.url(user.getString("avatar")));
            item.put("follow_flag", viewer != null && store.isFollowing(viewer, other) ? 1 : 0);
            item.put("gender", String.valueOf(user.getIntValue("gender")));
            item.put("biography", user.getString("biography"));
            item.put("mageId", user.getString("mageId"));
            list.add(item);
        }
        return ok().fluentPut("page", page).fluentPut("hasMore", matching.size() > page * size)
                .fluentPut("data", new JSONObject().fluentPut("userDetailList", list));
    }

    /** Users the viewer does not follow yet, as entities with their videos. */
    private List<JSONObject> suggestedUsers(String viewer, String templateType, boolean withVideos) {
        List<JSONObject> entities = new ArrayList<>();
        for (JSONObject user : store.allUsers()) {
            String other = user.getString("uid");
            if (other.equals(viewer) || viewer != null && store.isFollowing(viewer, other) || "guest".equals(user.getString("identityType"))) {
                continue;
            }
            JSONObject entity = new JSONObject().fluentPut("templateType", templateType).fluentPut("userDetail", store.userDetail(user, viewer));
            if (withVideos) {
                JSONArray videos = new JSONArray();
                for (JSONObject video : store.videosOf(other, viewer)) {
                    videos.add(store.videoEntity(video, viewer, "UGC_FEED"));
                }
                entity.put("videoList", videos);
            }
            entities.add(entity);
        }
        return entities;
    }

    private Object followFeed(Request r, String uid) {
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject video : store.videosOf(null, uid)) {
            if (uid != null && store.isFollowing(uid, video.getString("uid"))) {
                videos.add(video);
            }
        }
        String last = r.param("lastVideoId");
        int from = 0;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getString("id").equals(last)) {
                from = i + 1;
            }
        }
        int size = r.intParam("pgSize", 20);
        List<JSONObject> entities = new ArrayList<>();
        for (int i = from; i < videos.size() && i < from + size; i++) {
            entities.add(store.videoEntity(videos.get(i), uid, "FOLLOW_FEED"));
        }
        // A refresh asks for the suggestions. With no videos to show, they are the feed itself: a
        // card per user under the head's RECOMMEND_USER, for which the app puts its tip card on
        // top and shows one column. Otherwise they come as the row of users at the top.
        boolean refresh = "true".equals(r.param("showUserList"));
        List<JSONObject> suggested = refresh ? suggestedUsers(uid, "RECOMMEND_USER_FEED", true) : new ArrayList<>();
        if (videos.isEmpty()) {
            entities.addAll(suggested);
        } else if (!suggested.isEmpty()) {
            entities.add(0, new JSONObject().fluentPut("templateType", "RECOMMEND_USER_LIST").fluentPut("userList", suggested));
        }
        if (uid != null) {
            store.readRedDot(uid, 1);
        }
        JSONObject answer = feed(r, entities, 1, videos.size() > from + size);
        if (refresh && videos.isEmpty()) {
            answer.getJSONObject("header").put("feedType", "RECOMMEND_USER");
        }
        return answer;
    }

    // ---- videos, comments, topics ----

    private Object ownVideo(Request r, String uid, String key, Consumer<JSONObject> change) {
        if (uid == null) {
            return needLogin();
        }
        JSONObject video = store.video(r.param(key));
        if (video == null || !video.getString("uid").equals(uid)) {
            return fail(403, "not your video");
        }
        change.accept(video);
        return ok();
    }

    private static JSONObject likeAnswer(String vid, int count, boolean liked) {
        JSONArray items = new JSONArray();
        items.add(new JSONObject().fluentPut("vid", vid).fluentPut("likeNum", count).fluentPut("isLike", liked));
        return ok().fluentPut("likeNum", count).fluentPut("items", items);
    }

    private Object share(Request r) {
        int type = r.intParam("shareType", 2);
        String[] kinds = {"user", "topic", "video", "video", "invite", "video"};
        String kind = type >= 0 && type < kinds.length ? kinds[type] : "video";
        String id = kind.equals("video") ? r.param("videoId") : kind.equals("topic") ? r.param("topicId") : r.param("uid");
        JSONObject msg = new JSONObject();
        msg.put("shareUrl", store.base + "/files/share/" + kind + "/" + id);
        JSONObject video = store.video(r.param("videoId"));
        if (kind.equals("video") && video == null) {
            return fail(404, "no such video");
        }
        if (video != null) {
            msg.put("content", video.getString("title") + " " + msg.getString("shareUrl"));
            msg.put("sharePlayUrl", settings.encryptText(store.url(video.getString("file"))));
            msg.put("shareSquaredPlayUrl", settings.encryptText(store.url(video.getString("file"))));
        } else {
            msg.put("content", "Come and watch on Mage " + msg.getString("shareUrl"));
        }
        return data(msg);
    }

    private boolean canComment(String uid, String owner) {
        JSONObject user = store.user(owner);
        if (user == null || uid.equals(owner)) {
            return user != null;
        }
        int privacy = user.getIntValue("commentPrivacy");
        return !store.isBlocked(owner, uid) && (privacy == 0 || privacy == 1 && store.isFollowing(owner, uid));
    }

    /** Root comments newest first after cid_start, each with its replies (CommentResponseItem). */
    private List<JSONObject> comments(Request r) {
        List<JSONObject> all = store.commentsOf(r.param("vid"));
        List<JSONObject> roots = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getString("ref") == null) {
                roots.add(all.get(i));
            }
        }
        int from = 0;
        for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i).getString("cid").equals(r.param("cid_start"))) {
                from = r.intParam("cid_start_include", 0) == 1 ? i : i + 1;
            }
        }
        List<JSONObject> result = new ArrayList<>();
        for (int i = from; i < roots.size() && result.size() < r.intParam("num", 30); i++) {
            JSONObject item = commentItem(roots.get(i));
            JSONArray replies = new JSONArray();
            for (JSONObject comment : all) {
                if (rootOf(all, comment) == roots.get(i) && comment != roots.get(i)) {
                    JSONObject reply = commentItem(comment);
                    JSONObject parent = find(all, comment.getString("ref"));
                    reply.put("ref", comment.getString("ref"));
                    reply.put("refroot", roots.get(i).getString("cid"));
                    reply.put("refuid", parent.getString("uid"));
                    reply.put("replyTo", commentUser(parent.getString("uid")));
                    replies.add(reply);
                }
            }
            item.put("replys", replies);
            result.add(item);
        }
        return result;
    }

    private JSONObject commentItem(JSONObject comment) {
        JSONObject item = new JSONObject();
        item.put("cid", comment.getString("cid"));
        item.put("content", comment.getString("content"));
        item.put("tm", String.valueOf(comment.getLongValue("tm") / 1000));
        item.put("uid", comment.getString("uid"));
        item.put("vid", comment.getString("vid"));
        item.put("userinfo", commentUser(comment.getString("uid")));
        JSONArray gifts = new JSONArray();
        if (comment.getJSONObject("gift") != null) {
            gifts.add(comment.getJSONObject("gift"));
        }
        item.put("giftEntities", gifts);
        return item;
    }

    private JSONObject commentUser(String uid) {
        JSONObject user = store.user(uid);
        return new JSONObject().fluentPut("uid", uid).fluentPut("nick", user.getString("username")).fluentPut("avatar", store.url(user.getString("avatar")));
    }

    private static JSONObject find(List<JSONObject> comments, String cid) {
        for (JSONObject comment : comments) {
            if (comment.getString("cid").equals(cid)) {
                return comment;
            }
        }
        return null;
    }

    private static JSONObject rootOf(List<JSONObject> comments, JSONObject comment) {
        JSONObject current = comment;
        while (current != null && current.getString("ref") != null) {
            current = find(comments, current.getString("ref"));
        }
        return current;
    }

    /** Topics with posts as TOPIC_SCENE_SEARCH cards, each with its videos: hashtags, then sounds, then magics. */
    private List<JSONObject> sceneTopics(String uid) {
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject topic : store.topicList()) {
            sceneTopic(cards, uid, topic.getString("id"), 0, topic.getString("title"), topic.getString("poster"));
        }
        for (JSONObject music : store.materials("music")) {
            sceneTopic(cards, uid, music.getString("id"), 4, music.getString("title"), music.getString("poster"));
        }
        for (JSONObject magic : store.materials("magic")) {
            sceneTopic(cards, uid, magic.getString("id"), 6, magic.getString("name"), magic.getString("poster"));
        }
        return cards;
    }

    private void sceneTopic(List<JSONObject> cards, String uid, String id, int type, String title, String poster) {
        JSONArray videos = new JSONArray();
        for (JSONObject video : topicVideos(id, type)) {
            videos.add(store.videoEntity(video, uid, "UGC_FEED"));
        }
        if (!videos.isEmpty()) {
            cards.add(new JSONObject().fluentPut("templateType", "TOPIC_SCENE_SEARCH").fluentPut("videoList", videos)
                    .fluentPut("topicSceneDetail", new JSONObject().fluentPut("id", id).fluentPut("title", title).fluentPut("topicType", type)
                            .fluentPut("poster", store.url(poster)).fluentPut("videoNum", videos.size()).fluentPut("allowRecord", true)));
        }
    }

    /** The videos of a topic: hashtag (0), music (1-4), origin video for duets (5) or magic (6). */
    private List<JSONObject> topicVideos(String id, int type) {
        if (type == 0) {
            JSONObject topic = store.topic(id);
            if (topic == null) {
                topic = store.hashtag(id);
            }
            return store.videosWith("hashTags", topic.getString("id"));
        } else if (type == 5) {
            return store.videosWith("duetVid", id);
        }
        return store.videosWith(type == 6 ? "magicId" : "musicId", id);
    }

    private Object topicDetail(Request r, String uid) {
        int type = r.intParam("topicType", 0);
        String id = r.param("topicId");
        JSONObject info = new JSONObject();
        info.put("id", id);
        info.put("topicType", type);
        info.put("allowRecord", true);
        if (type == 0) {
            JSONObject topic = store.topic(id);
            if (topic == null) {
                topic = store.hashtag(id);
            }
            info.put("id", topic.getString("id"));
            info.put("title", topic.getString("title"));
            info.put("poster", store.url(topic.getString("poster")));
            info.put("brief", topic.getString("brief"));
            info.put("followed", uid != null && store.favourite(uid, 1, topic.getString("id"), null));
            List<JSONObject> videos = topicVideos(topic.getString("id"), 0);
            if (!videos.isEmpty()) {
                // The topic's starter (shown as @singer): the maker of its first video.
                JSONObject starter = store.user(videos.get(videos.size() - 1).getString("uid"));
                info.put("userId", starter.getString("uid"));
                info.put("singer", starter.getString("username"));
            }
        } else if (type == 5) {
            JSONObject video = store.video(id);
            if (video == null) {
                return fail(404, "this video has been deleted");
            }
            JSONObject owner = store.user(video.getString("uid"));
            info.put("title", video.getString("title"));
            info.put("singer", owner.getString("username"));
            info.put("userId", owner.getString("uid"));
            info.put("poster", store.url(video.getString("cover")));
            info.put("url", store.url(video.getString("file")));
            info.put("playSDUrl", settings.encryptText(store.url(video.getString("file"))));
            info.put("md5", store.fileMd5(video.getString("file")));
            info.put("duration", video.getIntValue("duration"));
            info.put("allowRecord", video.getBooleanValue("allowDuet"));
        } else {
            JSONObject material = store.material(type == 6 ? "magic" : "music", id);
            if (material == null) {
                return fail(404, "no such topic");
            }
            JSONObject bean = type == 6 ? store.magicEmoji(material) : store.topicSong(material);
            info.putAll(bean);
            info.put("topicType", type);
            info.put("subType", material.getIntValue("magicType"));
            info.put("magicType", material.getIntValue("magicType"));
            info.put("musicId", type == 6 ? "" : id);
        }
        info.put("videoNum", topicVideos(info.getString("id"), type).size());
        info.put("shareUrl", store.base + "/files/share/topic/" + info.getString("id"));
        info.put("shareMsg", info.getString("title"));
        return data(info);
    }

    private Object topicFeed(Request r, String uid) {
        String id = r.param("topicId").isEmpty() ? r.param("topicName") : r.param("topicId");
        int type = r.intParam("topicType", 0);
        List<JSONObject> videos = new ArrayList<>(topicVideos(id, type));
        String templateType = "HASH_TAG_NEW";
        if (r.path.endsWith("rank")) {
            videos.sort((a, b) -> store.likers(b.getString("id")).size() - store.likers(a.getString("id")).size());
            templateType = "HASH_TAG_RANK";
        } else if (r.path.endsWith("hot")) {
            List<JSONObject> popular = store.popular();
            videos.sort((a, b) -> popular.indexOf(a) - popular.indexOf(b));
            templateType = "HASH_TAG_HOT";
        }
        List<JSONObject> entities = new ArrayList<>();
        for (JSONObject video : videos) {
            JSONObject entity = store.videoEntity(video, uid, templateType);
            entity.put("rankDetail", new JSONObject().fluentPut("rank", entities.size() + 1).fluentPut("score", store.likers(video.getString("id")).size()));
            entities.add(entity);
        }
        return page(r, entities);
    }

    /** The user's best ranked video in a hashtag topic, as one HASH_TAG_RANK entity. */
    private Object topicRankSelf(Request r, String uid) {
        JSONObject user = store.userByMageId(r.param("mageId"));
        List<JSONObject> videos = new ArrayList<>(topicVideos(r.param("topicName"), 0));
        videos.sort((a, b) -> store.likers(b.getString("id")).size() - store.likers(a.getString("id")).size());
        List<JSONObject> entities = new ArrayList<>();
        for (int i = 0; i < videos.size() && user != null && entities.isEmpty(); i++) {
            if (videos.get(i).getString("uid").equals(user.getString("uid"))) {
                JSONObject entity = store.videoEntity(videos.get(i), uid, "HASH_TAG_RANK");
                entity.put("rankDetail", new JSONObject().fluentPut("rank", i + 1).fluentPut("score", store.likers(videos.get(i).getString("id")).size()));
                entities.add(entity);
            }
        }
        return feed(r, entities, 1, false);
    }

    private Object leaderboard(Request r, String uid) {
        List<JSONObject> entities = new ArrayList<>();
        for (JSONObject topic : store.topicList()) {
            List<JSONObject> videos = topicVideos(topic.getString("id"), 0);
            if (videos.isEmpty()) {
                continue;
            }
            JSONObject leader = store.user(videos.get(0).getString("uid"));
            JSONObject rank = new JSONObject();
            rank.put("topicEncodeId", topic.getString("id"));
            rank.put("topicTitle", topic.getString("title"));
            rank.put("userId", leader.getString("uid"));
            rank.put("userAvatar", store.url(leader.getString("avatar")));
            rank.put("totalDiamond", leader.getLongValue("diamonds"));
            rank.put("startTime", System.currentTimeMillis() - 7 * 86400000L);
            rank.put("endTime", System.currentTimeMillis() + 7 * 86400000L);
            rank.put("status", 1);
            JSONArray list = new JSONArray();
            for (JSONObject video : videos) {
                list.add(store.videoEntity(video, uid, "HASH_TAG_RANK"));
            }
            entities.add(new JSONObject().fluentPut("templateType", "TOPIC_LEADER_BOARD").fluentPut("topicRankDetail", rank).fluentPut("videoList", list));
        }
        return page(r, entities);
    }

    private Object favourites(Request r, String uid) {
        int type = r.intParam("favoriteType", 0);
        List<JSONObject> entities = new ArrayList<>();
        for (String id : store.favouritesOf(uid, type)) {
            if (type == 0 && store.video(id) != null) {
                entities.add(store.videoEntity(store.video(id), uid, "FAVORITE_FEED"));
            } else if (type == 1 && store.topic(id) != null) {
                JSONObject topic = store.topic(id);
                entities.add(new JSONObject().fluentPut("templateType", "FAVORITE_HASHTAG_FEED").fluentPut("topicFavorDetail",
                        new JSONObject().fluentPut("id", id).fluentPut("title", topic.getString("title"))
                                .fluentPut("videoCount", topicVideos(id, 0).size()).fluentPut("sourceId", id)));
            }
        }
        return page(r, entities);
    }

    // ---- wallet and missions ----

    private JSONObject goods(String skuId) {
        for (JSONObject goods : Store.list(store.seed, "goods")) {
            if (goods.getString("skuId").equals(skuId)) {
                return goods;
            }
        }
        return null;
    }

    private JSONObject giftBean(String id) {
        for (JSONObject gift : Store.list(store.seed, "gifts")) {
            if (gift.getString("id").equals(id)) {
                return new JSONObject().fluentPut("id", gift.getIntValue("id")).fluentPut("title", gift.getString("title"))
                        .fluentPut("previewUrl", store.url(gift.getString("preview"))).fluentPut("giftItemUrl", store.url(gift.getString("file")))
                        .fluentPut("zipName", gift.getString("zipName")).fluentPut("diamondCount", gift.getIntValue("diamondCount"))
                        .fluentPut("updateTime", gift.getLongValue("updateTime"));
            }
        }
        return null;
    }

    private Object walletInfo(JSONObject user) {
        boolean creator = !store.videosOf(user.getString("uid"), null).isEmpty();
        JSONObject qualification = new JSONObject();
        qualification.put("title", creator ? "You can earn from your videos" : "Post a video to start earning");
        qualification.put("content", "Balance: " + user.getLongValue("diamonds") + " diamonds");
        qualification.put("userName", user.getString("username"));
        qualification.put("userType", creator ? 1 : 0);
        qualification.put("allowUpload", true);
        qualification.put("token", "wallet_" + user.getString("uid"));
        // A creator (user type 1) is asked once; the app keeps that it was shown (AppSettings.isSeedDialog).
        qualification.put("needPopDialog", creator);
        return ok().fluentPut("data", qualification);
    }

    private Object balancePage(JSONObject user) {
        JSONObject info = new JSONObject();
        info.put("balance", String.valueOf(user.getLongValue("diamonds")));
        info.put("balanceDesc", "diamonds");
        info.put("showContent", user.getString("username") + " has " + user.getLongValue("diamonds") + " diamonds");
        info.put("showContents", new JSONArray());
        // The wallet's pages: the server's own (Store.walletPage), the rules file and the share pages.
        String uid = user.getString("uid");
        JSONObject pages = new JSONObject();
        for (String kind : new String[]{"vInLog", "vLog", "hotVideo", "duetFriend", "productList", "commodityOrderList", "urlLegal"}) {
            pages.put(kind, store.base + "/files/wallet/" + kind + "/" + uid);
        }
        pages.put("helpText", store.url("wallet_rules.html"));
        pages.put("activityShareUrl", store.base + "/files/share/invite/" + uid);
        pages.put("flauntShareUrl", store.base + "/files/share/user/" + uid);
        info.put("h5Url", pages);
        return new JSONObject().fluentPut("status", 0).fluentPut("msg", "ok").fluentPut("data", info);
    }

    /** The app update offer: isUpgrade 1 (or 2 when forced) while the app's version is older than the latest. */
    private JSONObject update(String version) {
        JSONObject latest = store.seed.getJSONObject("update");
        String[] mine = version.split("\\.");
        String[] newest = latest.getString("latestVersion").split("\\.");
        int older = 0;
        for (int i = 0; i < Math.max(mine.length, newest.length) && older == 0; i++) {
            older = Integer.compare(i < mine.length ? number(mine[i]) : 0, i < newest.length ? number(newest[i]) : 0);
        }
        return new JSONObject().fluentPut("title", latest.getString("title")).fluentPut("content", latest.getString("content"))
                .fluentPut("isUpgrade", older >= 0 ? 0 : latest.getBooleanValue("forced") ? 2 : 1);
    }

    /** The leading number of a version part ("3-dev" is 3). */
    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Object missions(String uid) {
        JSONArray list = new JSONArray();
        for (JSONObject mission : Store.list(store.seed, "missions")) {
            JSONObject state = store.missionState(uid, mission.getIntValue("id"));
            JSONObject item = new JSONObject();
            item.put("id", mission.getIntValue("id"));
            item.put("name", mission.getString("name"));
            item.put("desc", mission.getString("desc"));
            item.put("coin", mission.getIntValue("coin"));
            item.put("iconUrl", store.url(mission.getString("iconUrl")));
            item.put("requiredStep", mission.getIntValue("requiredStep"));
            item.put("stepInfo", mission.getJSONArray("stepInfo"));
            item.put("currentStep", state.getIntValue("currentStep"));
            item.put("status", state.getIntValue("status"));
            item.put("canUpdateStatus", 1);
            list.add(item);
        }
        return ok().fluentPut("data", list).fluentPut("dateScope", (int) (System.currentTimeMillis() / 86400000L));
    }

    private Object bonuses(String uid) {
        JSONArray rewards = new JSONArray();
        for (JSONObject bonus : Store.list(store.seed, "bonuses")) {
            JSONObject item = (JSONObject) bonus.clone();
            item.put("lockPic", store.url(bonus.getString("lockPic")));
            item.put("openPic", store.url(bonus.getString("openPic")));
            JSONArray items = new JSONArray();
            for (JSONObject reward : Store.list(bonus, "items")) {
                items.add(new JSONObject(reward).fluentPut("pic", store.url(reward.getString("pic"))));
            }
            item.put("items", items);
            long id = bonus.getLongValue("id");
            item.put("status", store.bonusOpened(uid, id) ? 3 : store.activeness(uid) >= bonus.getIntValue("activeGoal") ? 2 : 1);
            rewards.add(item);
        }
        JSONArray active = new JSONArray();
        active.add(new JSONObject().fluentPut("dateLevel", 1).fluentPut("activeAmount", store.activeness(uid)));
        return data(new JSONObject().fluentPut("rewardVos", rewards).fluentPut("activeVos", active));
    }

    // ---- materials ----

    private Object materials(Request r, String uid) {
        int type = r.intParam("materialType", 0);
        JSONObject answer = ok().fluentPut("total", 0).fluentPut("updateTime", 0).fluentPut("cost", 0);
        boolean tabs = r.path.endsWith("tabAndMaterial");
        JSONArray data = new JSONArray();
        switch (type) {
            case 0: {
                JSONArray tabList = new JSONArray();
                for (JSONObject tab : Store.list(store.seed.getJSONObject("materials"), "musicTabs")) {
                    tabList.add(new JSONObject(tab).fluentPut("thumbnail", store.url(tab.getString("thumbnail"))));
                }
                int tabId = tabs ? tabList.getJSONObject(0).getIntValue("id") : r.intParam("tabId", -1);
                for (JSONObject music : store.materials("music")) {
                    if (tabId < 0 || music.getIntValue("tabId") == tabId) {
                        data.add(store.musicBean(music));
                    }
                }
                return tabs ? answer.fluentPut("tab", tabList).fluentPut("music", data).fluentPut("total", data.size())
                        : answer.fluentPut("data", data).fluentPut("total", data.size());
            }
            case 1:
                if (tabs) {
                    return answer.fluentPut("tab", store.seed.getJSONObject("materials").getJSONArray("magicTabs"));
                }
                for (JSONObject magic : store.materials("magic")) {
                    if (r.param("tabId").isEmpty() || magic.getString("tabId").equals(r.param("tabId"))) {
                        data.add(magicBean(magic));
                    }
                }
                break;
            case 2:
                for (JSONObject paster : store.materials("paster")) {
                    data.add(new JSONObject().fluentPut("id", paster.getIntValue("id")).fluentPut("name", paster.getString("name"))
                            .fluentPut("preview", store.url(paster.getString("preview"))).fluentPut("url", store.url(paster.getString("file")))
                            .fluentPut("md5", store.fileMd5(paster.getString("file"))).fluentPut("sticker_type", paster.getIntValue("sticker_type")));
                }
                break;
            case 3: {
                List<JSONObject> duets = new ArrayList<>();
                for (JSONObject video : store.popular()) {
                    if (video.getBooleanValue("allowDuet")) {
                        // The video asked for (vid) leads the duet library.
                        duets.add(video.getString("id").equals(r.param("vid")) ? 0 : duets.size(), video);
                    }
                }
                return videoFeed(r, duets, "DUET_FEED");
            }
            case 4:
                for (JSONObject filter : store.materials("filter")) {
                    data.add(new JSONObject().fluentPut("id", filter.getIntValue("id")).fluentPut("name", filter.getString("name"))
                            .fluentPut("preview", store.url(filter.getString("preview"))).fluentPut("url", store.url(filter.getString("file")))
                            .fluentPut("md5", store.fileMd5(filter.getString("file"))).fluentPut("version", filter.getString("version")));
                }
                break;
            case 5:
                for (JSONObject makeup : store.materials("makeup")) {
                    data.add(makeupBean(makeup));
                }
                break;
            default:
                return fail(400, "unknown materialType");
        }
        return answer.fluentPut("data", data).fluentPut("total", data.size());
    }

    private Object materialDetail(Request r) {
        int type = r.intParam("materialType", 0);
        String[] kinds = {"music", "magic", "paster", null, "filter", "makeup"};
        String kind = type >= 0 && type < kinds.length ? kinds[type] : null;
        JSONObject material = kind == null ? null : store.material(kind, r.param("materialId"));
        if (material == null) {
            return fail(404, "no such material");
        }
        JSONObject info = new JSONObject();
        info.put("id", material.getString("id"));
        info.put("name", material.getString("name"));
        info.put("title", material.containsKey("title") ? material.getString("title") : material.getString("name"));
        info.put("showName", material.containsKey("showName") ? material.getString("showName") : info.getString("title"));
        info.put("singer", material.getString("singer"));
        info.put("hint", material.getString("hint"));
        info.put("url", store.url(material.getString("file")));
        info.put("zip", store.url(material.getString("file")));
        info.put("md5", store.fileMd5(material.getString("file")));
        info.put("filesize", (long) store.file("/files/" + material.getString("file"), null).length);
        info.put("duration", material.getIntValue("duration"));
        info.put("version", material.getString("version"));
        info.put("uid", material.getString("uid"));
        info.put("magicType", material.getIntValue("magicType"));
        info.put("tabId", material.getIntValue("tabId"));
        String picture = material.getString(material.containsKey("poster") ? "poster" : material.containsKey("img") ? "img" : "preview");
        info.put("img", store.url(picture));
        info.put("poster", store.url(picture));
        info.put("allowRecord", true);
        return ok().fluentPut("materialVo", info);
    }

    private JSONObject magicBean(JSONObject magic) {
        String zip = store.url(magic.getString("file"));
        return new JSONObject().fluentPut("id", magic.getString("id")).fluentPut("name", magic.getString("name"))
                .fluentPut("hint", magic.getString("hint")).fluentPut("img", store.url(magic.getString("poster")))
                .fluentPut("poster", store.url(magic.getString("poster"))).fluentPut("md5", store.fileMd5(magic.getString("file")))
                .fluentPut("zip", zip).fluentPut("url", zip).fluentPut("magicType", magic.getIntValue("magicType"));
    }

    private JSONObject makeupBean(JSONObject makeup) {
        String zip = store.url(makeup.getString("file"));
        return new JSONObject().fluentPut("id", makeup.getString("id")).fluentPut("name", makeup.getString("name"))
                .fluentPut("showName", makeup.getString("showName")).fluentPut("url", zip).fluentPut("zip", zip)
                .fluentPut("md5", store.fileMd5(makeup.getString("file"))).fluentPut("version", makeup.getString("version"))
                .fluentPut("img", store.url(makeup.getString("img")));
    }

    // ---- envelopes ----

    private Object privacy(JSONObject user) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"commentPrivacy", "messagePrivacy", "followPrivacy", "downloadPrivacy"}) {
            data.put(key, user.getIntValue(key));
        }
        return new JSONObject().fluentPut("status", 0).fluentPut("errMsg", "").fluentPut("data", data);
    }

    private Object videoFeed(Request r, List<JSONObject> videos, String templateType) {
        List<JSONObject> entities = new ArrayList<>();
        for (JSONObject video : videos) {
            entities.add(store.videoEntity(video, r.uid(), templateType));
        }
        return page(r, entities);
    }

    /** One page of a feed: page from the nextParams handed out ("page=N"), size pgSize/pageSize. */
    private Object page(Request r, List<JSONObject> entities) {
        int page = Math.max(1, r.intParam("page", 1));
        int size = r.intParam("pgSize", r.intParam("pageSize", 10));
        int from = Math.min(entities.size(), (page - 1) * size);
        int to = Math.min(entities.size(), page * size);
        JSONObject answer = feed(r, new ArrayList<>(entities.subList(from, to)), page, to < entities.size());
        answer.getJSONObject("header").put("total", entities.size());
        // Also after the last page: a feed that loads more anyway then gets the empty page after it, not page 1 again.
        answer.getJSONObject("header").put("nextParams", "page=" + (page + 1));
        return answer;
    }

    private static JSONObject feed(Request r, List<JSONObject> entities, int page, boolean hasMore) {
        JSONObject header = new JSONObject();
        header.put("total", entities.size());
        header.put("hasMore", hasMore);
        header.put("nextParams", hasMore ? "page=" + (page + 1) : "");
        header.put("updateCount", entities.size());
        header.put("updateTime", String.valueOf(System.currentTimeMillis()));
        JSONObject answer = ok();
        answer.put("header", header);
        answer.put("entities", entities);
        answer.put("recoid", "reco_" + System.currentTimeMillis());
        answer.put("request_id", r.param("request_id"));
        return answer;
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("status", 0).fluentPut("msg", "ok");
    }

    private static JSONObject data(Object data) {
        return ok().fluentPut("data", data);
    }

    private static JSONObject fail(int status, String msg) {
        return new JSONObject().fluentPut("status", status).fluentPut("msg", msg);
    }

    private static JSONObject needLogin() {
        return fail(401, "please log in");
    }
}
