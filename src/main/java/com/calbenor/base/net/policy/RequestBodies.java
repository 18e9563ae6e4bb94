package com.calbenor.base.net.policy;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.y;

public class RequestBodies {
    public static String readBody(y request) {
        // Returns "" when there is no body, the body is not an okhttp3.q, or the path is the
        // log-add endpoint.
        if (request.d() == null || !(request.d() instanceof okhttp3.q) || request.a().a().getPath().equals("/gateway/log/v1/add")) {
            return "";
        }
        okio.c data = new okio.c();

        String result;
        try {
            request.d().a(data);
            // Decodes the buffered body as UTF-8. An IOException yields "".
            result = data.a(Charset.forName("UTF-8"));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            result = "";
        }

        return result;
    }

}
