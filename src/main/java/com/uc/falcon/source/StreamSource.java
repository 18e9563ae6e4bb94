/*
 * Opens an InputStream for an Input according to its type. A FILE value is a path on disk, and an
 * ASSET value is opened through the asset manager from Falcon. A STRING value is encoded into
 * memory with the platform default charset, and a STREAM input returns the stream it already
 * holds. Unknown types give null without a report. Open failures that throw are reported through
 * Falcon.report and also give null.
 */
package com.uc.falcon.source;

import android.content.res.AssetManager;

import com.uc.falcon.Falcon;
import com.uc.falcon.State;
import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.Input;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamSource implements Output {
    @Override
    public Object output(Object in) {
        return openStream((Input) in);
    }

    public InputStream openStream(Input input) {
        try {
            Falcon.log(1, "source", "input path->" + input.getValue());
            InputStream stream;
            switch (input.getType()) {
                case FILE:
                    File file = new File(input.getValue());
                    // Checking existence first turns a missing file into a silent null, so the
                    // FileNotFoundException branch covers files that exist but cannot be opened,
                    // or assets that fail to open.
                    if (file.exists()) {
                        stream = new FileInputStream(file);
                    } else {
                        stream = null;
                    }
                    break;
                case ASSET:
                    AssetManager manager = Falcon.getAssets();
                    if (manager != null) {
                        stream = manager.open(input.getValue());
                    } else {
                        // without an asset manager the value itself is served as content
                        stream = new ByteArrayInputStream(input.getValue().getBytes());
                    }
                    break;
                case STRING:
                    stream = new ByteArrayInputStream(input.getValue().getBytes());
                    break;
                case STREAM:
                    stream = input.getData();
                    break;
                default:
                    stream = null;
                    break;
            }
            return stream;
        } catch (FileNotFoundException e) {
            Falcon.report(8193, State.ERR_RESOURCE_MISSING, "file not found " + input.getValue(), input.toString());
        } catch (IOException e) {
            Falcon.report(8193, State.ERR_IOEXCEPTION, "file not found", e.getMessage());
        }
        return null;
    }
}
