package com.uc.falcon.data;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.ILoader;
import com.uc.falcon.base.InOut;
import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.Input;

import java.io.IOException;
import java.io.InputStream;

public class InputLoader implements ILoader {

    private InOut<Class, Output> outputs;

    public InputLoader(InOut<Class, Output> outputs) {
        this.outputs = outputs;
    }

    public InputLoader() {
        this(new OutputRegistry());
    }

    @Override
    public Object load(Object data, Class classType) {
        return loadInput((Input) data, classType);
    }



    /**
     * FILE and ASSET inputs hold a path; unless a stream itself is requested, the path is opened
     * via Falcon.load, the input is switched to that stream, and the stream is closed once the
     * output has been built.
     */
    public <T> T loadInput(Input input, Class<T> classType) {
        if ((input.getType() == Input.Type.FILE || input.getType() == Input.Type.ASSET)
                && !classType.equals(InputStream.class)) {//param is a path to a stream

            InputStream ins = Falcon.load(input.toString(), InputStream.class);
            // A path that cannot be opened yields null rather than an exception.
            if (ins == null) {
                return null;
            }

            input.updateToStream(ins);
        }

        try {
            return (T) outputs.output(classType).output(input);
        } finally {
            // The output has read the stream opened above, so it is closed here.
            if (input.getData() != null) {
                try {
                    input.getData().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
