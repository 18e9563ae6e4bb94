package com.calbenor.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.net.model.FavApiResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseHandlerTest {
    private final Request request = new Request.Builder().url("http://api.service.example/gateway/fav").build();
    private final Call call = new OkHttpClient().newCall(request);
    private FavApiResponse success;
    private Throwable error;

    private final ResponseCallback<FavApiResponse> callback = new ResponseCallback<FavApiResponse>() {
        @Override
        public void onSuccess(FavApiResponse response) {
            success = response;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }
    };

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private void answer(int code, String json) {
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
        new HttpResponseHandler<>(callback).onResponse(call, response);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusZeroIsParsedIntoTheCallbackType() {
        answer(200, "{\"status\":0,\"msg\":\"ok\",\"isFavorite\":1}");

        assertEquals(1, success.getIsFavorite());
        assertNull(error);
    }

    @Test
    public void nonZeroStatusIsAnApiError() {
        answer(200, "{\"status\":3,\"msg\":\"no such video\"}");

        assertNull(success);
        assertEquals(2, ((MGHttpException) error).getErrorType());
        assertEquals(3, ((MGHttpException) error).getApiErrorCode());
    }

    @Test
    public void httpFailureCodeIsAnHttpError() {
        answer(503, "");

        assertEquals(1, ((MGHttpException) error).getErrorType());
        assertEquals(503, ((MGHttpException) error).getHttpErrorCode());
    }
}
