/*
 * Wraps the mission endpoints as static calls. Each builds a gateway URL with UrlConfig.buildUrl,
 * sends it through HttpClient.requestCommonAsync and hands the parsed result to the caller's
 * callback. The list, config and bonus requests carry no parameters, prepare and submit share
 * taskParams, and openBonus sends the chest id.
 */
package com.calbenor.android.wallet.mission.api;

import com.calbenor.android.wallet.mission.bean.BonusResponse;
import com.calbenor.android.wallet.mission.bean.MissionConfigResponse;
import com.calbenor.android.wallet.mission.bean.MissionResponse;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.model.BaseApiModel;

/**
 * Mission center requests: the settings, the task list with its progress (prepare counts one step
 * of a task, submit claims its coins) and the chests (bonus).
 */
public class MissionApi {

    public static void fetchConfig(ResponseCallback<MissionConfigResponse> callback) {
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/mission/v1/config"), null, callback);
    }

    public static void fetchMissions(ResponseCallback<MissionResponse> callback) {
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/mission/v1/list"), null, callback);
    }

    public static void prepare(int taskId, int dateScope, ResponseCallback<BaseApiModel> callback) {
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/mission/v1/prepare"), taskParams(taskId, dateScope), callback);
    }

    public static void submit(int taskId, int dateScope, ResponseCallback<BaseApiModel> callback) {
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/mission/v1/submit"), taskParams(taskId, dateScope), callback);
    }

    /**
     * Chests and activeness come back together in one BonusResponse, so one request refreshes
     * both.
     */
    public static void fetchBonus(ResponseCallback<BonusResponse> callback) {
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/mission/v1/bonus"), null, callback);
    }

    public static void openBonus(long id, ResponseCallback<BaseApiModel> callback) {
        RequestParams params = new RequestParams();
        // The long id is sent as a string through putParam, while the task fields go in as ints
        // through putInt.
        params.putParam("id", String.valueOf(id));
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/mission/v1/bonus/open"), params, callback);
    }

    /**
     * Both keys are always sent, so a zero taskId or dateScope still reaches the server as 0.
     */
    private static RequestParams taskParams(int taskId, int dateScope) {
        RequestParams params = new RequestParams();
        params.putInt("taskId", taskId);
        params.putInt("dateScope", dateScope);
        return params;
    }
}
