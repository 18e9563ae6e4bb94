/*
 * Entry point for HTTP calls over OkHttp. It covers asynchronous form posts, parameterless
 * requests, blocking posts parsed by fastjson, image streams and multipart uploads. Each call
 * factory comes from HttpPolicyFactory keyed by MGHttpType, so the chosen type decides which
 * client settings apply. Form requests go through buildRequest, which adds a request_id and a
 * high-priority RequestTag for COMMON calls. Asynchronous replies are decoded by
 * HttpResponseHandler and delivered on the main thread. Blocking calls either return a value or
 * throw MGException.
 */
package com.calbenor.base.net;

import com.calbenor.base.app.DeviceIdManager;
import com.calbenor.base.app.MGException;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.net.policy.HttpPolicyFactory;
import com.calbenor.base.net.policy.MGHttpPriority;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.net.policy.RequestTag;
import com.calbenor.base.util.CollectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    public interface ProgressListener {
        void onProgress(long totalBytes, long byteCount);
    }

    public static Call requestStream(String url, ResponseCallback<InputStream> responseHandler) {
        // Delegates to ImageRequest, which may rewrite the host to a resolved IP. The callback
        // runs on OkHttp's thread, not the main thread.
        return ImageRequest.requestImage(url, responseHandler);
    }

    /**
     * @param url 接口地址
     * @param params 接口参数
     * @param responseHandler 回调
     * @param <T> 服务器返回数据解析后的类型
     */
    public static <T> void requestCommonAsync(String url, RequestParams params, ResponseCallback<T> responseHandler) {
        HttpClient.enqueue(url, params, responseHandler, MGHttpType.COMMON);
        // The request is already queued when NetworkDetector.runChecks() runs on the calling
        // thread.
        NetworkDetector.runChecks();
    }

    /**
     * 底层调用
     *
     * @param url url
     * @param params 参数
     * @param responseHandler 回调
     * @param type 底层策略{@link MGHttpType}
     * @param <T> T
     */
    public static <T> void enqueue(String url, RequestParams params, ResponseCallback<T> responseHandler, MGHttpType type) {
        Request request = buildRequest(url, params, type);
        Call call = HttpPolicyFactory.getCallFactory(type).newCall(request);
        // HttpResponseHandler picks the parse type from the callback's declared generic
        // superclass, so responseHandler must be a subclass with a concrete type argument.
        call.enqueue(new HttpResponseHandler<>(responseHandler));
    }

    /**
     * 同步请求，请不要在主线程调用
     *
     * @param url api地址
     * @param params 接口参数
     * @param clazz 服务端返回对应的model类
     * @return 解析后的model
     * @throws MGException 请求或解析失败
     */
    public static <T> T requestObject(String url, RequestParams params, Class<T> clazz) throws MGException {
        try {
            // Uses the UPLOAD call factory. buildRequest adds request_id and a tag only for
            // COMMON, so these posts carry neither.
            String json = executeSync(url, params, MGHttpType.UPLOAD);
            T response = com.alibaba.fastjson.JSON.parseObject(json, clazz);
            if (response == null) {
                throw new MGException("json parse to null:" + json);
            }
            return response;
        } catch (Exception e) {
            // Every failure, including the null-parse MGException thrown above, is rewrapped here
            // into a new MGException.
            throw new MGException(e);
        }
    }

    /**
     * 阻塞调用，请放入子线程
     *
     * @param url formUrl
     * @param params form内容
     * @param listener 进度监听
     * @return 服务端返回内容
     * @throws MGException 请求失败
     */
    public static String uploadFile(String url, RequestParams params, final ProgressListener listener) throws MGException {
        return MultipartUploader.upload(url, params, listener);
    }

    /**
     * 不带参数的请求
     * @param url 接口地址
     * @param responseHandler 回调
     * @param type HttpType
     * @param <T> T
     */
    public static <T> void requestUrl(String url, ResponseCallback<T> responseHandler, MGHttpType type) {
        // The builder defaults to GET. No form body, tag or DeviceIdManager step is applied here,
        // unlike in buildRequest.
        Request request = new Request.Builder().url(url).build();
        Call call = HttpPolicyFactory.getCallFactory(type).newCall(request);
        call.enqueue(new HttpResponseHandler<T>(responseHandler));
    }

    private static String executeSync(String url, RequestParams params, MGHttpType type) throws MGException {
        Request request = buildRequest(url, params, type);
        try {
            Response response = HttpPolicyFactory.getCallFactory(type).newCall(request).execute();
            // The body is returned only for a 2xx response that has a body. A 2xx without a body
            // falls through to the same MGException as an error status.
            if (response.isSuccessful()) {
                ResponseBody respBody = response.body();
                if (respBody != null) {
                    return respBody.string();
                }
            }

            // Closing the unread body releases the connection before the exception is thrown.
            ResponseBody errBody = response.body();
            if (errBody != null) {
                errBody.close();
            }
            throw new MGException(response.code(), response.message());
        } catch (IOException e) {
            throw new MGException(e);
        }
    }

    /**
     * The caller's params object is modified, because request_id is written into it. Reusing the
     * same RequestParams therefore reuses the first generated id, since an existing non-empty
     * request_id is kept.
     */
    private static Request buildRequest(String url, RequestParams params, MGHttpType type) {
        RequestTag tag = null;
        if (type == MGHttpType.COMMON) {
            if (params == null) {
                // For COMMON requests, a null params becomes an empty set so that request_id can
                // still be added. For other types, null params produce an empty form body.
                params = new RequestParams();
            }
            String requestId = params.getParams().get("request_id");
            if (CollectionUtils.isEmpty(requestId)) {
                requestId = UtdidHelper.buildRequestId(System.currentTimeMillis());
                params.putParam("request_id", requestId);
            }
            tag = new RequestTag(MGHttpPriority.HIGH, false, requestId);
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // Every request built here is a POST with a url-encoded form body, even when that body is
        // empty.
        Request.Builder builder = new Request.Builder().url(url).post(formBuilder.build());

        if (tag != null) {
            builder.tag(tag);
        }
        DeviceIdManager.attachRequestId(builder);
        return builder.build();
    }
}
