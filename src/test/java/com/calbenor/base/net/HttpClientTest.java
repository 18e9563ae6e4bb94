/*
 * Exercises HttpClient and the network probe against a local Backend started fresh for each test.
 * call sends an entityId to a favourite endpoint and blocks until the callback fills answer or
 * error, which the assertions then read. The tests cover a parsed success in a signed-in session,
 * an API error, an HTTP error, and a raw request that carries a body.
 */
package com.calbenor.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.net.detect.HttpNetwork;
import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.net.model.FavApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private Backend backend;
    private FavApiResponse answer;
    private MGHttpException error;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    private void call(String path) throws InterruptedException {
        // Cleared before each call so a result from an earlier call cannot end the wait early.
        answer = null;
        error = null;
        RequestParams params = new RequestParams();
        params.putParam("entityId", "v00000001");
        HttpClient.requestCommonAsync(UrlConfig.buildUrl(path), params, new ResponseCallback<FavApiResponse>() {
            @Override
            public void onSuccess(FavApiResponse response) {
                answer = response;
            }

            @Override
            public void onError(Throwable e) {
                // The cast assumes every error given to this callback is an MGHttpException.
                error = (MGHttpException) e;
            }
        });
        Backend.waitFor(() -> answer != null || error != null);
    }

    @Test
    public void answerIsParsedIntoTheCallbackTypeInTheUsersSession() throws Exception {
        backend.signInAsGuest();
        call("/gateway/favorite/v1/add");
        // The guest session lets add succeed, and status then reads back the favourite that add
        // made, so isFavorite is 1.
        call("/gateway/favorite/v1/status");

        assertEquals(1, answer.getIsFavorite());
    }

    @Test
    public void nonZeroStatusIsAnApiError() throws Exception {
        call("/gateway/favorite/v1/add");

        // Without a sign-in the API answers with code 401, which is reported as error type 2
        // rather than as an HTTP failure.
        assertEquals(2, error.getErrorType());
        assertEquals(401, error.getApiErrorCode());
    }

    @Test
    public void httpFailureCodeIsAnHttpError() throws Exception {
        call("/gateway/favorite/v1/none");

        // An unknown path fails at the HTTP level: error type 1, with 404 kept as the HTTP code.
        assertEquals(1, error.getErrorType());
        assertEquals(404, error.getHttpErrorCode());
    }

    @Test
    public void apiProbeFindsTheServerReachable() {
        assertTrue(NetworkDetector.checkApiReachable());
    }

    @Test
    public void requestWithABodyIsPostedAndAnswered() throws Exception {
        HttpNetwork.RequestOptions options = new HttpNetwork.RequestOptions();
        options.body = "probe=1";

        // Though GET is passed, the body in the options is expected to go out as a post, and the
        // detect endpoint answers 204.
        assertEquals(204, new HttpNetwork().openWithOptions(backend.url("/gateway/detect"), "GET", options,
                new HttpNetwork.RangeSpec()).getResponseCode());
    }
}
