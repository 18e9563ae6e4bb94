/*
 * Registers a ServiceCreator with ServiceRegistry under the DownloadListener key. The registry
 * gets the service from createService, which returns a new PlayerServiceRegistrar.
 */
package com.calbenor.android.player.service;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.download.DownloadListener;

public class PlayerServiceRegistrar implements DownloadListener {

    public static void register() {
        ServiceRegistry.register(DownloadListener.class, new ServiceCreator() {
            @Override
            protected Object createService() {
                return new PlayerServiceRegistrar();
            }
        });
    }

}
