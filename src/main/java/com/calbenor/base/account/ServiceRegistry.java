/*
 * Maps an interface class to the ServiceCreator that supplies it, so callers can get IUserManager,
 * FollowManager and the other managers without knowing their implementations. Each typed getter
 * forwards to getService, which looks the creator up by the exact class on every call.
 */
package com.calbenor.base.account;

import com.calbenor.base.manager.ClassFilter;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of service creators keyed by class; each service is built lazily by its creator and
 * then reused.
 */
public class ServiceRegistry {
    /**
     * Shared by all callers and not synchronized. Keys must be the exact class used at lookup,
     * because an implementation class or subclass finds no entry.
     */
    private static final Map<Class, ServiceCreator> creators = new HashMap<>();

    /**
     * Throws if no creator was registered for the class, so register must run before any getter.
     */
    public static <T> T getService(Class<T> name) {
        ServiceCreator creator = creators.get(name);
        if (creator == null) {
            throw new RuntimeException("creator for " + name.getSimpleName() + " is not registered");
        }
        // The cast is unchecked and erased, so a creator registered under the wrong class fails
        // only later, with a ClassCastException where the caller assigns the result.
        return (T) creator.getService();
    }

    public static void register(Class name, ServiceCreator creator) {
        // A class can be registered only once; a second register throws rather than replacing the
        // creator.
        if (creators.get(name) != null) {
            throw new RuntimeException("trying to register a creator for a duplicated name");
        }
        creators.put(name, creator);
    }

    public static IUserManager getUserManager() {
        return getService(IUserManager.class);
    }

    public static FollowManager getFollowManager() {
        return getService(FollowManager.class);
    }

    public static KeyValueStore getKeyValueStore() {
        return getService(KeyValueStore.class);
    }

    public static ClassFilter getClassFilter() {
        return getService(ClassFilter.class);
    }

    public static IMissionManager getMissionManager() {
        return getService(IMissionManager.class);
    }


}
