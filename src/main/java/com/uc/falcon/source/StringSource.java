/*
 * Produces text for an Input. A STRING input is returned as is, and a STREAM input is read fully
 * by readAsString. Any other type is opened through Falcon.load using the input's string form and
 * decoded as UTF-8 by readUtf8. A failed read in either helper gives null.
 */
package com.uc.falcon.source;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.Input;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StringSource implements Output {
    @Override
    public Object output(Object in) {
        return readText((Input) in);
    }

    public String readText(Input input) {
        String result;
        switch (input.getType()) {
            case STRING:
                result = input.getValue();
                break;
            case STREAM:
                result = readAsString(input.getData());
                break;
            default:
                InputStream stream = Falcon.load(input.toString(), InputStream.class);
                if (stream != null) {
                    result = readUtf8(stream);
                } else {
                    result = null;
                }
        }
        return result;
    }

    @Deprecated
    private String readAsString(InputStream stream) {
        // Bytes are collected in full before decoding, so a multi-byte character split across two
        // 8192-byte reads stays intact; toString() decodes with the platform default charset.
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        int len = 0;
        String result = null;
        try {
            byte[] buffer = new byte[8192];
            while (-1 != (len = stream.read(buffer))) {
                builder.write(buffer, 0, len);
            }
            result = builder.toString();
        }catch (Exception e){
            // a failed read yields null
        }
        return result;
    }

    private String readUtf8(InputStream stream) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        // try-with-resources closes the reader, and with it the stream, on both success and
        // failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")))) {
            int len;
            // read returns -1 at the end of the stream, which the > 0 test also treats as the end.
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Falcon.log(4, "source", "Read Stream Error:" + e.getMessage());
        }
        return null;
    }
}
