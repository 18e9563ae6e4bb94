/*
 * Makes each Robolectric start of the application look like the start of a new process. Before the
 * real start runs, it clears static registries and caches and drops singletons that the previous
 * start filled. It also rearms a once-per-process flag and moves the click timestamps back. It
 * then registers a billing service with the shadow package manager and this application's shadow,
 * so binding to the store's billing action connects. Only after all of this does it call the
 * parent onCreate, so the parent's start sees the reset state and the bound service. The private
 * helper opens any declared static field by reflection, and every reflective failure aborts the
 * start.
 */
package com.calbenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.IInAppBillingService;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.card.CardRegistry;
import com.calbenor.base.net.detect.NetStateChangeReceiver;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.prefs.SharedPrefsCache;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric starts the application again for every test of a class in one JVM, while a real process starts
 * it once: what the previous start registered or cached is forgotten first, as a new process would have none.
 */
public class TestMageApplication extends MageApplication {
    /**
     * Every reset must come before super.onCreate(). The resets themselves can run in any order,
     * because each one touches only its own static field.
     */
    @Override
    public void onCreate() {
        try {
            ((Map<?, ?>) staticField(ServiceRegistry.class, "creators").get(null)).clear();
            // Passing null as the target sets a static field, and the null value drops the object
            // that the previous start stored there.
            staticField(CardRegistry.class, "instance").set(null, null);
            staticField(SyncManager.class, "instance").set(null, null);
            ((Map<?, ?>) staticField(SharedPrefsCache.class, "CACHE").get(null)).clear();
            // Analytics makes its sender in a delayed post (dropped when the last test ended); the net-state receiver
            // is registered with each new application.
            staticField(AnalyticsManager.class, "instance").set(null, null);
            // The nested holder class is loaded by its binary name, Outer$SingletonHolder. Its
            // INSTANCE is only read, never replaced, and only that instance's flag is set to
            // false.
            Object netState = staticField(Class.forName(NetStateChangeReceiver.class.getName() + "$SingletonHolder"), "INSTANCE").get(null);
            staticField(NetStateChangeReceiver.class, "registered").set(netState, false);
            // The wallet's start check runs once a process. Its class needs the app's context, so it is reset only
            // once a previous start (whose wallet task loaded it) has set one.
            if (AppContext.getAppContext() != null) {
                ((AtomicBoolean) staticField(WalletInviteManager.class, "needsFetch").get(null)).set(true);
            }
            // Debounced clicks and the record module's throttled ones are timed from a static last click, which a new
            // process has not made.
            staticField(ViewUtils.class, "lastClickTime").setLong(null, -500L);
            // At -500 the last click lies 500 ms before time zero, so any first click at a clock
            // time of zero or later finds a gap of at least 500 ms.
            staticField(DeviceUtils.class, "lastClickTime").setLong(null, -500L);
        } catch (ReflectiveOperationException e) {
            // Turning the checked exception into an unchecked one fails the application start
            // outright, rather than letting tests run on state the previous start left behind.
            throw new IllegalStateException(e);
        }
        // The store app's billing service, bound by action and package as on a device with the store; its stand-in
        // answers unpaid. A test's own Stub, set for the same intent, may answer otherwise.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // addServiceIfNotPresent lets a second start in the same JVM register the component
        // without adding it twice.
        shadowOf(getPackageManager()).addServiceIfNotPresent(store);
        // The filter on the BIND action lets the billing intent resolve to the store component by
        // action as well as by package.
        shadowOf(getPackageManager()).addIntentFilterForService(store, new IntentFilter(billing.getAction()));
        // A bindService call with an intent equal to billing connects to the store component and
        // receives the Unpaid binder.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing, store, new IInAppBillingService.Unpaid());
        super.onCreate();
    }

    /**
     * getDeclaredField finds fields declared on owner itself, private ones included but not
     * inherited ones. It throws NoSuchFieldException when no field has that name. setAccessible
     * lets get and set reach private statics.
     */
    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
