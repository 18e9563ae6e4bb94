/*
 * Drives the favorite icon on a topic page. On construction it asks GatewayApi for the current
 * favorite status and sets the icon to match. A click either opens the login dialog or toggles
 * through addFavorite or removeFavorite, depending on favState. The drawable depends on favState
 * and on the alpha given to updateIconAlpha. Add and remove update the icon and post a sync event
 * right away, without waiting for the server call.
 */
package com.calbenor.android.ui.ugc.topic;

import android.app.Activity;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.FavApiResponse;

class TopicFavController {

    /**
     * Stays -1 until the status arrives, and while it is -1 a logged-in click does nothing because
     * only 0 and 1 are handled.
     */
    private int favState = -1;
    private ImageView favIcon;
    private TopicSetInfo topicSetInfo;

    /**
     * Above 0.3 the black unfaved icon is used.
     */
    private float alpha;

    private String topicId;

    TopicFavController(Activity activity, ImageView favIcon, String topicId) {
        this.favIcon = favIcon;
        this.topicId = topicId;

        /**
         * 初始化
         */
        GatewayApi.getFavoriteStatus(topicId, 1, new ResponseCallback<FavApiResponse>() {
            @Override
            public void onSuccess(FavApiResponse favApiResponse) {
                if (favApiResponse != null) {
                    updateFavState(favApiResponse.getIsFavorite());
                }
            }
        });

        favIcon.setOnClickListener(v -> {
            if (!ServiceRegistry.getUserManager().isLoggedIn()) {
                ServiceRegistry.getUserManager().createLoginDialog(activity, new IUserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // After logging in, the click always adds, whatever the earlier state was.
                        addFavorite();
                    }
                }, IUserManager.LoginSource.ADD_FAV);
            } else {
                switch (favState) {
                    case 0:
                        addFavorite();
                        break;
                    case 1:
                        removeFavorite();
                        break;
                }
            }
        });
    }

    private void addFavorite() {
        GatewayApi.addFavorite(topicId, 1);
        // The state is set locally without waiting for the server.
        updateFavState(1);
        SyncManager.getInstance().post(SyncEvent.SyncType.FAV_ADD, topicId);
        // Only adding is reported to analytics.
        reportFavTrack();
    }

    private void removeFavorite() {
        GatewayApi.deleteFavorite(topicId, 1);
        updateFavState(0);
        SyncManager.getInstance().post(SyncEvent.SyncType.FAV_DEL, topicId);
    }

    void setTopicSetInfo(TopicSetInfo info) {
        this.topicSetInfo = info;
    }

    /**
     * Values other than 0 and 1 are stored but leave the icon unchanged.
     */
    private void updateFavState(int isFavorite) {
        favState = isFavorite;
        if (isFavorite == 1) {
            favIcon.setImageResource(R.drawable.topic_ic_faved);
        } else if (isFavorite == 0) {
            // Example: alpha 0.5 shows the black icon, and alpha 0.2 shows the default one.
            favIcon.setImageResource(alpha > 0.3f ? R.drawable.topic_ic_fav_black : R.drawable.topic_ic_fav);
        }
    }

    public void updateIconAlpha(float alpha) {
        this.alpha = alpha;
        // Before setTopicSetInfo this only stores alpha for updateFavState. After it, any state
        // other than 1, including -1, shows the unfaved icon.
        if (topicSetInfo != null) {
            if (favState == 1) {
                favIcon.setImageResource(R.drawable.topic_ic_faved);
            } else {
                favIcon.setImageResource(alpha > 0.3f ? R.drawable.topic_ic_fav_black : R.drawable.topic_ic_fav);
            }
        }
    }

    private void reportFavTrack() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("collection");
        event.addArg("theme_id", topicId);
        event.addArg("theme_title", topicSetInfo != null ? topicSetInfo.title : "");
        event.addArg("theme_type", "0");
        AnalyticsReporter.report(event);
    }
}
