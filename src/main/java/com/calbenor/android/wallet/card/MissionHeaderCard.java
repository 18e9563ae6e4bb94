/*
 * Binds the mission list header from the mission manager's settings, which are read again on every
 * bind: the banner picture and name, plus rule and guide links that open a web view and are hidden
 * when their URL is empty.
 */
package com.calbenor.android.wallet.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.model.mission.MissionMiscConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.image.ImageBinder;

/**
 * Head of the mission list: the banner from the mission settings, and links to the rule and guide
 * pages when the settings name them.
 */
public class MissionHeaderCard extends BasePresenter {

    @Override
    protected void onBindModel(EntityWrapper model) {
        MissionMiscConfig config = ServiceRegistry.getMissionManager().getMiscConfig();
        ImageBinder.bindUrl((ImageView) getView().findViewById(R.id.mission_header_banner), config.getBannerPicUrl());
        ((TextView) getView().findViewById(R.id.mission_header_title)).setText(config.getBannerShowName());
        bindLink(R.id.mission_header_rule, config.getRuleUrl());
        bindLink(R.id.mission_header_guide, config.getGuideUrl());
    }

    private void bindLink(int id, String url) {
        TextView link = getView().findViewById(id);
        // The click listener is set even on a hidden link. The web page title is the link's own
        // text, read at click time.
        link.setVisibility(CollectionUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        link.setOnClickListener(v -> NavigationUtils.openWebView(v.getContext(), url, link.getText().toString()));
    }
}
