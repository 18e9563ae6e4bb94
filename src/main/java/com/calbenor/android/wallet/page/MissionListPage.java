/*
 * Feed page that turns a list of MissionDetail objects into feed entities and shows them below a
 * fixed header item. loadMissions wraps each mission as a MISSION_CENTER_DETAIL entity and hands
 * the list to onRefreshSucceeded, which replaces the page items and puts a MISSION_CENTER_HEADER
 * entity in front. A null or empty list is reported as a failed refresh instead, and load-more
 * defers to the base page.
 */
package com.calbenor.android.wallet.page;

import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionListPage extends SimpleFeedPage {
    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> wrappers) {
        super.onLoadMoreSucceeded(head, wrappers);
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> wrappers) {
        items.clear();
        items.addAll(wrappers);
        // Indexes are assigned before the header is inserted, so the first mission gets index 0
        // and the header is not indexed here.
        updateIndexes(wrappers, 0);
        // prepend header item
        Entity header = new Entity();
        header.templateType = "MISSION_CENTER_HEADER";
        EntityWrapper headerWrapper = new EntityWrapper(header);
        // The header goes into both lists, so the refresh size counts it: three missions give a
        // size of 4.
        wrappers.add(0, headerWrapper);
        items.add(0, headerWrapper);
        dispatchDataChanged(DataObserver.PageRequest.forRefresh(wrappers.size()));
    }

    public void loadMissions(List<MissionDetail> missions) {
        List<EntityWrapper> wrappers = new ArrayList<EntityWrapper>();
        // Null and empty lists both end as a REFRESH failure; for null the loop is skipped
        // entirely.
        if(missions == null){
            bindLoader();
            return;
        }
        for(MissionDetail missionDetail: missions){
            Entity entity = new Entity();
            entity.templateType = "MISSION_CENTER_DETAIL";
            entity.missionDetail = missionDetail;
            EntityWrapper wrapper = new EntityWrapper(entity);
            wrappers.add(wrapper);
        }
        if(CollectionUtils.isEmpty(missions)){
            bindLoader();
        }else{
            onRefreshSucceeded(null, wrappers);
        }
    }

    private void bindLoader() {
        // A generic exception stands for the error, so both a null and an empty mission list show
        // up as a failed refresh.
        Exception e = new Exception("Network Error");
        onLoadFailed(DataObserver.Operate.REFRESH, e);
    }
}
