/*
 * Supplies a ClassFilter service that accepts a class only while ActivityTracker holds a record
 * for its simple name, and registers a creator for it in ServiceRegistry.
 */
package com.calbenor.android.core.manager;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.manager.ClassFilter;

public class ActivityStateChecker implements ClassFilter {

    @Override
    public boolean accept(Class clazz) {
        return ActivityTracker.getInstance().hasActivity(clazz);
    }

    public static void register() {
        // Each createService call returns a new checker, but every checker reads the same tracker
        // singleton.
        ServiceRegistry.register(ClassFilter.class, new ServiceCreator() {
            @Override
            public Object createService() {
                return newService();
            }

            public ClassFilter newService() {
                return new ActivityStateChecker();
            }
        });
    }
}
