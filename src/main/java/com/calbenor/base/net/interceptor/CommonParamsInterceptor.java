package com.calbenor.base.net.interceptor;

import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.CommonParams;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.aa;
import okhttp3.q;
import okhttp3.t;
import okhttp3.v;
import okhttp3.y;

/**
 * Class CommonParamsInterceptor
 * 请求前添加公参
 */
public class CommonParamsInterceptor implements t {
    private static List<String> locationUrls = Arrays.asList("http://location.example/api/v1/location");

    @Override
    public aa a(t.a chain) throws IOException {

        y originalRequest = chain.a();

        /** ip位置发布,去掉一些不需要的 common header */
        for (String locationUrl : locationUrls) {
            if (locationUrl.contains(originalRequest.a().g()))
                return chain.a(originalRequest);
        }

        HttpUrl.Builder urlBuilder = originalRequest.a().q()
                .a(originalRequest.a().c())
                .d(originalRequest.a().g());

        Map<String, String> commonParams = CommonParams.getCommonParams().getParams();
        Iterator<String> keys = commonParams.keySet().iterator();
        if (!originalRequest.b().equals("POST") ) {
            while (keys.hasNext()) {
                String key = keys.next();
                urlBuilder.a(key, commonParams.get(key));
            }
        }

        y newRequest = originalRequest.f()
                .a(originalRequest.b(), originalRequest.d())
                .a(urlBuilder.c())
                .a();

        if (originalRequest.b().equals("POST") ) {
            if (originalRequest.d() instanceof q) {
                q.a formBodyBuilder = new q.a(Charset.forName("UTF-8"));
                //旧的request的参数不丢，
                q oldForm = (q)originalRequest.d();
                int size = oldForm.c();
                for(int i = 0; i < size; i++) {
                    String oldKey = oldForm.a(i);
                    String oldValue = oldForm.b(i);
                    formBodyBuilder.b(oldKey,oldValue);
                }

                //加上common的参数
                while (keys.hasNext()) {
                    String key = keys.next();
                    if(commonParams.get(key)!=null) {
                        formBodyBuilder.a(key, commonParams.get(key));
                    }
                }

                q formBody = formBodyBuilder.a();
                newRequest = originalRequest.f()
                        .a(formBody)
                        .a();
            } else if (originalRequest.d() instanceof v) {
                List<v.b> parts = ((v)originalRequest.d()).c();

                v.a multipartBuilder = new v.a();
                multipartBuilder.a(v.e);
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (commonParams.get(key) != null) {
                        multipartBuilder.a(v.b.a(key, commonParams.get(key)));
                    }
                }
                for(v.b subNode:parts) {
                    multipartBuilder.a(subNode);
                }

                v formBody = multipartBuilder.a();
                newRequest = originalRequest.f()
                        .a(formBody)
                        .a();
            }
            else if (originalRequest.d().b() == 0) {
                q.a formBodyBuilder = new q.a(Charset.forName("UTF-8"));
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (commonParams.get(key) != null) {
                        formBodyBuilder.a(key, commonParams.get(key));
                    }
                }
                q formBody = formBodyBuilder.a();
                newRequest = originalRequest.f()
                        .a(formBody)
                        .a();
            }
        }
        /** add cookie */
        User user = AccountManager2.getUserManager().getUser();
        String cookie = null;

        if (user != null) {
            cookie = user.getCookie();
        }

        y realRequest = newRequest.f().b("Cookie", cookie == null ? "" : cookie).a();

        return chain.a(realRequest);
    }
}
