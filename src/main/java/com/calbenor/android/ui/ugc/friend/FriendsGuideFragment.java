/*
 * Sets a guide card's single text line: the fb_friends_use_app string for the "FRIENDS_USING_VAKA"
 * template type, and the follow-recommend tip title for any other type.
 */
package com.calbenor.android.ui.ugc.friend;

import android.view.View;

import com.calbenor.android.R;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.util.ViewUtils;

public class FriendsGuideFragment extends BasePresenter {

    private View guideView;

    @Override
    protected void onBindModel(EntityWrapper model) {
        guideView = getView();
        int messageId = "FRIENDS_USING_VAKA".equals(model.getTemplateType())?R.string.fb_friends_use_app:R.string.follow_recommend_tip_title;
        ViewUtils.setTextById(guideView, R.id.guide_text, guideView.getContext().getResources().getString(messageId));
    }
}
