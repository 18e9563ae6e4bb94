/*
 * Holds listeners through weak references and lets callers add, remove and dispatch to them while
 * a dispatch may be iterating the same list. Removal only flags an entry, and dispatch skips
 * entries that are flagged or already collected. A cleanup task posted to the main looper later
 * deletes those entries from the list. All list access happens while holding the entries lock.
 */
package com.calbenor.base.widget;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类说明：监听器管理，添加，删除和传递事件，其中添加删除迭代过程中是安全的
 */
public class ListenerRegistry<LISTENER> {
    private final List<ListenerEntry> entries = new ArrayList<>();
    /**
     * Cleanup and deferred adds run on the main thread, whichever thread made the call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable cleanupTask = () -> cleanup();
    /**
     * True only inside dispatch while the lock is held, so only a callback on the dispatching
     * thread that re-enters addListener can see it. That add is then posted instead of changing
     * the list being iterated, which the ArrayList iterator would reject with
     * ConcurrentModificationException.
     */
    private volatile boolean dispatching = false;

    public void addListener(LISTENER listener) {
        // 分发事件过程中延后添加
        synchronized (entries) {
            if (dispatching) {
                handler.post(() -> {
                    synchronized (entries) {
                        addEntry(listener);
                    }
                });
            } else {
                addEntry(listener);
            }
        }
    }

    public void removeListener(LISTENER listener) {
        //将所有通过弱引用找到的相同实例标记为删除
        synchronized (entries) {
            for (ListenerEntry entry : entries) {
                // Matches by identity, so an equal but distinct object is not flagged.
                if (entry.listenerRef.get() == listener) {
                    entry.removed = true;
                }
            }
            scheduleCleanup();
        }
    }

    public void dispatch(ListenerNotifier<LISTENER> notifier) {
        synchronized (entries) {
            dispatching = true;
            for (ListenerEntry entry : entries) {
                LISTENER listener = entry.listenerRef.get();
                // listener未删除，且可获取（未被垃圾回收）
                if (!entry.removed && listener != null) {
                    notifier.notifyListener(listener);
                }
            }
            scheduleCleanup();
            dispatching = false;
        }
    }

    private void scheduleCleanup() {
        // Removing before posting keeps at most one cleanup pending, however many changes occur.
        handler.removeCallbacks(cleanupTask);
        handler.post(cleanupTask);
    }

    private void addEntry(LISTENER listener) {
        for (ListenerEntry entry : entries) {
            // Only an unflagged entry counts as a duplicate; re-adding a listener whose entry is
            // flagged but not yet cleaned up appends a fresh entry.
            if (entry.listenerRef.get() == listener && !entry.removed) {
                return;
            }
        }
        entries.add(new ListenerEntry(listener));
        scheduleCleanup();
    }

    private void cleanup() {
        synchronized (entries) {
            Iterator<ListenerEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ListenerEntry entry = iterator.next();
                // 弱引用已被垃圾回收的对象和已被删除的对象，需要移除
                if (entry.removed || entry.listenerRef == null || entry.listenerRef.get() == null) {
                    iterator.remove();
                }
            }
        }
    }

    private class ListenerEntry {
        private WeakReference<LISTENER> listenerRef;
        private boolean removed = false;

        private ListenerEntry(LISTENER listener) {
            //弱引用持有listener，避免忘记取消监听导致其无法被回收
            listenerRef = new WeakReference<>(listener);
        }
    }

    public interface ListenerNotifier<LISTENER> {
        void notifyListener(LISTENER listener);
    }
}
