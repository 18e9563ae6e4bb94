/*
 * Abstract callback for a list load that keeps an int index next to its success and error
 * handlers.
 */
package com.calbenor.android.ui.ugc.comment;

import java.util.List;

public abstract class LoadCallback<T> {
    //暂存第几"页"来源参数
    int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public abstract void onSuccess(List<T> list);

    public abstract void onError(Exception e);
}
