/*
 * Same contract as the mutable variant but backed by a SingleLiveEvent, so each value set here
 * reaches an observer once instead of being replayed.
 */
package com.ali.android.record.nier.state;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

public class SingleStateViewModel<T> extends IViewModel<T> {
    private SingleLiveEvent<T> liveEvent = new SingleLiveEvent<>();

    @Override
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        liveEvent.observe(owner, observer);
    }

    @Override
    public void setValue(T data) {
        liveEvent.setValue(data);
    }
}
