/*
 * Loads chest and activeness missions from the server and opens chests on request. loadGroup
 * fetches the bonus response, turns its reward entries into BonusMission nodes and its activeness
 * entries into ActivenessMission nodes, and hands the combined list to the mission manager for the
 * given group. Pictures are looked up in a PicCache and downloads are started for them, so they
 * appear on a later load once their files are cached. Chest titles are remembered per template id
 * across loads.
 */
package com.calbenor.android.wallet.mission.sync;

import android.util.SparseArray;

import com.calbenor.android.wallet.mission.api.MissionApi;
import com.calbenor.android.wallet.mission.bean.ActivenessData;
import com.calbenor.android.wallet.mission.bean.BonusData;
import com.calbenor.android.wallet.mission.bean.BonusResponse;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.ActivenessMission;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.RewardData;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionLoader implements MissionOperator<BaseApiModel> {
    /**
     * Maps activeness date levels 1 to 4 to mission titles; an entry with any other level gets no
     * title and is dropped.
     */
    private SparseArray<String> activeNames = new SparseArray<>();
    private PicCache picCache;
    /**
     * Remembers the title last given to each template id, for use when an entry's level and
     * position yield no title.
     */
    private SparseArray<String> templateNames = new SparseArray<>();

    MissionLoader() {
        this.activeNames.put(1, "day_active");
        this.activeNames.put(2, "weekly_active");
        this.activeNames.put(3, "mothly_active");
        this.activeNames.put(4, "yearly_active");
        this.picCache = new PicCache();
    }

    @Override
    public void prepareMission(String id, IMissionManager.MissionIdCallback callback) {
    }

    @Override
    public void loadGroup(MissionGroup group, IMissionManager.MissionResultListener callback) {
        MissionApi.fetchBonus(new ResponseCallback<BonusResponse>() {

            @Override
            public void onSuccess(BonusResponse data) {
                super.onSuccess(data);
                BonusResponse.BonusAndActiveness result = data.getData();
                // A response without data leaves the current missions unchanged; errors only reach
                // the base callback.
                if (result != null) {
                    ((MissionManager) ServiceRegistry.getMissionManager()).updateMissions(group, MissionLoader.this.buildMissions(result));
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    @Override
    public void submitMission(String id, final IMissionManager.MissionDataCallback<BaseApiModel> callback) {
        // The id is resolved through the mission manager and must belong to a BonusMission; an
        // unknown id sends no request, and the callback is never called.
        final BonusMission mission = (BonusMission) ServiceRegistry.getMissionManager().getMission(id);
        if (mission != null) {
            MissionApi.openBonus(mission.getId(), new ResponseCallback<BaseApiModel>() {

                @Override
                public void onSuccess(BaseApiModel data) {
                    super.onSuccess(data);
                    // Sets the local mission's status to 3 before notifying the caller, so the
                    // caller already sees the new status.
                    mission.setStatus(3);
                    if (callback != null) {
                        callback.onData(data);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    // Errors go to the mission manager first and then to the caller.
                    MissionLoader.this.reportError(t);
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        }
    }

    private void reportError(Throwable t) {
        ((MissionManager) ServiceRegistry.getMissionManager()).handleError(t);
    }

    private List<MissionNode> buildMissions(BonusResponse.BonusAndActiveness source) {
        // Chest missions come first in the result, followed by activeness missions.
        List<MissionNode> missions = buildRewardItems(source.getRewardVos());
        missions.addAll(buildActiveItems(source.getActiveVos()));
        return missions;
    }

    private List<MissionNode> buildActiveItems(List<ActivenessData> vos) {
        List<MissionNode> missions = new ArrayList<>();
        for (ActivenessData data : vos) {
            String title = activeName(data.getDateLevel());
            if (!CollectionUtils.isEmpty(title)) {
                ActivenessMission mission = ActivenessMission.builder().activeAmount(data.getActiveAmount()).build();
                mission.setTitle(title);
                missions.add(mission);
            }
        }
        return missions;
    }

    private List<MissionNode> buildRewardItems(List<BonusData> vos) {
        List<MissionNode> missions = new ArrayList<>();
        // The index matters because level-1 chests are named by position in the whole list, not
        // among level-1 entries only. A level-1 entry at index 2 becomes day_3, and one at index 5
        // or later gets its template's remembered name, or "".
        for (int i = 0; i != vos.size(); i++) {
            BonusData data = vos.get(i);
            String title = periodName(i, data.getDateLevel());
            if (CollectionUtils.isEmpty(title)) {
                title = templateName(data.getTemplateId());
            }
            // Entries with an empty item list are skipped, and so are entries that get no title
            // from level, position or template memory.
            if ((!CollectionUtils.isEmpty(title) || !CollectionUtils.isEmpty(templateName(data.getTemplateId()))) && !data.getItems().isEmpty()) {
                // Picture paths are read before the downloads below start, so on a first load, or
                // while downloads are pending, lockPic and openPic are empty strings; getPic with
                // size 2 needs both the lock and the open picture cached.
                BonusMission mission = BonusMission.builder().activeGoal(data.getActiveGoal()).datelevel(data.getDateLevel()).templateId(data.getTemplateId()).items(buildRewards(title, data.getItems())).id(data.getId()).status(data.getStatus()).lockPic(this.picCache.getPic(title, 0, 2)).openPic(this.picCache.getPic(title, 1, 2)).build();
                // Records this template's title for later loads. For example, template 7 at index
                // 0 with level 1 becomes day_1, and if it later arrives at index 6 it falls back
                // to day_1 again.
                this.templateNames.put(data.getTemplateId(), title);
                mission.setTitle(title);
                missions.add(mission);
                this.picCache.downloadPic(data.getLockPic(), title, 0);
                this.picCache.downloadPic(data.getOpenPic(), title, 1);
            }
        }
        return missions;
    }

    private List<RewardData> buildRewards(String missionName, List<RewardData> items) {
        List<RewardData> data = new ArrayList<>();
        for (RewardData item : items) {
            // Each reward picture gets its own one-picture group, named from the mission title,
            // _reward_ and the item type (for a weekly chest and type 2, weekly_reward_2); that is
            // why size 1 is passed.
            String itemName = missionName + "_reward_" + item.getType();
            RewardData itemData = new RewardData();
            itemData.setAmount(item.getAmount());
            itemData.setPic(this.picCache.getPic(itemName, 0, 1));
            itemData.setDesc(item.getDesc());
            itemData.setType(item.getType());
            itemData.setNeedPic(item.isNeedPic());
            data.add(itemData);
            this.picCache.downloadPic(item.getPic(), itemName, 0);
        }
        return data;
    }

    /**
     * Level 1 is named by position through dayLabel, levels 2 to 4 have fixed names, and any other
     * level yields an empty string.
     */
    private String periodName(int order, int level) {
        switch (level) {
            case 1:
                return dayLabel(order);
            case 2:
                return "weekly";
            case 3:
                return "monthly";
            case 4:
                return "yearly";
            default:
                return "";
        }
    }

    /**
     * Only positions 0 to 4 get a day name; later positions get an empty string.
     */
    private String dayLabel(int order) {
        switch (order) {
            case 0:
                return "day_1";
            case 1:
                return "day_2";
            case 2:
                return "day_3";
            case 3:
                return "day_4";
            case 4:
                return "day_5";
            default:
                return "";
        }
    }

    private String templateName(int templateId) {
        // An unknown template id maps to an empty string rather than null.
        return this.templateNames.get(templateId, "");
    }

    private String activeName(int dateLevel) {
        return this.activeNames.get(dateLevel, "");
    }
}
