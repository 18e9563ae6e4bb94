/*
 * Startup entry that wires app-wide services by calling seven static registration methods, one per
 * service class, in the order written; each call takes no arguments and returns nothing.
 */
package com.calbenor.android.base.startup;

import com.calbenor.android.core.manager.ActivityStateChecker;
import com.calbenor.android.core.manager.UserManagerImpl;
import com.calbenor.android.core.redpoint.RedPointManager;
import com.calbenor.android.manager.follow.FollowManager;
import com.calbenor.android.player.core.PlayerHostImpl;
import com.calbenor.android.player.service.PlayerServiceRegistrar;
import com.calbenor.android.wallet.mission.sync.MissionManager;

public class AppInitializer {
  
  public static void initAll() {
    UserManagerImpl.registerProvider();
    RedPointManager.registerService();
    PlayerServiceRegistrar.register();
    FollowManager.register();
    PlayerHostImpl.register();
    ActivityStateChecker.register();
    MissionManager.register();
  }
}
