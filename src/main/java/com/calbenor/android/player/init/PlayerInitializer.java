/*
 * Sets up the Apollo player library for the app context in three steps: Apollo.initialize, then
 * MediaPlayer.globalInitialization, then two global cache-directory options under the app's Apollo
 * directory.
 */
package com.calbenor.android.player.init;

import android.content.Context;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.MediaPlayer;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.StoragePaths;

public class PlayerInitializer {
    private static final String TAG = PlayerInitializer.class.getSimpleName();
    private static boolean enabled = true;

    public static void init() {
        final Context appContext = AppContext.getAppContext();
        Apollo.initialize(appContext, 1);

        MediaPlayer.globalInitialization(appContext);

        String apolloDir = StoragePaths.getApolloDir();
        // Without a directory the library stays initialized, but no cache options are set.
        if (apolloDir == null) {
            return;
        }

        // Paths are joined by plain concatenation, so getApolloDir() must end with a separator for
        // these to be subfolders.
        MediaPlayer.setGlobalOption("rw.global.cache_dir", apolloDir + "player_cache");

        String downloadCacheDir = apolloDir + "player_download_cache";
        MediaPlayer.setGlobalOption("rw.global.download_cache_dir", downloadCacheDir);
    }
}
