// Stand-in for the AppsFlyer SDK's conversion listener, its internal class h (no served version of the SDK has it): the callbacks the app implements.
package com.appsflyer;

import java.util.Map;

public interface h {
    void a(String msg);

    void a(Map<String, String> conversionData);

    void b(String msg);

    void b(Map<String, String> attributionData);
}
