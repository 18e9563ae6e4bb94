/*
 * Returns one Call.Factory per MGHttpType, kept in the HttpDispatcher singleton and created on the
 * first request for that type.
 */
package com.calbenor.base.net.policy;

import okhttp3.Call;

public class HttpPolicyFactory {
    /**
     * Synchronized so two threads asking for an uncached type cannot both build and register a
     * client. Each new client is wrapped in DelegatingPolicy, and types other than LOG, IMAGE and
     * UPLOAD get HttpPolicyClient.
     */
    public static synchronized Call.Factory getCallFactory(MGHttpType type) {
        HttpDispatcher dispatcher = HttpDispatcher.getInstance();
        PolicyBase client = dispatcher.getClient(type);
        if (client == null) {
            switch (type) {
                case LOG: {
                    client = new DelegatingPolicy(new LogHttpClient());
                    break;
                }
                case IMAGE: {
                    client = new DelegatingPolicy(new ImageHttpClient());
                    break;
                }

                case UPLOAD: {
                    client = new DelegatingPolicy(new UploadPolicy());
                    break;
                }
                default: {
                    client = new DelegatingPolicy(new HttpPolicyClient());
                    break;
                }


            }
            dispatcher.putClient(client, type);
        }
        return client;
    }
}
