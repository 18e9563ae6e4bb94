/*
 * Tracks the device's network type in the static currentNetType and tells listeners when it
 * changes. register installs one shared receiver for connectivity broadcasts on the application
 * context and reads the type once. Each broadcast then refreshes the type, adjusts image quality
 * through ImageUrlBuilder, and posts the new name to the listeners through HandlerScheduler. The
 * registered flag makes repeated register or unregister calls do nothing, and listeners can be
 * added before register.
 */
package com.calbenor.base.net.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.util.thread.HandlerScheduler;
import com.calbenor.base.widget.ListenerRegistry;

public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Holds "unknown" until refreshNetType first runs, and is read as a static from elsewhere.
     */
    public static String currentNetType = "unknown";
    private ListenerRegistry<StateListener> listeners = new ListenerRegistry<>();
    private boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            refreshNetType(context);
            // Listeners receive the value refreshNetType just stored, so they see the same name as
            // currentNetType.
            notifyListeners(currentNetType);
        }
    }

    /**
     * The instance is created on first use of any static method below, lazily and thread-safely
     * through class initialization.
     */
    private static class SingletonHolder {
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }

    public static void refreshNetType(Context context) {
        try {
            currentNetType = NetworkUtils.getNetworkTypeName(context);
            // An empty name or "wifi" sets quality 3, while "2G" or "3G" sets 2. Any other name,
            // such as "4G", leaves the quality unchanged.
            if (!"".equals(currentNetType) && !"wifi".equals(currentNetType)) {
                if ("2G".equals(currentNetType) || "3G".equals(currentNetType)) {
                    ImageUrlBuilder.setQuality(2);
                }
            } else {
                ImageUrlBuilder.setQuality(3);
            }
        } catch (Exception ex) {
        }
    }

    public static void register() {
        if (!SingletonHolder.INSTANCE.registered) {
            SingletonHolder.INSTANCE.registered = true;
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            AppContext.getAppContext().registerReceiver(SingletonHolder.INSTANCE, filter);
            // Reads the type at once so currentNetType is set before the first broadcast arrives.
            refreshNetType(AppContext.getAppContext());
        }
    }

    public static void unregister() {
        if (SingletonHolder.INSTANCE.registered) {
            SingletonHolder.INSTANCE.registered = false;
            AppContext.getAppContext().unregisterReceiver(SingletonHolder.INSTANCE);
        }
    }

    public static void addListener(StateListener listener) {
        if (listener != null) {
            SingletonHolder.INSTANCE.listeners.addListener(listener);
        }
    }

    public static void removeListener(StateListener listener) {
        if (listener != null && SingletonHolder.INSTANCE.listeners != null) {
            SingletonHolder.INSTANCE.listeners.removeListener(listener);
        }
    }

    private void notifyListeners(String netTypeName) {
        // Delivery happens later on the thread HandlerScheduler posts to, after onReceive has
        // returned.
        HandlerScheduler.getInstance().post(
                () -> listeners.dispatch(stateListener -> stateListener.onNetStateChanged(netTypeName)));
    }


    public interface StateListener {
        void onNetStateChanged(String netTypeName);
    }
}
