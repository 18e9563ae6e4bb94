/*
 * Handles taps and level reports from the today view: a chest tap finds the tapped mission in the
 * mission manager and opens the chest dialog, and a rising activeness level reloads the daily
 * mission.
 */
package com.calbenor.android.wallet.helper;

import android.app.Activity;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.wallet.mission.sync.MissionDialogs;
import com.calbenor.android.wallet.mission.view.TodayMissionView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.BonusMission;

/**
 * Daily chests of the today view: a tap on a locked chest shows what it holds, and a newly reached
 * activeness level reloads the chests so the ones it unlocks can be claimed.
 */
public class TodayRewardHelper {
    private final TodayMissionView view;
    private int reachedLevel = -1;

    public TodayRewardHelper(TodayMissionView view) {
        this.view = view;
    }

    public void onBonusClick(View v) {
        // The mission name comes from the tapped view's tag under R.id.mission_name, so every
        // chest view must carry that tag.
        MissionNode mission = ServiceRegistry.getMissionManager().getMission((String) v.getTag(R.id.mission_name));
        if (mission instanceof BonusMission) {
            MissionDialogs.showChest((Activity) view.getContext(), (BonusMission) mission, false);
        }
    }

    /**
     * The first level seen is only recorded.
     */
    public void onLevelReached(int level) {
        // reachedLevel starts at -1. After the first report, only a strictly higher level reloads:
        // 2 then 3 reloads, 3 again or 1 does not, and 1 then 2 reloads.
        if (reachedLevel >= 0 && level > reachedLevel) {
            ServiceRegistry.getMissionManager().reloadMission("day_1");
        }
        reachedLevel = level;
    }
}
