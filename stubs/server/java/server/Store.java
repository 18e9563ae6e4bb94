// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's in-memory state, loaded from seed.json: users and their sessions, videos, likes,
 * follows, favourites, comments, chat messages, notices, red dots, wallet and mission state, and
 * the files it hands out. Every method that reads or changes state is synchronized.
 */
public class Store {
    static final String COOKIE = "mage_sid";

    final String base;
    final MageServer.Settings settings;
    public final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>();
    private final Map<String, LinkedHashSet<String>> likes = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> following = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> favourites = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> blocks = new HashMap<>();
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, List<JSONObject>> notices = new HashMap<>();
    private final Map<String, Long> noticeReadTime = new HashMap<>();
    private final Map<String, Map<Integer, JSONObject>> redDots = new HashMap<>();
    private final Map<String, Map<Integer, JSONObject>> missions = new HashMap<>();
    private final Map<String, Set<Long>> openedBonuses = new HashMap<>();
    private final Map<String, Map<String, Long>> giftBeans = new HashMap<>();
    /** Duet PK votes: vid to (voter uid to whether the vote backs the video's own author). */
    private final Map<String, Map<String, Boolean>> votes = new HashMap<>();
    private final Map<String, byte[]> uploaded = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private long nextUid = 10100;
    private SocketServer pusher;

    Store(MageServer.Settings settings, String base) {
        this.settings = settings;
        this.base = base;
        try {
            seed = JSON.parseObject(new String(MageServer.readAll(new FileInputStream(new File(settings.home, "seed.json"))), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        for (JSONObject user : list(seed, "users")) {
            users.put(user.getString("uid"), (JSONObject) user.clone());
        }
        for (JSONObject topic : list(seed, "topics")) {
            topics.put(topic.getString("id"), topic);
        }
        for (JSONObject video : list(seed, "videos")) {
            videos.put(video.getString("id"), (JSONObject) video.clone());
        }
        for (Object pair : seed.getJSONArray("follows")) {
            set(following, ((JSONArray) pair).getString(0)).add(((JSONArray) pair).getString(1));
        }
        for (Object pair : seed.getJSONArray("likes")) {
            set(likes, ((JSONArray) pair).getString(1)).add(((JSONArray) pair).getString(0));
        }
        for (JSONObject comment : list(seed, "comments")) {
            commentsOf(comment.getString("vid")).add((JSONObject) comment.clone());
        }
        // Beans already given: [from uid, to uid, beans].
        for (Object sent : seed.getJSONArray("giftsSent")) {
            giftBeans.computeIfAbsent(((JSONArray) sent).getString(1), to -> new HashMap<>()).put(((JSONArray) sent).getString(0), ((JSONArray) sent).getLongValue(2));
        }
    }

    void setPusher(SocketServer pusher) {
        this.pusher = pusher;
    }

    // ---- users and sessions ----

    public synchronized String userOfSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** The session id inside a cookie string such as "mage_sid=abc; Path=/". */
    public static String sessionOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE)) {
                return pair[1];
            }
        }
        return null;
    }

    synchronized String newSession(String uid) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, uid);
        return sessionId;
    }

    synchronized void endSession(String sessionId) {
        sessions.remove(sessionId);
        if (pusher != null) {
            pusher.logout(sessionId);
        }
    }

    /** Ends every session of a user (logout names the uid; its cookie may already be cleared). */
    synchronized void endSessionsOf(String uid) {
        for (String sessionId : new ArrayList<>(sessions.keySet())) {
            if (sessions.get(sessionId).equals(uid)) {
                endSession(sessionId);
            }
        }
    }

    public synchronized JSONObject user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    synchronized List<JSONObject> allUsers() {
        return new ArrayList<>(users.values());
    }

    synchronized JSONObject userByMageId(String mageId) {
        for (JSONObject user : users.values()) {
            if (user.getString("mageId").equals(mageId)) {
                return user;
            }
        }
        return null;
    }

    synchronized JSONObject userByLogin(String login) {
        for (JSONObject user : users.values()) {
            if (login.equalsIgnoreCase(user.getString("email")) || login.equalsIgnoreCase(user.getString("username"))) {
                return user;
            }
        }
        return null;
    }

    /** The guest user of a device, made on its first guest login. */
    synchronized JSONObject guest(String utdid) {
        String uid = guests.get(utdid);
        if (uid != null) {
            users.get(uid).put("newGuest", false);
            return users.get(uid);
        }
        JSONObject user = newUser("guest");
        user.put("username", "Guest" + user.getString("uid"));
        user.put("newGuest", true);
        guests.put(utdid, user.getString("uid"));
        return user;
    }

    synchronized JSONObject newUser(String identityType) {
        String uid = String.valueOf(nextUid++);
        while (users.containsKey(uid)) {
            uid = String.valueOf(nextUid++);
        }
        JSONObject user = new JSONObject();
        user.put("uid", uid);
        user.put("mageId", String.valueOf(Long.parseLong(uid) + 10000));
        user.put("identityType", identityType);
        user.put("gender", 0);
        user.put("diamonds", 0L);
        users.put(uid, user);
        return user;
    }

    synchronized JSONObject thirdPartyUser(String third, String openId, String name) {
        for (JSONObject user : users.values()) {
            if (third.equals(user.getString("identityType")) && openId.equals(user.getString("openId"))) {
                return user;
            }
        }
        JSONObject user = newUser(third);
        user.put("openId", openId);
        user.put("username", name.isEmpty() ? third + user.getString("uid") : name);
        return user;
    }

    /** The User bean of the app, as the user itself or someone else (viewer) sees it. */
    synchronized JSONObject userView(JSONObject user, String viewer) {
        String uid = user.getString("uid");
        JSONObject view = new JSONObject();
        for (String key : new String[]{"uid", "mageId", "username", "gender", "biography", "birthday", "address", "email",
                "identityType", "vipExtend", "whatsAccount", "insAccount", "newGuest", "followPrivacy"}) {
            if (user.containsKey(key)) {
                view.put(key, user.get(key));
            }
        }
        String birthday = user.getString("birthday");
        if (birthday != null && birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            view.put("age", Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        }
        view.put("avatarUrl", url(user.getString("avatar")));
        view.put("followFlag", viewer != null && isFollowing(viewer, uid) ? 1 : 0);
        view.put("followedNum", followers(uid).size());
        view.put("followNum", set(following, uid).size());
        view.put("videoNum", videosOf(uid, viewer).size());
        view.put("likeNum", likedBy(uid).size());
        int liked = 0;
        for (JSONObject video : videosOf(uid, null)) {
            liked += set(likes, video.getString("id")).size();
        }
        view.put("likedNum", liked);
        view.put("musicNum", musicOf(user.getString("mageId")).size());
        view.put("binded", !"guest".equals(user.getString("identityType")));
        view.put("shareUrl", base + "/files/share/user/" + uid);
        view.put("shareContent", user.getString("username") + " on Mage");
        view.put("inviteUrl", base + "/files/share/invite/" + uid);
        view.put("inviteContent", "Join " + user.getString("username") + " on Mage");
        JSONObject msgStatus = new JSONObject();
        boolean canSend = viewer == null || viewer.equals(uid) || canMessage(viewer, uid);
        msgStatus.put("isSend", canSend ? 1 : 0);
        msgStatus.put("describe", canSend ? "" : user.getString("username") + " accepts messages from friends only");
        view.put("msgStatus", msgStatus);
        return view;
    }

    /** The feed's UserDetail of a user. */
    synchronized JSONObject userDetail(JSONObject user, String viewer) {
        JSONObject detail = new JSONObject();
        detail.put("uid", user.getIntValue("uid"));
        detail.put("mageId", user.getIntValue("mageId"));
        detail.put("username", user.getString("username"));
        detail.put("gender", user.getIntValue("gender"));
        detail.put("biography", user.getString("biography"));
        detail.put("icon", url(user.getString("avatar")));
        detail.put("videoNum", videosOf(user.getString("uid"), viewer).size());
        detail.put("followed", viewer != null && isFollowing(viewer, user.getString("uid")));
        detail.put("vipExtend", user.getIntValue("vipExtend"));
        return detail;
    }

    // ---- follows, blocks ----

    public synchronized boolean isFollowing(String uid, String target) {
        return set(following, uid).contains(target);
    }

    synchronized List<String> followers(String uid) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> entry : following.entrySet()) {
            if (entry.getValue().contains(uid)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    synchronized List<String> followingOf(String uid) {
        return new ArrayList<>(set(following, uid));
    }

    synchronized boolean follow(String uid, String target, boolean add) {
        if (uid.equals(target) || !users.containsKey(target)) {
            return false;
        }
        if (!add) {
            return set(following, uid).remove(target);
        }
        if (set(following, uid).add(target)) {
            notice(target, isFollowing(target, uid) ? 6 : 5, uid, null, null);
            redDot(target, 7);
        }
        return true;
    }

    synchronized void block(String uid, String target, boolean add) {
        if (add) {
            set(blocks, uid).add(target);
        } else {
            set(blocks, uid).remove(target);
        }
    }

    synchronized boolean isBlocked(String uid, String target) {
        return set(blocks, uid).contains(target);
    }

    private boolean canMessage(String from, String to) {
        JSONObject target = users.get(to);
        return !isBlocked(to, from) && (target.getIntValue("messagePrivacy") == 0 || isFollowing(to, from));
    }

    // ---- videos ----

    public synchronized JSONObject video(String vid) {
        JSONObject video = vid == null ? null : videos.get(vid);
        return video == null || video.getBooleanValue("deleted") ? null : video;
    }

    /** Public videos newest first, or those a user posted (all of them for the user itself). */
    synchronized List<JSONObject> videosOf(String uid, String viewer) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject video : videos.values()) {
            if (!video.getBooleanValue("deleted") && (uid == null || uid.equals(video.getString("uid")))) {
                result.add(video);
            }
        }
        Collections.reverse(result);
        return result;
    }

    /** Popular order: views plus ten per like and per comment, newest first on a tie. */
    public synchronized List<JSONObject> popular() {
        List<JSONObject> result = videosOf(null, null);
        result.sort((a, b) -> Long.compare(score(b), score(a)));
        return result;
    }

    private long score(JSONObject video) {
        String vid = video.getString("id");
        return video.getLongValue("vvCount") + 10L * (set(likes, vid).size() + commentsOf(vid).size());
    }

    synchronized JSONObject addVideo(String uid, JSONObject video) {
        String vid = "v" + ids.incrementAndGet();
        video.put("id", vid);
        video.put("uid", uid);
        video.put("createTime", System.currentTimeMillis());
        videos.put(vid, video);
        for (String follower : followers(uid)) {
            redDot(follower, 1);
        }
        for (String at : video.getString("atUids") == null ? new String[0] : video.getString("atUids").split(",")) {
            if (users.containsKey(at.trim()) && !at.trim().equals(uid)) {
                notice(at.trim(), 12, uid, video, null);
            }
        }
        return video;
    }

    synchronized boolean deleteVideo(String uid, String vid) {
        JSONObject video = video(vid);
        if (video == null || !video.getString("uid").equals(uid)) {
            return false;
        }
        video.put("deleted", true);
        return true;
    }

    synchronized void view(String uid, String vid) {
        JSONObject video = video(vid);
        if (video != null) {
            video.put("vvCount", video.getLongValue("vvCount") + 1);
        }
    }

    synchronized void share(String uid, String vid) {
        JSONObject video = video(vid);
        if (video != null) {
            video.put("shareCount", video.getIntValue("shareCount") + 1);
            if (uid != null && !uid.equals(video.getString("uid"))) {
                notice(video.getString("uid"), 7, uid, video, null);
            }
        }
    }

    /** Likes or unlikes; returns the video's like count, or -1 for an unknown video. */
    synchronized int like(String uid, String vid, boolean add) {
        JSONObject video = video(vid);
        if (video == null) {
            return -1;
        }
        Set<String> users = set(likes, vid);
        if (add && users.add(uid) && !uid.equals(video.getString("uid"))) {
            notice(video.getString("uid"), 2, uid, video, null);
        } else if (!add) {
            users.remove(uid);
        }
        return users.size();
    }

    public synchronized boolean liked(String uid, String vid) {
        return uid != null && set(likes, vid).contains(uid);
    }

    synchronized List<String> likers(String vid) {
        List<String> result = new ArrayList<>(set(likes, vid));
        Collections.reverse(result);
        return result;
    }

    synchronized List<JSONObject> likedBy(String uid) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject video : videosOf(null, null)) {
            if (set(likes, video.getString("id")).contains(uid)) {
                result.add(video);
            }
        }
        return result;
    }

    synchronized void dislike(String uid, String vid) {
        JSONObject user = users.get(uid);
        JSONArray hidden = user.getJSONArray("dislikes");
        if (hidden == null) {
            hidden = new JSONArray();
            user.put("dislikes", hidden);
        }
        if (!hidden.contains(vid)) {
            hidden.add(vid);
        }
    }

    synchronized boolean disliked(String uid, String vid) {
        JSONObject user = users.get(uid);
        return user != null && user.getJSONArray("dislikes") != null && user.getJSONArray("dislikes").contains(vid);
    }

    synchronized List<JSONObject> videosWith(String key, String value) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject video : videosOf(null, null)) {
            Object field = video.get(key);
            if (field instanceof JSONArray ? ((JSONArray) field).contains(value) : value.equals(field)) {
                result.add(video);
            }
        }
        return result;
    }

    /** The feed Entity of a video (BaseDetail, UserDetail, VideoDetail, TopicDetail, DuetDetail). */
    synchronized JSONObject videoEntity(JSONObject video, String viewer, String templateType) {
        String vid = video.getString("id");
        JSONObject detail = new JSONObject();
        detail.put("id", vid);
        detail.put("title", video.getString("title"));
        detail.put("vvCount", video.getIntValue("vvCount"));
        detail.put("commentCount", commentsOf(vid).size());
        detail.put("likeCount", set(likes, vid).size());
        detail.put("shareCount", video.getIntValue("shareCount"));
        detail.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(video.getLongValue("createTime"))));
        detail.put("publishedTimeFormat", ago(video.getLongValue("createTime")));
        detail.put("like", liked(viewer, vid));
        detail.put("shareTokenUrl", base + "/files/share/video/" + vid);
        detail.put("atUserDetail", video.getString("atUserDetail"));
        detail.put("videoSize", String.format("%.2fM", fileSize(video.getString("file")) / 1048576.0));
        detail.put("sourceType", video.getIntValue("sourceType"));
        detail.put("downloadPrivacy", users.get(video.getString("uid")).getIntValue("downloadPrivacy") == 0);
        detail.put("videoType", video.getIntValue("videoType"));
        detail.put("uploadStatus", 1);
        detail.put("musicId", video.getString("musicId"));
        detail.put("musicSource", video.getIntValue("musicSource"));
        detail.put("filterName", video.getString("filterName"));
        detail.put("magicEmojiIds", video.getString("magicId"));
        JSONObject cover = new JSONObject();
        cover.put("url", url(video.getString("cover")));
        cover.put("width", video.getIntValue("width"));
        cover.put("height", video.getIntValue("height"));
        cover.put("averageHue", "#808080");
        detail.put("imageCover", cover);
        JSONArray hashTags = new JSONArray();
        for (Object topicId : video.getJSONArray("hashTags") == null ? new JSONArray() : video.getJSONArray("hashTags")) {
            JSONObject topic = topics.get(String.valueOf(topicId));
            if (topic != null) {
                JSONObject tag = new JSONObject();
                tag.put("id", topic.getString("id"));
                tag.put("tag", topic.getString("title"));
                hashTags.add(tag);
            }
        }
        detail.put("hashTags", hashTags);

        JSONObject playable = new JSONObject();
        String authKey = settings.encryptText("auth_key=" + authKey(vid));
        playable.put("sdAuthKey", authKey);
        playable.put("ldAuthKey", authKey);
        playable.put("playLDUrl", settings.encryptText(url(video.getString("file"))));
        playable.put("allowDuet", video.getBooleanValue("allowDuet"));
        playable.put("duetVid", video.getString("duetVid"));
        playable.put("isDueted", video.getString("duetVid") != null && !video.getString("duetVid").isEmpty());
        playable.put("duetCount", videosWith("duetVid", vid).size());

        JSONObject entity = new JSONObject();
        entity.put("templateType", templateType);
        entity.put("reportType", templateType);
        entity.put("requestTs", System.currentTimeMillis());
        entity.put("baseDetail", detail);
        entity.put("userDetail", userDetail(users.get(video.getString("uid")), viewer));
        if (video.getString("file") != null) {
            entity.put("videoDetail", playable);
        }
        JSONArray pictures = video.getJSONArray("pictures");
        if (pictures != null && !pictures.isEmpty()) {
            JSONArray album = new JSONArray();
            for (Object picture : pictures) {
                album.add(new JSONObject().fluentPut("width", video.getIntValue("width")).fluentPut("height", video.getIntValue("height"))
                        .fluentPut("title", video.getString("title")).fluentPut("imageUrl", url(String.valueOf(picture))));
            }
            entity.put("pictureDetail", new JSONObject().fluentPut("albumList", album));
        }
        JSONObject topicDetail = new JSONObject();
        JSONObject music = material("music", video.getString("musicId"));
        if (music != null) {
            topicDetail.put("song", topicSong(music));
        }
        JSONObject magic = material("magic", video.getString("magicId"));
        if (magic != null) {
            topicDetail.put("magicEmoji", magicEmoji(magic));
        }
        entity.put("topicDetail", topicDetail);
        if (video.getString("duetVid") != null && video(video.getString("duetVid")) != null) {
            JSONObject origin = video(video.getString("duetVid"));
            JSONObject owner = users.get(origin.getString("uid"));
            JSONObject duet = new JSONObject();
            duet.put("vid", origin.getString("id"));
            duet.put("uid", owner.getIntValue("uid"));
            duet.put("username", owner.getString("username"));
            duet.put("icon", url(owner.getString("avatar")));
            duet.put("poster", url(origin.getString("cover")));
            duet.put("playLDUrl", settings.encryptText(url(origin.getString("file"))));
            // The PK counts: the video's own author (left) and the origin's owner (right).
            Map<String, Boolean> cast = votes(vid);
            duet.put("produceCount", Collections.frequency(cast.values(), true));
            duet.put("originalCount", Collections.frequency(cast.values(), false));
            duet.put("isVote", cast.containsKey(viewer));
            duet.put("isSupportAuthor", Boolean.TRUE.equals(cast.get(viewer)));
            duet.put("topicType", 5);
            entity.put("duetDetail", duet);
        }
        return entity;
    }

    /** The duet PK votes on a video, by voter uid: true backs the video's author. */
    public synchronized Map<String, Boolean> votes(String vid) {
        return votes.computeIfAbsent(vid, v -> new HashMap<>());
    }

    /** Records the user's one vote on a duet; false when they have voted already. */
    synchronized boolean vote(String uid, String vid, boolean supportAuthor) {
        return votes(vid).putIfAbsent(uid, supportAuthor) == null;
    }

    String authKey(String vid) {
        return md5((vid + settings.shared.getProperty("cipher.key")).getBytes(StandardCharsets.UTF_8));
    }

    // ---- topics and materials ----

    synchronized JSONObject topic(String id) {
        return topics.get(id);
    }

    synchronized List<JSONObject> topicList() {
        return new ArrayList<>(topics.values());
    }

    /** A hashtag topic by id or title, made when a post first names it. */
    synchronized JSONObject hashtag(String name) {
        for (JSONObject topic : topics.values()) {
            if (topic.getString("id").equals(name) || topic.getString("title").equalsIgnoreCase(name)) {
                return topic;
            }
        }
        JSONObject topic = new JSONObject();
        topic.put("id", String.valueOf(ids.incrementAndGet()));
        topic.put("title", name);
        topic.put("topicType", 0);
        topic.put("poster", "cover_1.jpg");
        topics.put(topic.getString("id"), topic);
        return topic;
    }

    JSONObject material(String kind, Object id) {
        if (id == null) {
            return null;
        }
        for (JSONObject item : list(seed.getJSONObject("materials"), kind)) {
            if (item.getString("id").equals(String.valueOf(id))) {
                return item;
            }
        }
        return null;
    }

    List<JSONObject> materials(String kind) {
        return list(seed.getJSONObject("materials"), kind);
    }

    synchronized List<JSONObject> musicOf(String mageId) {
        List<JSONObject> result = new ArrayList<>();
        JSONObject user = userByMageId(mageId);
        for (JSONObject music : materials("music")) {
            if (user != null && user.getString("uid").equals(music.getString("uid"))) {
                result.add(music);
            }
        }
        return result;
    }

    /** MusicBean of a music material. */
    JSONObject musicBean(JSONObject music) {
        JSONObject bean = new JSONObject();
        bean.put("id", music.getString("id"));
        bean.put("title", music.getString("title"));
        bean.put("singer", music.getString("singer"));
        bean.put("duration", music.getIntValue("duration"));
        bean.put("url", url(music.getString("file")));
        bean.put("md5", fileMd5(music.getString("file")));
        bean.put("poster", url(music.getString("poster")));
        bean.put("tabId", music.getIntValue("tabId"));
        bean.put("recommend", music.getIntValue("recommend"));
        bean.put("uid", music.getString("uid"));
        JSONObject owner = users.get(music.getString("uid"));
        bean.put("mageId", owner == null ? "" : owner.getString("mageId"));
        bean.put("videoCount", videosWith("musicId", music.getString("id")).size());
        return bean;
    }

    JSONObject topicSong(JSONObject music) {
        JSONObject song = musicBean(music);
        song.put("topicType", 4);
        song.put("videoNum", song.remove("videoCount"));
        song.put("userId", music.getString("uid"));
        song.put("allowRecord", true);
        return song;
    }

    JSONObject magicEmoji(JSONObject magic) {
        JSONObject emoji = new JSONObject();
        emoji.put("id", magic.getString("id"));
        emoji.put("title", magic.getString("name"));
        emoji.put("mark", magic.getString("name"));
        emoji.put("url", url(magic.getString("file")));
        emoji.put("poster", url(magic.getString("poster")));
        emoji.put("md5", fileMd5(magic.getString("file")));
        emoji.put("hint", magic.getString("hint"));
        emoji.put("subType", magic.getIntValue("magicType"));
        emoji.put("allowRecord", true);
        emoji.put("videoNum", videosWith("magicId", magic.getString("id")).size());
        emoji.put("topicType", 6);
        return emoji;
    }

    // ---- favourites ----

    public synchronized boolean favourite(String uid, int type, String id, Boolean add) {
        String key = type + ":" + id;
        if (add == null) {
            return set(favourites, uid).contains(key);
        }
        return add ? set(favourites, uid).add(key) : set(favourites, uid).remove(key);
    }

    synchronized List<String> favouritesOf(String uid, int type) {
        List<String> result = new ArrayList<>();
        for (String key : set(favourites, uid)) {
            if (key.startsWith(type + ":")) {
                result.add(0, key.substring(key.indexOf(':') + 1));
            }
        }
        return result;
    }

    // ---- comments ----

    public synchronized List<JSONObject> commentsOf(String vid) {
        List<JSONObject> list = comments.get(vid);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(vid, list);
        }
        return list;
    }

    synchronized JSONObject addComment(String uid, JSONObject video, String body, String ref, String atUids, JSONObject gift) {
        JSONObject comment = new JSONObject();
        comment.put("cid", "c" + ids.incrementAndGet());
        comment.put("vid", video.getString("id"));
        comment.put("uid", uid);
        comment.put("content", body);
        comment.put("tm", System.currentTimeMillis());
        JSONObject parent = null;
        for (JSONObject other : commentsOf(video.getString("id"))) {
            if (other.getString("cid").equals(ref)) {
                parent = other;
            }
        }
        if (parent != null) {
            comment.put("ref", ref);
        }
        if (gift != null) {
            comment.put("gift", gift);
        }
        commentsOf(video.getString("id")).add(comment);
        String owner = video.getString("uid");
        if (parent != null && !parent.getString("uid").equals(uid)) {
            notice(parent.getString("uid"), 4, uid, video, comment);
        }
        if (!owner.equals(uid) && (parent == null || !parent.getString("uid").equals(owner))) {
            notice(owner, 3, uid, video, comment);
        }
        for (String at : atUids.split(",")) {
            if (users.containsKey(at.trim()) && !at.trim().equals(uid)) {
                notice(at.trim(), 13, uid, video, comment);
            }
        }
        return comment;
    }

    synchronized JSONObject deleteComment(String uid, String vid, String cid) {
        JSONObject video = videos.get(vid);
        for (JSONObject comment : commentsOf(vid)) {
            if (comment.getString("cid").equals(cid) && (comment.getString("uid").equals(uid) || video.getString("uid").equals(uid))) {
                commentsOf(vid).removeIf(c -> c == comment || cid.equals(c.getString("ref")));
                return comment;
            }
        }
        return null;
    }

    // ---- chat ----

    /** Stores a chat message sent over the socket; the answer is the sender's ack (BaseDataApiModel of MsgItem). */
    public synchronized JSONObject sendMessage(String from, JSONObject request) {
        String to = request.getString("to_user");
        JSONObject answer = new JSONObject();
        JSONObject item = new JSONObject();
        item.put("client_msg_id", request.getString("client_msg_id"));
        item.put("from_user", from);
        item.put("to_user", to);
        item.put("content", request.getString("content"));
        item.put("create_time", request.getLongValue("create_time") > 0 ? request.getLongValue("create_time") : System.currentTimeMillis() / 1000);
        item.put("msgType", 1);
        item.put("server_send_type", 1);
        JSONObject sender = users.get(from);
        item.put("fromMageId", sender.getString("mageId"));
        item.put("nickname", sender.getString("username"));
        item.put("icon", url(sender.getString("avatar")));
        if (!users.containsKey(to)) {
            answer.put("status", 104);
            answer.put("msg", "no such user");
        } else if (!canMessage(from, to)) {
            answer.put("status", 103);
            answer.put("msg", "you cannot send messages to this user");
        } else {
            item.put("id", String.valueOf(ids.incrementAndGet()));
            item.put("toMageId", users.get(to).getString("mageId"));
            messages.add(item);
            answer.put("status", 0);
            redDot(to, 3);
        }
        answer.put("data", item);
        return answer;
    }

    synchronized void ackMessage(String uid, String id) {
        for (JSONObject message : messages) {
            if (message.getString("id").equals(id) && message.getString("to_user").equals(uid)) {
                message.put("read", true);
            }
        }
    }

    synchronized void retractMessage(String uid, String id) {
        messages.removeIf(m -> m.getString("id").equals(id) && m.getString("from_user").equals(uid));
    }

    /** Up to count messages between two users older than beforeId (all when empty), oldest first. */
    synchronized List<JSONObject> conversation(String uid, String other, String beforeId, int count) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            JSONObject message = messages.get(i);
            boolean between = message.getString("from_user").equals(uid) && message.getString("to_user").equals(other)
                    || message.getString("from_user").equals(other) && message.getString("to_user").equals(uid);
            if (between && (beforeId.isEmpty() || Long.parseLong(message.getString("id")) < Long.parseLong(beforeId))) {
                if (message.getString("to_user").equals(uid)) {
                    message.put("read", true);
                }
                result.add(0, message);
            }
        }
        return result;
    }

    /** The user's conversations (ConversationItem: the user in from_user, the other side in to_user), newest first. */
    synchronized List<JSONObject> conversations(String uid) {
        Map<String, JSONObject> byPartner = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = messages.get(i);
            boolean sent = message.getString("from_user").equals(uid);
            if (!sent && !message.getString("to_user").equals(uid)) {
                continue;
            }
            String partner = sent ? message.getString("to_user") : message.getString("from_user");
            JSONObject item = byPartner.get(partner);
            if (item == null) {
                JSONObject other = users.get(partner);
                item = new JSONObject();
                item.put("id", message.getString("id"));
                item.put("from_user", uid);
                item.put("fromMageId", users.get(uid).getString("mageId"));
                item.put("nickname", other.getString("username"));
                item.put("icon", url(other.getString("avatar")));
                item.put("to_user", partner);
                item.put("toMageId", other.getString("mageId"));
                item.put("content", message.getString("content"));
                item.put("last_message_time", message.getLongValue("create_time"));
                item.put("unread_num", 0);
                byPartner.put(partner, item);
            }
            if (!sent && !message.getBooleanValue("read")) {
                item.put("unread_num", item.getIntValue("unread_num") + 1);
            }
        }
        return new ArrayList<>(byPartner.values());
    }

    // ---- notices and red dots ----

    private void notice(String uid, int type, String from, JSONObject video, JSONObject comment) {
        JSONObject notice = new JSONObject();
        notice.put("id", ids.incrementAndGet());
        notice.put("ctime", String.valueOf(System.currentTimeMillis()));
        notice.put("notice_type", type);
        notice.put("from", from);
        notice.put("vid", video == null ? null : video.getString("id"));
        notice.put("comment", comment);
        List<JSONObject> list = notices.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            notices.put(uid, list);
        }
        list.add(0, notice);
        redDot(uid, 2);
    }

    /** A page of the user's notices (Notice beans); reading page 1 marks them read. */
    synchronized List<JSONObject> notices(String uid, int page, int size) {
        List<JSONObject> all = notices.get(uid) == null ? new ArrayList<>() : notices.get(uid);
        List<JSONObject> result = new ArrayList<>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JSONObject stored = all.get(i);
            JSONObject notice = new JSONObject();
            notice.put("id", stored.getLongValue("id"));
            notice.put("ctime", stored.getString("ctime"));
            notice.put("notice_type", stored.getIntValue("notice_type"));
            JSONObject from = users.get(stored.getString("from"));
            JSONObject person = new JSONObject();
            person.put("uid", from.getString("uid"));
            person.put("rs", isFollowing(uid, from.getString("uid")) ? 1 : 0);
            person.put("avatar_url", url(from.getString("avatar")));
            person.put("nickname", from.getString("username"));
            JSONArray people = new JSONArray();
            people.add(person);
            notice.put("users", people);
            JSONObject content = new JSONObject();
            content.put("title", from.getString("username"));
            notice.put("content", content);
            JSONObject video = video(stored.getString("vid"));
            if (video != null) {
                notice.put("entity", videoEntity(video, uid, "NOTICE"));
            }
            JSONObject comment = stored.getJSONObject("comment");
            if (comment != null) {
                JSONObject detail = new JSONObject();
                detail.put("content", comment.getString("content"));
                detail.put("comment_id", comment.getString("cid"));
                detail.put("reply_id", comment.getString("ref"));
                notice.put("comment", detail);
                content.put("desc", comment.getString("content"));
            }
            result.add(notice);
        }
        if (page == 1) {
            noticeReadTime.put(uid, System.currentTimeMillis());
        }
        return result;
    }

    synchronized long noticeReadTime(String uid) {
        Long time = noticeReadTime.get(uid);
        return time == null ? 0 : time;
    }

    /** Raises a red dot and tells the user's socket connections to refetch. */
    synchronized void redDot(String uid, int type) {
        Map<Integer, JSONObject> dots = redDots.get(uid);
        if (dots == null) {
            dots = new HashMap<>();
            redDots.put(uid, dots);
        }
        JSONObject dot = dots.get(type);
        if (dot == null) {
            dot = new JSONObject();
            dots.put(type, dot);
        }
        dot.put("number", dot.getIntValue("number") + 1);
        dot.put("time", String.valueOf(System.currentTimeMillis()));
        if (pusher != null) {
            JSONObject bean = new JSONObject();
            bean.put("action", "RED_HOT_NEW");
            bean.put("payload", String.valueOf(type));
            JSONObject content = new JSONObject();
            content.put("content", bean);
            pusher.push(uid, 7, content);
        }
    }

    /** The user's red dots as RedPointItems. */
    public synchronized List<JSONObject> redDots(String uid) {
        List<JSONObject> items = new ArrayList<>();
        JSONObject launch = seed.getJSONObject("launchNotice");
        // A launch notice in force until its time is raised once for each user, its JSON as the dot's detail.
        if (launch.getLongValue("until") > System.currentTimeMillis() && !redDots.computeIfAbsent(uid, k -> new HashMap<>()).containsKey(9)) {
            JSONObject dot = new JSONObject();
            dot.put("number", 1);
            dot.put("time", String.valueOf(System.currentTimeMillis()));
            dot.put("detail", launch.toJSONString());
            redDots.get(uid).put(9, dot);
        }
        Map<Integer, JSONObject> dots = redDots.get(uid);
        if (dots != null) {
            for (Map.Entry<Integer, JSONObject> entry : dots.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("redDotType", entry.getKey());
                item.put("show", entry.getValue().getIntValue("number") > 0);
                item.put("number", entry.getValue().getIntValue("number"));
                item.put("time", entry.getValue().getString("time"));
                item.put("img", "");
                item.put("detail", entry.getValue().getOrDefault("detail", ""));
                items.add(item);
            }
        }
        return items;
    }

    synchronized void readRedDot(String uid, int type) {
        Map<Integer, JSONObject> dots = redDots.get(uid);
        if (dots != null && dots.containsKey(type)) {
            dots.get(type).put("number", 0);
        }
    }

    // ---- wallet, gifts, missions ----

    synchronized long balance(String uid) {
        return users.get(uid).getLongValue("diamonds");
    }

    synchronized void addDiamonds(String uid, long amount) {
        JSONObject user = users.get(uid);
        user.put("diamonds", user.getLongValue("diamonds") + amount);
    }

    /** Moves the gift's price from sender to receiver; false when the sender cannot pay. */
    synchronized boolean sendGift(String from, String to, JSONObject gift) {
        long price = gift.getLongValue("diamondCount");
        if (balance(from) < price) {
            return false;
        }
        addDiamonds(from, -price);
        addDiamonds(to, price);
        Map<String, Long> senders = giftBeans.get(to);
        if (senders == null) {
            senders = new HashMap<>();
            giftBeans.put(to, senders);
        }
        senders.put(from, (senders.containsKey(from) ? senders.get(from) : 0L) + price);
        return true;
    }

    /** GiftUserDetails of those who gave the user gifts, most first. */
    synchronized List<JSONObject> giftSenders(String uid, String viewer) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(giftBeans.containsKey(uid) ? giftBeans.get(uid).entrySet() : new HashSet<Map.Entry<String, Long>>());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JSONObject> result = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            JSONObject sender = users.get(entry.getKey());
            JSONObject detail = new JSONObject();
            detail.put("mageId", sender.getString("mageId"));
            detail.put("uid", sender.getIntValue("uid"));
            detail.put("icon", url(sender.getString("avatar")));
            detail.put("bean", entry.getValue());
            detail.put("followed", viewer != null && isFollowing(viewer, entry.getKey()));
            detail.put("username", sender.getString("username"));
            detail.put("index", result.size() + 1);
            result.add(detail);
        }
        return result;
    }

    /** Mission state of the user: status 1 running, 2 done (can be submitted), 3 rewarded. */
    public synchronized JSONObject missionState(String uid, int taskId) {
        Map<Integer, JSONObject> states = missions.get(uid);
        if (states == null) {
            states = new HashMap<>();
            missions.put(uid, states);
        }
        JSONObject state = states.get(taskId);
        if (state == null) {
            state = new JSONObject();
            state.put("currentStep", 0);
            state.put("status", 1);
            states.put(taskId, state);
        }
        return state;
    }

    synchronized JSONObject mission(int taskId) {
        for (JSONObject mission : list(seed, "missions")) {
            if (mission.getIntValue("id") == taskId) {
                return mission;
            }
        }
        return null;
    }

    /** One step of a mission; false when it is unknown or already done. */
    synchronized boolean stepMission(String uid, int taskId) {
        JSONObject mission = mission(taskId);
        if (mission == null) {
            return false;
        }
        JSONObject state = missionState(uid, taskId);
        if (state.getIntValue("status") != 1) {
            return false;
        }
        state.put("currentStep", state.getIntValue("currentStep") + 1);
        if (state.getIntValue("currentStep") >= mission.getIntValue("requiredStep")) {
            state.put("status", 2);
            redDot(uid, 10);
        }
        return true;
    }

    /** Rewards a done mission: its coins become activeness (and diamonds). */
    synchronized boolean submitMission(String uid, int taskId) {
        JSONObject state = missionState(uid, taskId);
        if (state.getIntValue("status") != 2) {
            return false;
        }
        state.put("status", 3);
        int coin = mission(taskId).getIntValue("coin");
        JSONObject user = users.get(uid);
        user.put("activeness", user.getIntValue("activeness") + coin);
        redDot(uid, 14);
        return true;
    }

    synchronized int activeness(String uid) {
        return users.get(uid).getIntValue("activeness");
    }

    synchronized boolean bonusOpened(String uid, long id) {
        return openedBonuses.containsKey(uid) && openedBonuses.get(uid).contains(id);
    }

    /** Opens a reward chest whose activeness goal is reached, adding its diamonds. */
    synchronized boolean openBonus(String uid, long id) {
        for (JSONObject bonus : list(seed, "bonuses")) {
            if (bonus.getLongValue("id") == id && activeness(uid) >= bonus.getIntValue("activeGoal") && !bonusOpened(uid, id)) {
                if (!openedBonuses.containsKey(uid)) {
                    openedBonuses.put(uid, new HashSet<>());
                }
                openedBonuses.get(uid).add(id);
                for (JSONObject item : list(bonus, "items")) {
                    addDiamonds(uid, item.getIntValue("amount"));
                }
                return true;
            }
        }
        return false;
    }

    // ---- files ----

    /** Keeps the uploaded analytics events; log_data holds events, or arrays of them (a batch each). */
    synchronized void addLogs(JSONArray data) {
        for (Object item : data) {
            if (item instanceof JSONArray) {
                addLogs((JSONArray) item);
            } else if (item instanceof JSONObject) {
                logs.add((JSONObject) item);
            }
        }
    }

    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    /** A stored file by its server path: /files/<name>, /music/.. and /img/.. (test album) or /video/../mp4_<q>/<vid>.mp4?auth_key=... */
    synchronized byte[] file(String path, String query) {
        if (path.startsWith("/music/") || path.startsWith("/img/")) {
            return file("/files" + path, null);
        }
        if (path.startsWith("/video/")) {
            String vid = path.substring(path.lastIndexOf('/') + 1).replace(".mp4", "");
            JSONObject video = video(vid);
            if (video == null || query == null || !query.equals("auth_key=" + authKey(vid))) {
                return null;
            }
            return file("/files/" + video.getString("file"), null);
        }
        String name = path.substring("/files/".length());
        if (name.startsWith("share/") || name.startsWith("wallet/")) {
            String page = name.startsWith("share/") ? sharePage(name.substring(6)) : walletPage(name.substring(7));
            return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
        }
        if (uploaded.containsKey(name)) {
            return uploaded.get(name);
        }
        File file = new File(settings.home, "files/" + name);
        if (name.contains("..") || !file.isFile()) {
            return null;
        }
        try {
            return MageServer.readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    synchronized String putFile(String extension, byte[] data) {
        String name = "up/" + md5(data) + "." + extension;
        uploaded.put(name, data);
        return name;
    }

    private long fileSize(String name) {
        byte[] data = name == null ? null : file("/files/" + name, null);
        return data == null ? 0 : data.length;
    }

    String fileMd5(String name) {
        byte[] data = file("/files/" + name, null);
        return data == null ? "" : md5(data);
    }

    /** The server URL of a stored file name; full URLs are kept. */
    String url(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.startsWith("http") ? name : base + "/files/" + name;
    }

    static String contentType(String path) {
        if (path.endsWith(".gif")) {
            return "image/gif";
        } else if (path.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (path.endsWith(".zip")) {
            return "application/zip";
        } else if (path.endsWith(".html") || path.startsWith("/files/share/") || path.startsWith("/files/wallet/")) {
            return "text/html; charset=utf-8";
        }
        return path.startsWith("/video/") || path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    /** The web page behind a share link: share/video|user|invite|topic/<id>. */
    private String sharePage(String link) {
        String[] parts = link.split("/", 2);
        String id = parts.length > 1 ? parts[1] : "";
        JSONObject video = video(id);
        JSONObject user = users.get(id);
        JSONObject topic = topics.get(id);
        String body;
        if (parts[0].equals("video") && video != null) {
            body = "<h1>" + video.getString("title") + "</h1><video controls src=\"" + url(video.getString("file")) + "\"></video>";
        } else if ((parts[0].equals("user") || parts[0].equals("invite")) && user != null) {
            body = "<h1>" + user.getString("username") + "</h1><p>" + videosOf(id, null).size() + " videos</p>";
        } else if (parts[0].equals("topic") && topic != null) {
            body = "<h1>#" + topic.getString("title") + "</h1><p>" + videosWith("hashTags", id).size() + " videos</p>";
        } else {
            return null;
        }
        return "<html><body>" + body + "</body></html>";
    }

    /** The wallet's web pages (PointInfo.h5Url, the Diamonds tab's URL list): wallet/<field>/<uid>. */
    private String walletPage(String link) {
        String[] parts = link.split("/", 2);
        JSONObject user = users.get(parts.length > 1 ? parts[1] : "");
        if (user == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        switch (parts[0]) {
            case "vInLog":
            case "gifts":
                body.append(parts[0].equals("vInLog") ? "<h1>Bill</h1><p>Balance: " + user.getLongValue("diamonds") + " diamonds</p>" : "<h1>Gifts</h1>");
                for (JSONObject sender : giftSenders(parts[1], null)) {
                    body.append("<p>Gifts from ").append(sender.getString("username")).append(": +").append(sender.getLongValue("bean")).append("</p>");
                }
                break;
            case "vLog":
            case "commodityOrderList":
                // Purchases are never verified here (billing answers unpaid), so no exchange or order is made.
                body.append(parts[0].equals("vLog") ? "<h1>Exchanges</h1>" : "<h1>Orders</h1>").append("<p>None yet</p>");
                break;
            case "productList":
                body.append("<h1>Store</h1>");
                for (JSONObject goods : list(seed, "goods")) {
                    body.append("<p>").append(goods.getString("description")).append(": ").append(goods.getIntValue("price")).append("</p>");
                }
                break;
            case "hotVideo":
                body.append("<h1>Hot videos</h1>");
                for (JSONObject video : popular()) {
                    body.append("<p>").append(video.getString("title")).append("</p>");
                }
                break;
            case "duetFriend":
                body.append("<h1>Invite friends</h1><p>").append(base).append("/files/share/invite/").append(parts[1]).append("</p>");
                break;
            case "urlLegal":
                body.append("<h1>Your rights</h1><p><a href=\"").append(url("wallet_rules.html")).append("\">Wallet rules</a></p>");
                break;
            default:
                return null;
        }
        return "<html><body>" + body + "</body></html>";
    }

    synchronized String musicianPage(String uid) {
        JSONObject user = users.get(uid);
        StringBuilder page = new StringBuilder("<html><body><h1>Musician</h1>");
        if (user == null) {
            page.append("<p>Log in to publish your music.</p>");
        } else {
            for (JSONObject music : musicOf(user.getString("mageId"))) {
                page.append("<p>").append(music.getString("title")).append("</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    // ---- helpers ----

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String ago(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + "m";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + "h";
        }
        return minutes / (60 * 24) + "d";
    }

    static List<JSONObject> list(JSONObject object, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = object.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                result.add(array.getJSONObject(i));
            }
        }
        return result;
    }

    private static LinkedHashSet<String> set(Map<String, ? extends Set<String>> map, String key) {
        @SuppressWarnings("unchecked")
        Map<String, LinkedHashSet<String>> sets = (Map<String, LinkedHashSet<String>>) map;
        LinkedHashSet<String> set = sets.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            sets.put(key, set);
        }
        return set;
    }
}
