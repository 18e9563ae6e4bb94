/*
 * Static helpers for short-video feeds. The main path chooses a playback URL from a quality-keyed
 * map based on the current network type, using a network-to-quality mapping parsed once from
 * online config when the class loads. It also feeds upcoming videos and picture covers into a
 * preloader chosen by player core type, and trims that queue to a window of ids. The remaining
 * helpers format counts and relative times, pick placeholder cover colours, resolve refer sources,
 * and store or read a FeedPage as a tag on the activity's decor view.
 */
package com.calbenor.android.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.android.R;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.player.exo.datasource.load.VideoLoadManager;
import com.calbenor.android.player.preload.ApolloPreloadManager;
import com.calbenor.android.player.preload.PreloadQueue;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;
import com.calbenor.base.ppt.PptImgBinder;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcVideoHelper {
    private static final String TAG = UgcVideoHelper.class.getSimpleName();
    /**
     * The card types that isVideoCardType accepts, compared by exact string match.
     */
    private static final String[] videoCardTypes = new String[]{"LIKE_VIDEO", "USER_VIDEO"};

    /**
     * Stays null when the config string is empty, unparsable or an empty array; selectVideoUri
     * then uses its built-in defaults.
     */
    private static Map<String, String> networkQualities;

    static {
        parseNetworkQualities(OnlineConfig.getSelectQualityByNetwork());
    }

    public static VideoUri getLocalVideo(HashMap<String, VideoUri> urlsMap) {
        return urlsMap.get("LOCAL");
    }

    /**
     * Network type 4 reads the "3G" mapping (default LD), 6 reads "4G" (default SD), 5 reads
     * "WIFI" (default SD), and any other type uses LD. Example: type 6 with 4G mapped to HD looks
     * up "HD", and if the map has no HD entry it falls back to "BACKUP". The result can still be
     * null, and a null or empty map returns null at once.
     */
    public static VideoUri selectVideoUri(HashMap<String, VideoUri> urlsMap) {
        VideoUri entity = null;

        int networkType = NetworkUtils.getNetworkType();

        if (CollectionUtils.isEmpty(urlsMap)) {
            return entity;
        }

        String label;
        switch (networkType) {
            case 4: {
                if (networkQualities != null && networkQualities.containsKey("3G")) {
                    label = networkQualities.get("3G");
                } else {
                    label = "LD";
                }
                break;
            }

            case 6: {
                if (networkQualities != null && networkQualities.containsKey("4G")) {
                    label = networkQualities.get("4G");
                } else {
                    label = "SD";
                }
                break;
            }

            case 5: {
                if (networkQualities != null && networkQualities.containsKey("WIFI")) {
                    label = networkQualities.get("WIFI");
                } else {
                    label = "SD";
                }
                break;
            }

            default: {
                label = "LD";
                break;
            }
        }

        entity = getVideoUri(label, urlsMap);
        if (entity == null) {
            entity = getVideoUri("BACKUP", urlsMap);
        }
        return entity;
    }

    public static VideoUri getVideoUri(String key, HashMap<String, VideoUri> urlsMap) {
        return urlsMap.get(key);
    }

    /**
     * Expects a JSON array of objects with "network" and "quality" fields. An array that fails to
     * parse leaves the map null, a bad element is skipped, and a repeated network key keeps the
     * last quality.
     */
    private static void parseNetworkQualities(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONArray array = null;
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null && array.length() > 0) {
                networkQualities = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object;
                    try {
                        object = array.getJSONObject(i);
                        networkQualities.put(object.optString("network"), object.optString("quality"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static String formatCount(int count) {
        return StringUtils.formatNumber(count);
    }

    public static boolean isCacheSupported() {
        return VideoTypeUtil.isHardwareEncodeEnabled();
    }

    /**
     * Returns "0" when there is no current uid.
     */
    public static String getCurrentUserId() {
        String uid = ServiceRegistry.getUserManager().getUid();
        return TextUtils.isEmpty(uid) ? "0" : uid;
    }

    /**
     * Scans at most 20 entries starting at pos. Example: pos 10 in a list of 25 checks indices 10
     * to 24. At most 4 videos count, and one counts only when enqueue returns true; at most 10
     * picture covers count. Cover images load even when no preloader is available.
     */
    public static void preloadVideos(int pos, List<EntityWrapper> list) {
        if (!OnlineConfig.isPreload()) {
            Log.e(TAG, "!OnlineConfig.isPreload()");
            return;
        }
        PreloadQueue preloader = createPreloader();

        Log.e(TAG, "preloadUGCVideo using " + (preloader == null ? "null" : preloader.getClass().getSimpleName()));

        if (list == null || list.isEmpty()) {
            Log.e(TAG, "list not valid");
            return;
        }

        if (pos < 0 || pos >= list.size()) {
            Log.e(TAG, "pos not valid");
            return;
        }

        int videoPreloadCount = 0;
        int imagePreloadCount = 0;

        for (int i = pos; i < list.size() && i < pos + 20; i++) {
            EntityWrapper entityWrapper = list.get(i);
            if (entityWrapper == null || (entityWrapper.getVideoDetail() == null && entityWrapper.getPictureDetail() == null)) {
                continue;
            }

            if (entityWrapper.getVideoDetail() != null) {
                // do video preload

                if (videoPreloadCount >= 4) continue;

                HashMap<String, VideoUri> ugcInfo = MGMediaInfo.buildPlayUrls(entityWrapper.getEntity());
                VideoUri uri = UgcVideoHelper.selectVideoUri(ugcInfo);
                if (uri != null) {
                    if (preloader != null && preloader.enqueue(uri.getUrl())) {
                        ++videoPreloadCount;
                    }
                }
            } else if (entityWrapper.getPictureDetail() != null) {
                // do image preload

                if (imagePreloadCount >= 10) continue;

                String url = PptImgBinder.getCoverUrl(entityWrapper);
                ImageLoadManager.getInstance().loadUrl(url);
                ++imagePreloadCount;
            }
        }
    }

    /**
     * Takes an inclusive range and needs left ≥ 1 and right < list.size(). Example: left 2 and
     * right 5 collect base ids from those of the 4 entries that have video or picture details, and
     * the preloader then keeps only those ids.
     */
    public static void prefetchIds(int left, int right, List<EntityWrapper> list) {
        if (left <= 0 || right >= list.size()) {
            return;
        }

        List<String> ids = new ArrayList<>();

        for (int i = left; i <= right; i++) {
            EntityWrapper wrapper = list.get(i);
            if (wrapper.getVideoDetail() != null || wrapper.getPictureDetail() != null) {
                ids.add(wrapper.getBaseDetail().id);
            }
        }

        PreloadQueue preloader = createPreloader();
        if (preloader != null) {
            preloader.retainOnly(ids);
        }
    }

    /**
     * Core type 1 uses the Apollo preload manager singleton, 3 uses the VideoLoadManager queue,
     * and any other type yields null, which every caller checks.
     */
    private static PreloadQueue createPreloader() {
        PreloadQueue preloader = null;

        PlayerHost playerHost = ServiceRegistry.getService(PlayerHost.class);
        switch (playerHost.getCoreType()) {
            case 1:
                preloader = ApolloPreloadManager.getInstance();
                break;

            case 3:
                preloader = VideoLoadManager.getInstance().getPreloadQueue();
                break;

            default:
                break;
        }

        return preloader;
    }

    /**
     * Reads time as epoch seconds. Example: a 90000 s gap (25 h) gives the one-day string, 200000
     * s gives 2 days, and 1300000 s gives 2 weeks. A future time gives a negative gap, which reads
     * as just now. A non-numeric value is caught and returns "".
     */
    public static String formatTimeAgo(Context context, String time) {
        String label = "";
        if (TextUtils.isEmpty(time) || "null".equals(time)) {
            return label;
        }

        try {
            long current = System.currentTimeMillis() / 1000;
            long diff = current - Long.valueOf(time);
            if (diff <= 1 * 60L) {
                label = context.getResources().getString(R.string.ugc_time_just_now);
            } else if (diff < 60 * 60L) {
                long mins = diff / 60L;
                label = context.getResources().getString(R.string.ugc_time_mins, String.valueOf(mins));
            } else if (diff < 24 * 60 * 60L) {
                long hours = diff / (60 * 60L);
                label = context.getResources().getString(R.string.ugc_time_hours, String.valueOf(hours));
            } else if (diff < 2 * 24 * 60 * 60L) {
                label = context.getResources().getString(R.string.ugc_time_day, "1");
            } else if (diff < 7 * 24 * 60 * 60L) {
                long days = diff / (24 * 60 * 60L);
                label = context.getResources().getString(R.string.ugc_time_days, String.valueOf(days));
            } else if (diff < 2 * 7 * 24 * 60 * 60L) {
                label = context.getResources().getString(R.string.ugc_time_week, "1");
            } else {
                long weeks = diff / (7 * 24 * 60 * 60L);
                label = context.getResources().getString(R.string.ugc_time_weeks, String.valueOf(weeks));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }

    private static final int[] coverColors = {
            R.color.ugc_default_video_cover_color1,
            R.color.ugc_default_video_cover_color2,
            R.color.ugc_default_video_cover_color3,
            R.color.ugc_default_video_cover_color4,
            R.color.ugc_default_video_cover_color5,
            R.color.ugc_default_video_cover_color6,
            R.color.ugc_default_video_cover_color7,
            R.color.ugc_default_video_cover_color8,
            R.color.ugc_default_video_cover_color9,
            R.color.ugc_default_video_cover_color10,
            R.color.ugc_default_video_cover_color11,
            R.color.ugc_default_video_cover_color12,
    };

    /**
     * Returns a colour resource id, cycling through the 12 entries: position 13 gives index 1, the
     * second colour. A negative position yields a negative index, whose exception is caught and
     * falls back to the first colour.
     */
    public static int getCoverColor(int position) {
        int color = 0;
        try {
            color = coverColors[position % coverColors.length];
        } catch (Exception e) {
            e.printStackTrace();
            color = R.color.ugc_default_video_cover_color1;
        }
        return color;
    }

    /**
     * Defaults to true. Only a VideoDetailActivity whose entity has a user detail compares uid
     * with that uid as a string, and uid must be non-null on that path.
     */
    public static boolean isCurrentUserVideo(Context context, String uid) {
        boolean isCurrent = true;
        if (context instanceof VideoDetailActivity) {
            VideoDetailActivity activity = (VideoDetailActivity) context;
            if (activity.getEntity() != null) {
                UserDetail userDetail = activity.getEntity().userDetail;
                if (userDetail != null) {
                    isCurrent = uid.equals(String.valueOf(userDetail.uid));
                }
            }
        }
        return isCurrent;
    }

    /**
     * A non-empty refer in the media config wins, then card types LIKE_VIDEO and
     * RECOMMEND_USER_FEED are mapped; everything else, including a null mediaInfo, gives
     * "VIDEO_DETAIL".
     */
    public static String getReferSource(MGMediaInfo mediaInfo) {
        if (mediaInfo != null) {
            if (!TextUtils.isEmpty(mediaInfo.getConfig().getRefer())) {
                return mediaInfo.getConfig().getRefer();
            } else {
                String cardType = mediaInfo.getHostCardType();
                if ("LIKE_VIDEO".equals(cardType)) {
                    return "LIKE";
                } else if ("RECOMMEND_USER_FEED".equals(cardType)) {
                    return "MAIN_FOLLOW";
                }
            }
        }

        return "VIDEO_DETAIL";
    }

    /**
     * The tag is keyed by a resource id on the decor view, so getVideoItemData on the same
     * activity reads it back, and returns null if it was never set.
     */
    public static void setVideoItemData(FeedPage data, Activity activity) {
        activity.getWindow().getDecorView().setTag(R.id.video_adapter_item_data_key, data);
    }

    public static FeedPage getVideoItemData(Activity activity) {
        return (FeedPage) activity.getWindow().getDecorView().getTag(R.id.video_adapter_item_data_key);
    }

    public static boolean isVideoCardType(String cardType) {
        boolean isIn = false;
        for (String type : videoCardTypes) {
            if (type.equals(cardType)) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }
}
