/*
 * Fills the tips text with a formatted string resource, passing the current model's count of
 * anonymous likes as the only format argument.
 */
package com.calbenor.android.ui.ugc.detail;

import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;

public class AnonymityTipsCard extends BasePresenter {
    @Override
    protected void onBindModel(EntityWrapper myEntityWrapper) {
        TextView textView = getView().findViewById(R.id.tips_content_text);
        // Reads the count from getModel() rather than the passed wrapper, and the resource must
        // carry a format slot that accepts that count.
        textView.setText(String.format(getView().getContext().getString(R.string.video_detail_likes_anonymity_tips), getModel().getCustomInfo().getLikesAnonymousCount()));
    }
}
