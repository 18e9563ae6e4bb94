/*
 * Checks ServiceRegistry's lookup rules: asking for an unregistered type throws, a registered
 * creator builds its service once and later lookups return that same instance, and registering the
 * same type twice throws. Clock is a local interface, so nothing else can have registered it
 * first.
 */
package com.calbenor.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceRegistryTest {
    interface Clock {
        long now();
    }

    @Test
    public void aServiceIsBuiltOnceAndRegisteredOnce() {
        try {
            ServiceRegistry.getService(Clock.class);
            fail("unregistered service found");
        } catch (RuntimeException expected) {
        }
        // A one-element array lets the anonymous creator count its calls, since a local int could
        // not be changed from inside it.
        int[] created = {0};
        ServiceCreator<Clock> creator = new ServiceCreator<Clock>() {
            @Override
            protected Clock createService() {
                created[0]++;
                return () -> 42L;
            }
        };
        ServiceRegistry.register(Clock.class, creator);

        // assertSame together with a count of 1 shows the second lookup reused the first instance
        // instead of building another.
        assertSame(ServiceRegistry.getService(Clock.class), ServiceRegistry.getService(Clock.class));
        assertEquals(1, created[0]);
        try {
            ServiceRegistry.register(Clock.class, creator);
            fail("second registration accepted");
        } catch (RuntimeException expected) {
        }
    }
}
