/*
 * Binds one mission entry from the wrapped MissionDetail and drives its action button. The button
 * style follows the status at bind time, but the click handler reads the status at click time.
 * Status 2 claims the reward through the mission manager, status 1 with a target URL opens that
 * URL, and any other status only records the tracking event.
 */
package com.calbenor.android.wallet.card;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.dispatch.UrlDispatcher;
import com.calbenor.android.wallet.mission.analytics.MissionTracker;
import com.calbenor.android.wallet.view.MissionStatusBtn;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.image.ImageBinder;

/**
 * One task of the mission center: its picture, title, description, reward and progress, and a
 * button that leads to the task (status 1), claims its coins (status 2) or shows it done (3).
 */
public class MissionItemCard extends BasePresenter {

    @Override
    protected void onBindModel(EntityWrapper model) {
        MissionDetail mission = model.getEntity().missionDetail;
        ImageView pic = getView().findViewById(R.id.mission_item_pic);
        // The picture falls back to the default reward drawable. The texts that follow show the
        // coin reward with a plus sign, e.g. "+10", and progress as current over required, e.g. 2
        // of 5 steps gives "2/5".
        ImageBinder.bindUrlWithPlaceholder(pic, mission.getPic(), R.drawable.mission_reward_default);
        ((TextView) getView().findViewById(R.id.mission_item_title)).setText(mission.getTitle());
        ((TextView) getView().findViewById(R.id.mission_item_desc)).setText(mission.getDesc());
        ((TextView) getView().findViewById(R.id.mission_item_coin)).setText("+" + mission.getCoin());
        ((TextView) getView().findViewById(R.id.mission_item_progress))
                .setText(mission.getCurrentStep() + "/" + mission.getRequiredStep());
        MissionStatusBtn button = getView().findViewById(R.id.mission_item_btn);
        button.setStyle(mission.getStatus());
        button.setOnClickListener(v -> {
            // Tracking runs before the status check, so clicks on finished missions are tracked
            // too.
            MissionTracker.trackJobItem(mission);
            if (mission.getStatus() == 2) {
                claim(mission, button);
            } else if (mission.getStatus() == 1 && !CollectionUtils.isEmpty(mission.getTargetUrl())) {
                UrlDispatcher.open(v.getContext(), Uri.parse(mission.getTargetUrl()));
            }
        });
    }

    private void claim(MissionDetail mission, MissionStatusBtn button) {
        button.showLoading();
        ServiceRegistry.getMissionManager().fetchMissionData(mission.getName(), new IMissionManager.MissionDataCallback<BaseApiModel>() {
            @Override
            public void onData(BaseApiModel data) {
                // Setting status 3 on the shared MissionDetail means later clicks only track, and
                // a rebind styles the button as done.
                mission.setStatus(3);
                button.setCompleted(true);
            }

            @Override
            public void onError(Throwable error) {
                // The status stays 2 after a failure, so another click tries the claim again.
                button.setCompleted(false);
            }
        });
    }
}
