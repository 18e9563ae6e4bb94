/*
 * Wraps a MutableLiveData so each observer sees the latest value, and lets setValue be called from
 * any thread.
 */
package com.ali.android.record.nier.state;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

public class MutableStateViewModel<T> extends IViewModel<T> {
    private MutableLiveData<T> liveData = new MutableLiveData<>();

    @Override
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        liveData.observe(owner, observer);
    }

    @Override
    public void setValue(T data) {
        // On the main thread the value is set at once; from other threads postValue hands it to
        // the main thread, where quick posts may collapse into the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(data);
        } else {
            liveData.postValue(data);
        }
    }
}
