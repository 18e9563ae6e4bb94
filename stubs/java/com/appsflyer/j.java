// Stand-in for the AppsFlyer SDK's implementation class, its internal class j (no served version of the SDK has it): it takes the calls; with tracking limited it reports no conversion data.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class j extends AppsFlyerLib {
    private static final j INSTANCE = new j();

    public static j c() {
        return INSTANCE;
    }

    public j a(String devKey, h conversionListener, Context context) {
        return this;
    }

    public void a(Application application) {
    }

    public void a(String customerUserId) {
    }
}
