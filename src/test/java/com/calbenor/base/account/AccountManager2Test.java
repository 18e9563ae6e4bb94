package com.calbenor.base.account;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.calbenor.base.manager.IMissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {
    interface Clock {
        long now();
    }

    interface Unregistered {
    }

    @Test
    public void serviceIsBuiltOnceAndDuplicateRegistrationThrows() {
        int[] created = {0};
        AccountManager2.register(Clock.class, new ServiceCreator<Clock>() {
            @Override
            protected Clock createService() {
                created[0]++;
                return () -> 42L;
            }
        });

        assertSame(AccountManager2.getService(Clock.class), AccountManager2.getService(Clock.class));
        assertSame(1, created[0]);
        try {
            AccountManager2.register(Clock.class, new ServiceCreator<Clock>() {
                @Override
                protected Clock createService() {
                    return () -> 0L;
                }
            });
            fail("second registration accepted");
        } catch (RuntimeException expected) {
        }
    }

    @Test(expected = RuntimeException.class)
    public void unregisteredServiceThrows() {
        AccountManager2.getService(Unregistered.class);
    }

    @Test
    public void missionManagerIsFoundUnderTheClassItIsRegisteredWith() {
        IMissionManager missions = (IMissionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMissionManager.class}, (proxy, method, args) -> null);
        AccountManager2.register(IMissionManager.class, new ServiceCreator() {
            @Override
            protected Object createService() {
                return missions;
            }
        });

        assertSame(missions, AccountManager2.getMissionManager());
    }
}
