/*
 * OkHttp interceptor that adds the shared parameters from CommonParams to requests and sets a
 * Cookie header from the current user. Requests to hosts listed in locationUrls pass through
 * unchanged. For non-POST requests the parameters go into the query string. For POST requests they
 * are appended to form bodies, placed before the parts of multipart bodies, or used to build a new
 * form body when the existing body is empty; other POST bodies are sent as they are. The single
 * keys iterator is consumed by at most one of these branches per request.
 */
package com.calbenor.base.net.interceptor;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.CommonParams;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class CommonParamsInterceptor
 * 请求前添加公参
 */
public class CommonParamsInterceptor implements Interceptor {
    /**
     * A request whose host appears anywhere inside one of these strings skips the common
     * parameters and the cookie.
     */
    private static List<String> locationUrls = Arrays.asList("http://location.example/api/v1/location");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request originalRequest = chain.request();

        /** ip位置发布,去掉一些不需要的 common header */
        for (String locationUrl : locationUrls) {
            if (locationUrl.contains(originalRequest.url().host()))
                return chain.proceed(originalRequest);
        }

        // Rebuilding from the original URL keeps its existing query parameters. New ones are
        // appended, so a key already in the URL appears twice.
        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder()
                .scheme(originalRequest.url().scheme())
                .host(originalRequest.url().host());

        Map<String, String> commonParams = CommonParams.getCommonParams().getParams();
        Iterator<String> keys = commonParams.keySet().iterator();
        if (!originalRequest.method().equals("POST") ) {
            while (keys.hasNext()) {
                String key = keys.next();
                urlBuilder.addQueryParameter(key, commonParams.get(key));
            }
        }

        // For non-POST requests this is the final request apart from the cookie; the POST branches
        // below replace it.
        Request newRequest = originalRequest.newBuilder()
                .method(originalRequest.method(), originalRequest.body())
                .url(urlBuilder.build())
                .build();

        if (originalRequest.method().equals("POST") ) {
            if (originalRequest.body() instanceof FormBody) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder(Charset.forName("UTF-8"));
                //旧的request的参数不丢，
                FormBody oldForm = (FormBody)originalRequest.body();
                int size = oldForm.size();
                for(int i = 0; i < size; i++) {
                    // encodedName, encodedValue and addEncoded copy existing fields without
                    // decoding and re-encoding them, so their original escaping is kept.
                    String oldKey = oldForm.encodedName(i);
                    String oldValue = oldForm.encodedValue(i);
                    formBodyBuilder.addEncoded(oldKey,oldValue);
                }

                //加上common的参数
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Common parameters with null values are left out.
                    if(commonParams.get(key)!=null) {
                        formBodyBuilder.add(key, commonParams.get(key));
                    }
                }

                FormBody formBody = formBodyBuilder.build();
                newRequest = originalRequest.newBuilder()
                        .post(formBody)
                        .build();
            } else if (originalRequest.body() instanceof MultipartBody) {
                // The rebuilt body always has the FORM type and a new boundary, and the common
                // parameters come before the original parts.
                List<MultipartBody.Part> parts = ((MultipartBody)originalRequest.body()).parts();

                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (commonParams.get(key) != null) {
                        multipartBuilder.addPart(MultipartBody.Part.createFormData(key, commonParams.get(key)));
                    }
                }
                for(MultipartBody.Part subNode:parts) {
                    multipartBuilder.addPart(subNode);
                }

                MultipartBody formBody = multipartBuilder.build();
                newRequest = originalRequest.newBuilder()
                        .post(formBody)
                        .build();
            }
            else if (originalRequest.body().contentLength() == 0) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder(Charset.forName("UTF-8"));
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (commonParams.get(key) != null) {
                        formBodyBuilder.add(key, commonParams.get(key));
                    }
                }
                FormBody formBody = formBodyBuilder.build();
                newRequest = originalRequest.newBuilder()
                        .post(formBody)
                        .build();
            }
        }
        /** add cookie */
        User user = ServiceRegistry.getUserManager().getUser();
        String cookie = null;

        if (user != null) {
            cookie = user.getCookie();
        }

        // The Cookie header is always set and replaces any existing one; it is an empty string
        // when there is no user or no cookie.
        Request realRequest = newRequest.newBuilder().header("Cookie", cookie == null ? "" : cookie).build();

        return chain.proceed(realRequest);
    }
}
