/*
 * Adapts an OkHttp Callback to a ResponseCallback. It checks the HTTP status, parses the body with
 * fastjson into the callback's declared type, and treats a BaseApiModel with a non-zero status as
 * an API error. Every outcome ends in either deliverSuccess or reportFailure. Both post to the
 * main thread, and reportFailure wraps the problem in an MGHttpException whose errorType records
 * the stage that failed.
 */
package com.calbenor.base.net;

import com.alibaba.fastjson.parser.Feature;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.app.DeviceIdManager;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class HttpResponseHandler<T> implements Callback {

    private ResponseCallback<T> callback;

    HttpResponseHandler(ResponseCallback<T> responseCallback) {
        callback = responseCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures are type 3 with code -1. The empty-string concatenation turns a null
        // message into the text "null" instead of passing null on.
        reportFailure(e.getMessage() + "", 3, -1);
    }

    @Override
    public void onResponse(Call call, Response response) {
        handleResponse(call, response);
    }

    private void handleResponse(Call call, Response response) {
        // Non-2xx responses become type 1 carrying the HTTP code, and the response is closed here
        // because its body is never read.
        if (!response.isSuccessful()) {
            reportFailure("HTTP Error Code: " + response.code(), 1, response.code());
            response.close();
            return;
        }

        ResponseBody body = response.body();
        if (body == null) {
            reportFailure("response body is null:" + response.toString(), 2, response.code());
            return;
        }

        // With no callback there is no target type to parse into, so the response is dropped
        // without delivering anything.
        if (callback == null) {
            return;
        }

        try {
            // The type argument is read from the callback's generic superclass. A plain new
            // ResponseCallback<Foo>() has Object as its superclass, so this cast throws, and the
            // catch below reports the request as type 2.
            ParameterizedType pType = (ParameterizedType) callback.getClass().getGenericSuperclass();
            Type dataType = pType.getActualTypeArguments()[0];

            // body.string() reads the whole body into memory and closes it.
            T data = com.alibaba.fastjson.JSON.parseObject(body.string(), dataType, new Feature[0]);
            if (data == null) {
                reportFailure("json parse to null:" + response.toString(), 2, response.code());
            } else {
                deliverParsedResponse(call, data, response);
            }
        } catch (Exception e) {
            String msg = e.getMessage() + "\nresp message:" + response.message();
            reportFailure(msg, 2, response.code());
        }
    }

    private void deliverSuccess(final T response, final Response rawResponse) {
        if (callback != null) {
            // interceptResponse runs on the main thread before onSuccess; when it returns true,
            // onSuccess is skipped.
            AppContext.postToMain(() -> {
                if (!callback.interceptResponse(response, rawResponse)) {
                    callback.onSuccess(response);
                }
            });
        }
    }

    private void deliverError(final Throwable e) {
        if (callback != null) {
            AppContext.postToMain(() -> callback.onError(e));
        }
    }

    // type: 1 HTTP错误, 2 数据/接口错误, 3 网络错误
    private void reportFailure(String msg, int type, int errorCode) {
        MGHttpException realException = new MGHttpException(msg);
        realException.setErrorType(type);
        switch (type) {
            case 1:
                realException.setHttpErrorCode(errorCode);
                break;
            case 2:
                realException.setApiErrorCode(errorCode);
                break;
            case 3:
                realException.setNetErrorCode(errorCode);
                break;
            default:
                break;
        }
        deliverError(realException);
    }

    private void deliverParsedResponse(Call call, T response, Response rawResponse) {
        // Runs the DeviceIdManager check and the debug toast before the success or error decision,
        // so both see every parsed response, including API errors.
        DeviceIdManager.verifyResponseId(call.request(), rawResponse);
        // 弹出HTTP 标志
        showDevModeFlagToast(call, rawResponse);

        if (response instanceof BaseApiModel) {
            BaseApiModel api = (BaseApiModel) response;
            // Status 0 is the only success value. Any other status is reported as type 2 with that
            // status as the API error code and the server message as the text.
            if (api.getStatus() == 0) {
                this.deliverSuccess(response, rawResponse);
            } else {
                reportFailure(api.getMessage() + "", 2, api.getStatus());
            }
        } else {
            this.deliverSuccess(response, rawResponse);
        }
    }

    private void showDevModeFlagToast(Call call, Response rawResponse) {
        // Shows the toast only when the debug switch is on and the response carries a non-empty
        // "flag" header.
        boolean toast = DebugSettings.isToastHttpResponse();
        if (toast && call != null && rawResponse != null) {
            String flag = rawResponse.header("flag");
            if (!CollectionUtils.isEmpty(flag)) {
                String url = call.request().url().url().toString();
                ToastUtils.showToast("Dev Mode toast:\nflag=" + flag + ",\nurl=" + url);
            }
        }
    }

}
