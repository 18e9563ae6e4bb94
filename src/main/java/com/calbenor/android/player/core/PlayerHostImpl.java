/*
 * Hands out MediaPlayerCore instances for the PlayerHost service. register() puts a creator into
 * ServiceRegistry, and that creator is the only code that can reach the private constructor.
 * createCore picks the core type through getCoreType on every call, so setKeepScreenOn must run
 * before a core is created for it to have any effect. openSource prepares one core with a path,
 * and getCore hands that core to a single taker.
 */
package com.calbenor.android.player.core;

import android.content.Context;

import com.calbenor.android.player.PlayerHost;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;

/**
 * PlayerHost service, built only through the ServiceCreator in register().
 */
public class PlayerHostImpl implements PlayerHost {
    /**
     * The prepared core waiting for getCore; null when none is pending.
     */
    private MediaPlayerCore player = null;
    /**
     * Read only by getCoreType; on non-dev builds, true forces type 1.
     */
    private boolean keepScreenOn = false;

    private PlayerHostImpl() {
    }

    @Override
    public MediaPlayerCore createCore(Context context) {
         // Unlike createCoreForType, the type is worked out again from the settings on each call.
         return new MediaPlayerCore(context,getCoreType());
    }

    @Override
    public MediaPlayerCore createCoreForType(Context context, int type) {

        return new MediaPlayerCore(context, type);
    }


    /**
     * Holds the new core until getCore() takes it. Opening again before that replaces the untaken
     * core.
     */
    @Override
    public void openSource(Context context, String videoPath) {
        player = createCore(context);
        player.setVideoPath(videoPath);
    }

    /**
     * Hands the core over once; a second call returns null until openSource runs again.
     */
    @Override
    public MediaPlayerCore getCore() {
        MediaPlayerCore core = null;
        if (player != null) {
            core = player;
            player = null;
        }
        return core;
    }

    /**
     * Any DebugSettings value other than -1 wins. Otherwise dev builds use 3. Other builds use 3
     * only when the online new-core switch is on and keepScreenOn is false, and 1 otherwise.
     */
    @Override
    public int getCoreType() {
        int type = DebugSettings.getPlayerCoreType();
        if (type == -1) {
            type = 3;
            if (!AppSettings.isDevBuild()) {
                if (OnlineConfig.isNewCore() && !keepScreenOn) {
                    type = 3;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }

    @Override
    public void setKeepScreenOn(boolean on) {
        keepScreenOn = on;
    }

    public static void register() {
        // The anonymous creator is the only code that can call the private constructor.
        ServiceRegistry.register(PlayerHost.class, new ServiceCreator() {
            @Override
            protected Object createService() {
                return new PlayerHostImpl();
            }
        });
    }
}
