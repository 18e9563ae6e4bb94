/*
 * Shows a ranked list of users who sent gifts to the user whose id is passed in the "id" argument,
 * loaded from the gift gateway endpoint with toMageId set to that id. createPage builds a
 * SimpleFeedPage whose observer runs after each data change: it first writes the current user's
 * own rank into the bottom bar, then, for a request at position 0, folds up to three leading items
 * into one REWARD_CHART_HEADER item. loadData sets up the header, the signed-in user's bottom bar
 * and the go button. onShow and onHide report page events, and newInstance is the factory that
 * supplies the argument that getTargetMageId reads.
 */
package com.calbenor.android.ui.ugc.reward;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.reward.util.RewardAnalytics;
import com.calbenor.android.ui.ugc.reward.util.RewardCache;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.StatusBarUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class RewardChartFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole layout is shifted down by the status bar height, so its content does not sit
        // under the status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(view.getContext());
        view.setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    protected FeedPage createPage() {
        final SimpleFeedPage page = new SimpleFeedPage();

        final String url = UrlConfig.buildUrl("/gateway/gift/v1/giftPopDetailList");
        page.getLoader().setUrl(url);
        page.getLoader().setTag("rewardlist");
        // The builder runs for each request and reads the argument each time; when no id was
        // given, toMageId is sent as an empty string.
        page.getLoader().setUrlBuilder((requestUrl, params, operate) -> {
            params.putParam("toMageId", getTargetMageId());
            return requestUrl;
        });

        page.addObserver(new DataObserver() {
            @Override
            protected void onDataChanged(DataObserver.PageRequest request) {
                super.onDataChanged(request);
                // This runs before the merge below, so it still sees the top entries as separate
                // items and can match the current user among them.
                highlightSelfGift();
                // Only a request at position 0 rebuilds the header; other requests leave the
                // loaded items as they are.
                if (request.position == 0) {
                    // the first three entries are merged into one header item
                    List<Entity> entities = new ArrayList<>();

                    int count = page.getCount();
                    // Index 0 is read and removed on each pass, so the loop takes the next ranked
                    // item every time. With 2 items loaded the header gets 2 entries, and with 0
                    // items an empty header is still inserted.
                    for (int i = 0; i < Math.min(count, 3); i++) {
                        entities.add(page.getItem(0).getEntity());
                        page.removeItem(0);
                    }

                    Entity entity = new Entity();
                    entity.templateType = "REWARD_CHART_HEADER";
                    entity.reportType = "REWARD_CHART_HEADER";
                    // The header carries the removed entries in their original rank order as its
                    // sub-entities.
                    entity.sub_entity = entities;

                    page.addItem(0, new EntityWrapper(entity));
                }
            }
        });

        return page;
    }

    /**
     * Scans every loaded row for a gift whose uid matches the signed-in user and writes that row's
     * bean text and rank into the bottom bar views content_bot and index_bot. It returns early
     * when nobody is signed in. If several rows match, each one overwrites the same views, so the
     * last match is what stays shown.
     */
    private void highlightSelfGift() {
        User currentUser = ServiceRegistry.getUserManager().getUser();
        if (currentUser == null) {
            return;
        }

        int count = pageController.getCount();
        for (int i = 0; i < count; i++) {
            GiftUserDetail gift = pageController.getItem(i).getGiftUserDetail();
            // gift.uid is turned into text before the comparison because the user's uid is a
            // String.
            if (gift == null || !currentUser.getUid().equals(String.valueOf(gift.uid))) {
                continue;
            }

            String text = String.format(getView().getContext().getString(R.string.reward_send_x_beans), gift.bean);
            // the bean count sits between the first two spaces
            int start = text.indexOf(' ');
            int end = text.indexOf(' ', start + 1);
            SpannableString spannableString = new SpannableString(text);
            // If the text has no space, start is -1 and setSpan throws; the catch keeps the plain,
            // uncolored text instead of failing the bind.
            try {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getView().getContext(), R.color.C7));
                spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ignored) {
            }

            TextView tvBeans = (TextView) getView().findViewById(R.id.content_bot);
            tvBeans.setText(spannableString);
            ViewUtils.setTextById(getView(), R.id.index_bot, String.valueOf(gift.index));
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The user is read once here and captured by the click listener below, so later sign-in
        // changes are not seen until loadData runs again.
        User currentUser = ServiceRegistry.getUserManager().getUser();
        HeaderView headerView = (HeaderView) getView().findViewById(R.id.header_view);
        headerView.setTitleRes(R.string.reward_chart_title);
        headerView.setBackClickListener(v -> getActivity().onBackPressed());

        // The bar appears only when someone is signed in and the chart belongs to another user; on
        // one's own chart, or when signed out, it is hidden.
        if (currentUser != null && !getTargetMageId().equals(currentUser.getMageId())) {
            ViewUtils.setVisibilityById(getView(), R.id.host_user_layout, View.VISIBLE);
            ViewUtils.setTextById(getView(), R.id.user_name_bot, currentUser.getNickname());
            ImageBinder.bindUrlWithPlaceholder(
                    (ImageView) getView().findViewById(R.id.user_icon_bot),
                    ImageUrlBuilder.buildSquareUrl(currentUser.getAvatarUrl(), RewardCache.getSmallIconSize()),
                    R.drawable.home_user_header_default
            );
        } else {
            ViewUtils.setVisibilityById(getView(), R.id.host_user_layout, View.GONE);
        }

        ViewUtils.setDebouncedOnClickById(getView(), R.id.btn_go, v -> {
            RewardAnalytics.trackRewardButtonClick();
            // Posts the target id as a REWARD_GO sync event and then closes the hosting activity;
            // the null check avoids a crash if the fragment has already been detached.
            SyncManager.getInstance().post(SyncEvent.SyncType.REWARD_GO, getTargetMageId());
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        ViewUtils.setDebouncedOnClickById(getView(), R.id.host_user_layout, v -> {
            // The listener is set whether or not the bar is visible, so it checks again for a
            // signed-in user before opening their profile.
            if (currentUser != null) {
                NavigationUtils.openUserInfoById(
                        getActivity(),
                        currentUser.getUid(),
                        ""
                );
            }
        });

    }

    private String getTargetMageId() {
        // getArguments is expected to be non-null, as newInstance always sets it; a null or empty
        // id is turned into "".
        String id = getArguments().getString("id");
        return CollectionUtils.isEmpty(id) ? "" : id;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.reward_chart_fragment;
    }

    @Override
    protected void onShow() {
        super.onShow();
        RewardAnalytics.trackRewardListShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Hiding reports through AnalyticsReporter.report under the same page name that onShow
        // reports through reportPageView.
        RewardAnalytics.trackRewardListClick();
    }

    /**
     * Stores mageId under "id", the key that getTargetMageId reads back.
     */
    public static RewardChartFragment newInstance(String mageId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", mageId);
        RewardChartFragment fragment = new RewardChartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
