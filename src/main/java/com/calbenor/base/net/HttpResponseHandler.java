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

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.e;
import okhttp3.f;

class HttpResponseHandler<T> implements f {

    private ResponseCallback<T> callback;

    HttpResponseHandler(ResponseCallback<T> responseCallback) {
        callback = responseCallback;
    }

    @Override
    public void a(e call, IOException e) {
        reportFailure(e.getMessage() + "", 3, -1);
    }

    @Override
    public void a(e call, aa response) {
        handleResponse(call, response);
    }

    private void handleResponse(e call, aa response) {
        if (!response.d()) {
            reportFailure("HTTP Error Code: " + response.c(), 1, response.c());
            return;
        }

        ab body = response.h();
        if (body == null) {
            reportFailure("response body is null:" + response.toString(), 2, response.c());
            return;
        }

        if (callback == null) {
            return;
        }

        try {
            ParameterizedType pType = (ParameterizedType) callback.getClass().getGenericSuperclass();
            Type dataType = pType.getActualTypeArguments()[0];

            T data = com.alibaba.fastjson.a_2.a(body.g(), dataType, new Feature[0]);
            if (data == null) {
                reportFailure("json parse to null:" + response.toString(), 2, response.c());
            } else {
                deliverParsedResponse(call, data, response);
            }
        } catch (Exception e) {
            String msg = e.getMessage() + "\nresp message:" + response.e();
            reportFailure(msg, 2, response.c());
        }
    }

    private void deliverSuccess(final T response, final aa rawResponse) {
        if (callback != null) {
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

    private void deliverParsedResponse(e call, T response, aa rawResponse) {
        DeviceIdManager.verifyResponseId(call.a(), rawResponse);
        // 弹出HTTP 标志
        showDevModeFlagToast(call, rawResponse);

        if (response instanceof BaseApiModel) {
            BaseApiModel api = (BaseApiModel) response;
            if (api.getStatus() == 0) {
                this.deliverSuccess(response, rawResponse);
            } else {
                reportFailure(api.getMessage() + "", 2, api.getStatus());
            }
        } else {
            this.deliverSuccess(response, rawResponse);
        }
    }

    private void showDevModeFlagToast(e call, aa rawResponse) {
        boolean toast = DebugSettings.isToastHttpResponse();
        if (toast && call != null && rawResponse != null) {
            String flag = rawResponse.a("flag");
            if (!CollectionUtils.isEmpty(flag)) {
                String url = call.a().a().a().toString();
                ToastUtils.showToast("Dev Mode toast:\nflag=" + flag + ",\nurl=" + url);
            }
        }
    }

}
