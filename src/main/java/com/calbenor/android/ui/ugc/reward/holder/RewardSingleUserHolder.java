/*
 * Binds one ranked row of gift senders: the name, a bean text with the count colored, a small
 * avatar, the rank, and a click that reports an analytics event and then opens the sender's
 * profile.
 */
package com.calbenor.android.ui.ugc.reward.holder;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.reward.util.RewardAnalytics;
import com.calbenor.android.ui.ugc.reward.util.RewardCache;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class RewardSingleUserHolder extends BasePresenter {
    @Override
    protected void onBindModel(EntityWrapper model) {
        bindUser(model.getGiftUserDetail());
    }

    /**
     * A null gift leaves the row's views exactly as they were; this holder draws no placeholder
     * for a missing entry.
     */
    void bindUser(GiftUserDetail gift) {
        if (gift != null) {
            ViewUtils.setTextById(getView(), R.id.user_name, gift.username);
            String text = String.format(getView().getContext().getString(R.string.reward_send_x_beans), gift.bean);
            // the bean count sits between the first two spaces
            int start = text.indexOf(' ');
            int end = text.indexOf(' ', start + 1);
            SpannableString spannableString = new SpannableString(text);
            try {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getView().getContext(), R.color.C7));
                spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ignored) {
            }
            TextView tvBeans = (TextView) getView().findViewById(R.id.content);
            tvBeans.setText(spannableString);
            ImageBinder.bindUrlWithPlaceholder(
                    (ImageView) getView().findViewById(R.id.user_icon),
                    ImageUrlBuilder.buildSquareUrl(gift.icon, RewardCache.getSmallIconSize()),
                    R.drawable.home_user_header_default
            );
            // The click first reports the avatar event with the sender's uid and name, then opens
            // the profile by uid as a string.
            ViewUtils.setDebouncedClickListener(getView(), view -> {
                RewardAnalytics.trackAvatarClick(gift);
                NavigationUtils.openUserInfoById(getView().getContext(), String.valueOf(gift.uid), "");
            });
            ViewUtils.setTextById(getView(), R.id.index, String.valueOf(gift.index));

        }
    }
}
