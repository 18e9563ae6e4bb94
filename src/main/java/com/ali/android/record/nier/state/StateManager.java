package com.ali.android.record.nier.state;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fans one view-model state out to common and keyed observers. prepare and release only run if
 * this is registered as a lifecycle observer of the activity.
 */
public class StateManager<T, V extends IViewModel<T>> implements LifecycleObserver {

    private Set<Observer<T>> observers = new HashSet<>();
    private Map<T, Set<Observer<T>>> keyedObservers = new HashMap<>();

    private final FragmentActivity activity;

    private V viewModel;

    public StateManager(FragmentActivity activity, Class<V> vClass) {
        this.activity = activity;
        // The view model is scoped to the activity, so it survives configuration changes and is
        // shared by every manager asking for the same class.
        viewModel = ViewModelProviders.of(activity).get(vClass);
    }

    /**
     * add a common observer. this will be called for every non-null state set through {@link #setState(Object)},
     * regardless of the value of the state.
     */
    public void addObserver(Observer<T> observer) {
        observers.add(observer);
    }

    /**
     * add a keyed observer. this will be called when a non-null state set through {@link #setState(Object)} equals
     * one of the given keys.
     *
     * @param keys the states this observer is called for.
     */
    @SafeVarargs
    public final void addKeyedObserver(Observer<T> observer, T... keys) {
        for (T k : keys) {
            // Keys are matched with equals and hashCode, so T needs consistent implementations.
            // Adding the same observer twice for one key keeps a single entry.
            if (keyedObservers.get(k) == null) {
                keyedObservers.put(k, new HashSet<>());
            }
            keyedObservers.get(k).add(observer);
        }
    }

    public void setState(T t) {
        if (viewModel != null) {
            viewModel.setValue(t);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void prepare() {
        // Null states are dropped. Common observers always run before keyed ones for the same
        // state.
        viewModel.observe(activity, t -> {
            if (t != null) {
                for (Observer observer : observers) {
                    observer.onChanged(t);
                }
                Set set = keyedObservers.get(t);
                if (set != null) {
                    for (Object aKeyedObservers : set) {
                        @SuppressWarnings("unchecked") Observer<T> observer = (Observer<T>) aKeyedObservers;
                        observer.onChanged(t);
                    }
                }
            }
        });
    }

    /**
     * 在FragmentActivity执行到OnDestroy时候，通过 Lifecycle 自动回调此方法 </br>
     * 将所有保存的 observer 都清除，打破与 context 的引用关系，防止内存泄漏
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        // viewModel is not cleared, so setState after this still reaches the view model but no
        // stored observer.
        observers.clear();
        keyedObservers.clear();
    }

    public interface Observer<T> {
        void onChanged(T state);
    }
}
