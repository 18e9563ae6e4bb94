/*
 * Binds a header item whose sub-entities hold up to three ranked gift senders. Three inner
 * RewardUserHolder slots are attached to their layouts in setView, and onBindModel reorders the
 * ranks into those slots so that rank i lands in the layout lay_reward_user_(i+1). A slot with no
 * entry shows placeholders. The same bind also starts a scrolling marquee text.
 */
package com.calbenor.android.ui.ugc.reward.holder;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.reward.util.RewardAnalytics;
import com.calbenor.android.ui.ugc.reward.util.RewardCache;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.Arrays;
import java.util.List;

public class RewardTopUsersHolder extends BasePresenter {

    /**
     * There are exactly three inner holders; setView must run before onBindModel, because binding
     * reads views through them.
     */
    private List<RewardUserHolder> holders = Arrays.asList(
    new RewardUserHolder(), new RewardUserHolder(), new RewardUserHolder()
    );

    @Override
    public void setView(View itemView) {
        super.setView(itemView);

        // Index i of this array is the layout for holders.get(i), so holder 0 is
        // lay_reward_user_2, holder 1 is lay_reward_user_1 and holder 2 is lay_reward_user_3.
        int[] ids = new int[]{
                R.id.lay_reward_user_2,
                R.id.lay_reward_user_1,
                R.id.lay_reward_user_3,
        };

        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).setView(itemView.findViewById(ids[i]));
        }
    }

    @Override
    protected void onBindModel(EntityWrapper model) {
        for (int i = 0; i < holders.size(); i++) {
            // Rank 0 goes to holder 1 (lay_reward_user_1), rank 1 to holder 0 (lay_reward_user_2),
            // and rank 2 to holder 2 (lay_reward_user_3).
            RewardUserHolder holder = holders.get(getHolderIndex(i));
            // When fewer than three sub-entities exist, the missing ranks bind null, which makes
            // those slots show placeholders.
            Entity entity = model.getSubEntity().size() > i ? model.getSubEntity().get(i) : null;
            holder.bindUser(entity == null ? null : entity.giftUserDetail);
        }

        TextView tvMarquee = (TextView) getView().findViewById(R.id.radio_marquee);
        tvMarquee.setEnabled(true);
        // A marquee TextView only scrolls while it is selected; a repeat limit of -1 makes it
        // scroll without end.
        tvMarquee.setSelected(true);
        tvMarquee.setFocusable(true);
        tvMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvMarquee.setMarqueeRepeatLimit(-1);
    }

    private int getHolderIndex(int pos) {
        // the first-ranked user is shown in the middle slot
        switch (pos) {
            case 0: return 1;
            case 1: return 0;
            case 2: return 2;
            // This branch is not reached, because the loop only passes 0 to 2; a -1 result would
            // make List.get throw.
            default: return -1;
        }
    }

    /**
     * One top-ranked slot. Its bind uses the large icon size and, unlike the single row holder,
     * resets its views to placeholders when there is no sender.
     */
    public class RewardUserHolder extends BasePresenter {

        @Override
        protected void onBindModel(EntityWrapper model) {
            bindUser(model.getGiftUserDetail());
        }

        void bindUser(GiftUserDetail gift) {
            if (gift != null) {
                ViewUtils.setTextById(getView(), R.id.user_name, gift.username);
                String text = String.format(getView().getContext().getString(R.string.reward_x_beans), gift.bean);
                // the bean count runs up to the first space
                int end = text.indexOf(' ');
                SpannableString spannableString = new SpannableString(text);
                try {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getView().getContext(), R.color.C7));
                    spannableString.setSpan(colorSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }
                TextView tvBeans = (TextView) getView().findViewById(R.id.content);
                tvBeans.setText(spannableString);
                ImageBinder.bindUrlWithPlaceholder(
                        (ImageView) getView().findViewById(R.id.user_icon),
                        ImageUrlBuilder.buildSquareUrl(gift.icon, RewardCache.getLargeIconSize()),
                        R.drawable.home_user_header_default
                );
                ViewUtils.setDebouncedClickListener(getView(), view -> {
                    RewardAnalytics.trackAvatarClick(gift);
                    NavigationUtils.openUserInfoById(getView().getContext(), String.valueOf(gift.uid), "");
                });
                ViewUtils.setTextById(getView(), R.id.index, String.valueOf(gift.index));
            } else {
                // Placeholders reset every field, so a recycled slot does not keep a previous
                // sender's data.
                ViewUtils.setTextById(getView(), R.id.user_name, "-");
                ViewUtils.setTextById(getView(), R.id.content, "");
                ImageView iv = (ImageView) getView().findViewById(R.id.user_icon);
                iv.setImageResource(R.drawable.bg_chart_user_def);
                ViewUtils.setTextById(getView(), R.id.index, "-");
            }
        }
    }
}
