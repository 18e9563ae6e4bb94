/*
 * Turns a string into a typed value by wrapping it in an Input and passing it to an InputLoader
 * that uses the default OutputRegistry.
 */
package com.uc.falcon.data;

import com.uc.falcon.base.ILoader;
import com.uc.falcon.base.model.Input;

public class StringLoader implements ILoader {
    private InputLoader inputLoader;

    public StringLoader() {
        inputLoader = new InputLoader();
    }

    @Override
    public Object load(Object data, Class classType) {
        return loadFromString((String) data, classType);
    }

    public <T> T loadFromString(String stringData, Class<T> classType) {
        return inputLoader.loadInput(new Input(stringData), classType);
    }
}
