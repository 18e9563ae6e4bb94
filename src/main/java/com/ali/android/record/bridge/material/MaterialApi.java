/*
 * Builds request parameters for the material, topic, video and location endpoints and sends each
 * one asynchronously, handing the parsed response to the given ResponseCallback. Music and
 * magic-tab requests go to the tabAndMaterial endpoint, and tab-specific or single-kind lists go
 * to the URL from materialListUrl. Every materialType code used by a list fetch is fixed inside
 * that method, and the MakeupRepository caches depend on these codes staying matched to the
 * response classes.
 */
package com.ali.android.record.bridge.material;

import com.ali.android.record.bean.FilterResponse;
import com.ali.android.record.bean.MagicResponse;
import com.ali.android.record.bean.MagicTabResponse;
import com.ali.android.record.bean.MakeupResponse;
import com.ali.android.record.bean.MaterialDetailResponse;
import com.ali.android.record.bean.MusicResponse;
import com.ali.android.record.bean.PasterResponse;
import com.ali.android.record.bean.VideoSceneResponse;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ServerSettings;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.model.LocationResponse;
import com.calbenor.base.net.policy.MGHttpType;

/**
 * Package-private list fetches serve MakeupRepository, and the public lookups serve other callers;
 * materialType selects which kind of list the server returns.
 */
public class MaterialApi {

    /**
     * Sends no tabId, so the server picks the tab set; the page size goes under the key "pgSize".
     */
    static void fetchMusicList(int page, int pageSize, ResponseCallback<MusicResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 0);
        requestParams.putInt("page", page);
        requestParams.putInt("pgSize", pageSize);
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/material/v2/tabAndMaterial"), requestParams, callback);

    }

    /**
     * Same parameters as fetchMusicList plus tabId, but aimed at the material list endpoint rather
     * than tabAndMaterial.
     */
    static void fetchMusicByTab(int tabId, int page, int pageSize, ResponseCallback<MusicResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 0);
        requestParams.putInt("page", page);
        requestParams.putInt("pgSize", pageSize);
        requestParams.putInt("tabId", tabId);
        HttpClient.requestCommonAsync(materialListUrl(), requestParams, callback);

    }

    static void fetchPasters(ResponseCallback<PasterResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 2);
        HttpClient.requestCommonAsync(materialListUrl(), requestParams, callback);

    }

    /**
     * Uses materialType 1, the same code as fetchMagicList, but on tabAndMaterial, which
     * MakeupRepository reads as the tab list.
     */
    static void fetchMagicTabs(ResponseCallback<MagicTabResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 1);
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/material/v2/tabAndMaterial"), requestParams, callback);
    }

    static void fetchMagicList(String tabId, ResponseCallback<MagicResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 1);
        // The tab id is sent as the string the caller gave, with no numeric conversion.
        requestParams.putParam("tabId", tabId);
        HttpClient.requestCommonAsync(materialListUrl(), requestParams, callback);
    }

    static void fetchFeed(ResponseCallback<FeedResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 3);
        // The page size here is fixed at 10 and sent as a string, unlike the int pgSize used for
        // music.
        requestParams.putParam("pgSize", "10");
        // A fresh request id is built from the current time on every call.
        requestParams.putParam("request_id", UtdidHelper.buildRequestId(System.currentTimeMillis()));
        HttpClient.requestCommonAsync(materialListUrl(), requestParams, callback);

    }

    static void fetchFilters(ResponseCallback<FilterResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 4);
        HttpClient.requestCommonAsync(materialListUrl(), requestParams, callback);
    }

    //4：滤镜
    //2：贴纸
    //1：魔法
    public static void fetchMaterialDetail(String materialId, int materialType, ResponseCallback<MaterialDetailResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("materialId", materialId);
        // The type code is supplied by the caller, so it must match one of the codes the list
        // fetches use for the same material.
        requestParams.putInt("materialType", materialType);
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/material/v2/getById"), requestParams, callback);
    }

    static void fetchMakeup(ResponseCallback<MakeupResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("materialType", 5);
        HttpClient.requestCommonAsync(materialListUrl(), requestParams, callback);

    }

    /**
     * Shared by every list fetch except the music list without tab and the magic tab list.
     */
    public static String materialListUrl() {
        return UrlConfig.buildUrl("/gateway/material/v2/materialList");
    }

    public static void fetchTopicDetail(String topicId,
                                        int topicType,
                                        ResponseCallback<VideoSceneResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("topicId", topicId);
        requestParams.putInt("topicType", topicType);
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/topic/v1/detail"), requestParams, callback);

    }

    public static void fetchVideoDetail(String videoId, ResponseCallback<FeedResponse> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("videoId", videoId);
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/play/v1/detail"), requestParams, callback);
    }

    public static void fetchLocation(String ds, String gi, int queryType, ResponseCallback<LocationResponse> callback) {
        // Takes the URL through requestUrl with COMMON type instead of RequestParams; ds, gi and
        // queryType are joined into the query string exactly as given.
        HttpClient.requestUrl(ServerSettings.url("http://lbs.location.example/api/v1/location?ds="+ds+"&gi="+gi+"&queryType="+queryType), callback, MGHttpType.COMMON);
    }

}
