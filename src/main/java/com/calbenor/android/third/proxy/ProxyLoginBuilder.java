/*
 * Collects the platform and its platform-specific inputs, then packs them as extras under the keys
 * that ProxyLoginActivity reads back; any unset value goes in as a null extra.
 */
package com.calbenor.android.third.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calbenor.android.third.PlatformFactory;

/**
 * Builds the intent that starts ProxyLoginActivity for one platform.
 */
public class ProxyLoginBuilder {
    /**
     * Package-private keys shared with ProxyLoginActivity; both sides must use the same strings.
     */
    static final String EXTRA_PLATFORM = "platform";
    static final String EXTRA_PERMISSION_TYPE = "permission_type";
    static final String EXTRA_INTENT = "intent";

    private final Context context;
    private PlatformFactory.Platform platform;
    private String permissionType;
    private Intent intent;

    public ProxyLoginBuilder(Context context) {
        this.context = context;
    }

    public void setPlatform(PlatformFactory.Platform platform) {
        this.platform = platform;
    }

    /**
     * "read" or "write" (Facebook).
     */
    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    /**
     * The SDK's own sign-in intent, started for a result (Google).
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent build() {
        Intent result = new Intent(context, ProxyLoginActivity.class);
        // Platform is a serializable value, read back with getSerializableExtra.
        result.putExtra(EXTRA_PLATFORM, platform);
        result.putExtra(EXTRA_PERMISSION_TYPE, permissionType);
        result.putExtra(EXTRA_INTENT, intent);
        // On Android, starting an activity from a non-Activity context such as the application
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return result;
    }
}
