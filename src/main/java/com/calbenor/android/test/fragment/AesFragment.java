/*
 * Test screen with two buttons that exercise the network layer and the AES interceptor. One button
 * chains red-dot gateway requests one after another: each completion, success or error, increments
 * requestCount and starts the next, until the count reaches 10000. The other runs decodeData on a
 * worker thread. decodeData asks the popular-feed endpoint for a response, and the success
 * callback encrypts that response into encryptedData. A later run decrypts that stored buffer and
 * logs the decryption time and plain text. encryptedData is the state shared between the fetch
 * callback and decodeData.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.redpoint.RedPointResponse;
import com.calbenor.base.app.MGException;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.interceptor.AesInterceptor;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.nio.charset.Charset;

public class AesFragment extends Fragment {

    protected View rootView;
    /**
     * Never reset, so once it reaches 10000, further presses of the second button send nothing.
     */
    private int requestCount = 0;
    /**
     * One instance does both the encrypt in the fetch callback and the decrypt in decodeData, so
     * the stored buffer is decrypted by the same object that produced it.
     */
    private AesInterceptor interceptor = new AesInterceptor();
    /**
     * Null until a popular-feed response has been encrypted, and set back to null when that
     * request fails, so the next decodeData call fetches again.
     */
    private byte[] encryptedData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so the buttons are wired only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_aes, container, false);
            initButtons();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initButtons() {
        // Without an attached activity, the buttons stay unwired.
        if (getActivity() == null) {
            return;
        }
        Button runOnce = rootView.findViewById(R.id.runOnce);
        Button runTenThou = rootView.findViewById(R.id.runTenThou);

        // Decoding runs on the worker pool, off the main thread, because it may start a request
        // and does the decryption work.
        runOnce.setOnClickListener(v
                -> WorkThreadPool.execute(this::decodeData));
        runTenThou.setOnClickListener(v
                -> sendRedPointRequests());
    }

    // fires the next request from each callback until 10000 have completed
    private void sendRedPointRequests() {
        if (requestCount < 10000) {
            Logger.debug("MGHttpLog", "current - " + requestCount);
            HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/redDot/api/v2/redDotInfo"),
                    null,
                    new ResponseCallback<RedPointResponse>() {
                        @Override
                        public void onSuccess(RedPointResponse response) {
                            // Counting in both callbacks means a failed request still advances the
                            // chain, so it ends after 10000 attempts rather than 10000 successes.
                            requestCount++;
                            sendRedPointRequests();
                        }

                        @Override
                        public void onError(Throwable e) {
                            requestCount++;
                            sendRedPointRequests();
                        }
                    });
        }
    }

    // the first call only starts fetching the data to encrypt
    private void decodeData() {
        if (encryptedData == null) {
            fetchPopularData();
        }

        // This check passes only once the fetch callback has stored a non-empty result.
        if (!CollectionUtils.isEmpty(encryptedData)) {
            try {
                long before = TimeUtils.elapsedRealtime();
                byte[] data = interceptor.decrypt(encryptedData);
                // Times only the decrypt call, using TimeUtils.elapsedRealtime before and after
                // it.
                Logger.debug("AESTEST", "decode:" + (TimeUtils.elapsedRealtime() - before));
                Logger.debug("AESDUMP", "data is:" + new String(data, Charset.forName("UTF-8")));
            } catch (MGException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchPopularData() {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("isNewUser", "true");
        requestParams.putParam("clickedList", "");
        requestParams.putParam("showedList", "");
        requestParams.putInt("pageSize", 10);
        requestParams.putParam("recDebug", "true");
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/homepage/v2/popular"), requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Empty responses are not encrypted, which leaves any earlier encryptedData in
                // place.
                if(!CollectionUtils.isEmpty(data)){
                    try {
                        long before = TimeUtils.elapsedRealtime();
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // matching the UTF-8 decode in decodeData.
                        encryptedData = interceptor.encrypt(data.getBytes());
                        Logger.debug("AESTEST", "encode:" + (TimeUtils.elapsedRealtime() - before));
                    } catch (MGException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing on failure makes the next decodeData start a fresh fetch.
                encryptedData = null;
            }
        });
    }
}
