/*
 * A processor contract: glProcess takes a texture and its size and returns an int, and the other
 * methods handle setup, effects and lifecycle.
 */
package com.uc.falcon.base;

import com.uc.falcon.base.model.FalconEvent;

public interface IGlProcessor {
    void glInit();

    int setEffect(String key);

    int glProcess(int width, int height, int texture);

    void glDestroy();

    void onFalconEvent(FalconEvent event);

    void pause();

    void resume();

    void restart();
}
