/*
 * Shows a topic card's title and video count, and opens the topic detail screen when tapped. Both
 * texts come from the model's topic favor detail, with empty or zero fallbacks when it is missing.
 */
package com.calbenor.android.ui.ugc.detail;

import android.text.TextUtils;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.fav.FavAnalytics.ThemeEventTracker;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.util.ViewUtils;

public class HashTagCard extends BasePresenter {

    @Override
    protected void onBindModel(EntityWrapper myEntityWrapper) {
        ViewUtils.setTextById(getView(), R.id.title, getTitleText());
        ViewUtils.setTextById(getView(), R.id.video_num, getVideoCountText());
        ViewUtils.setDebouncedClickListener(getView(), v -> {
            // Checks the current model at tap time. The tracker and navigation then use the
            // wrapper captured at bind.
            if (getModel() == null || getModel().getTopicFavorDetail() == null) {
                return;
            }
            ThemeEventTracker.reportThemeOpened(myEntityWrapper);
            NavigationUtils.openTopicDetail(v.getContext(), myEntityWrapper.getTopicFavorDetail().sourceId, "FAV_HASH_TAG", "");
        });
    }
    
    private String getTitleText() {
        if (getModel() == null || getModel().getTopicFavorDetail() == null) {
            return "";
        }
        String title = getModel().getTopicFavorDetail().title;
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        // Strips every '#', so a title such as '#travel#' is shown as 'travel'.
        return title.replace("#", "");
    }

    private String getVideoCountText() {
        int videoCount = 0;
        if (getModel() != null && getModel().getTopicFavorDetail() != null) {
            videoCount = getModel().getTopicFavorDetail().videoCount;
        }
        // With no detail the count is 0, which selects the zero-quantity plural form and also
        // passes 0 as the format argument.
        return getView().getContext().getResources().getQuantityString(R.plurals.videos, videoCount, videoCount);
    }
}
