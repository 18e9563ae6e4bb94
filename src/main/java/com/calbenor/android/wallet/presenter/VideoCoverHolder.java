/*
 * Binds a video card one third of the screen wide. It sizes the item to a 3:4 cell, loads the
 * cover with a placeholder color that depends on the item's position, and opens the video detail
 * on tap. onBindModel sets itemView before anything else, because both sizing and cover loading
 * read it. The cover URL is kept in a field so onUnbind can tag the image view with it.
 */
package com.calbenor.android.wallet.presenter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.feed.FeedCardUtils;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class VideoCoverHolder extends BasePresenter {

    private View itemView;
    private ImageView coverView;
    private String coverUrl;

    @Override
    protected void onBindModel(EntityWrapper data) {
        itemView = getView();
        adjustHeight();
        // A card without a base detail gets no cover, but still gets sizing and click handling.
        BaseDetail detail = data.getBaseDetail();
        if (detail != null) {
            loadCover(data, detail);
        }
        ViewUtils.setOnClickById(itemView, R.id.rl_root, view -> {
            MGMediaInfo info = new MGMediaInfo(data.getEntity());
            // The card rect is taken at tap time, so it reflects the card's current place on
            // screen.
            info.getConfig().setCardRect(FeedCardUtils.toRect(getView()));
            NavigationUtils.openVideoDetailByMedia(itemView.getContext(), info, null);
        });
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        ViewTags.bindImageUrl(coverView, coverUrl);
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onHide() {
        super.onHide();

    }

    private void loadCover(EntityWrapper data, BaseDetail detail) {
        coverView = itemView.findViewById(R.id.iv_video_cover);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(itemView.getContext().getResources().getColor(UgcVideoHelper.getCoverColor(data.getPosition())));
        // The URL is stored so onUnbind can tag the image view with it.
        coverUrl = ImageUrlBuilder.buildCoverUrl(detail, 3);
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(coverView)
                .uri(coverUrl)
                .type(1)
                .defaultDrawable(gradientDrawable)
                .observer(new ImageBinder.BindObserverAdapter() {
                    @Override
                    public void onStart(String uri) {
                        // Marks the picture as loaded for exposure tracking as soon as the request
                        // starts, not when it finishes.
                        data.getExposureInfo().setPicloaded(true);
                    }
                }).build());
    }

    private void adjustHeight() {
        int width = ScreenUtils.getScreenWidth() / 3;
        // For a 1080 px wide screen: width 360, height 480.
        int height = (int) (width * 1.33333333f);
        // New plain params replace any existing ones, with full parent width and the computed
        // height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        itemView.setLayoutParams(layoutParams);
    }
}
