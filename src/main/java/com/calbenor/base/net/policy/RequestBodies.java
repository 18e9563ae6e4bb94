package com.calbenor.base.net.policy;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Request;

public class RequestBodies {
    public static String readBody(Request request) {
        // Returns "" when there is no body, the body is not a FormBody, or the path is the
        // log-add endpoint.
        if (request.body() == null || !(request.body() instanceof FormBody) || request.url().url().getPath().equals("/gateway/log/v1/add")) {
            return "";
        }
        okio.Buffer data = new okio.Buffer();

        String result;
        try {
            request.body().writeTo(data);
            // Decodes the buffered body as UTF-8. An IOException yields "".
            result = data.readString(Charset.forName("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

}
