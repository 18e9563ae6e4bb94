/*
 * Abstract ViewModel contract: subclasses decide how a value passed to setValue reaches observers
 * registered through observe.
 */
package com.ali.android.record.nier.state;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;

public abstract class IViewModel<T> extends ViewModel {
    public abstract void setValue(T data);

    public abstract void observe(LifecycleOwner owner, Observer<T> observer);
}
