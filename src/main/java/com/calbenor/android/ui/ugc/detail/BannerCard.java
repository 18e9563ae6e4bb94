/*
 * Shows a full-width banner carousel on a feed card, one image per banner entry in the bound
 * model. Each bind rebuilds the ImageView list and hands that same list to a new pager adapter,
 * which attaches and detaches the prebuilt views rather than creating new ones. Tapping a banner
 * that has a link opens it, either in a web view or through the URL dispatcher, and logs the tap.
 * On unbind, each banner's stored image URL is passed back to the view-tag helper.
 */
package com.calbenor.android.ui.ugc.detail;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.UrlDispatcher;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * banner卡片
 */

public class BannerCard extends BasePresenter {

    /**
     * Replaced on every bind and shared by reference with the adapter built in loadBanners;
     * onUnbind walks the list from the latest bind.
     */
    private List<ImageView> banners;     // Banner 列表

    @Override
    protected void onBindModel(EntityWrapper model) {
        loadBanners();
    }

    /**
     * Sizes the pager, then builds one ImageView per banner entry and gives them all to a new
     * adapter. With no banner data the list stays empty and the pager's adapter is cleared.
     */
    private void loadBanners() {
        ViewPager viewPager = getView().findViewById(R.id.ugc_banner_viewpager);
        applyBannerLayout(viewPager);

        banners = new ArrayList<>();
        // The list is reset before this check, so on missing data onUnbind iterates an empty list
        // instead of views from an earlier bind.
        if (getModel() == null || getModel().getBannerDetail() == null || getModel().getBannerDetail().banners == null) {
            viewPager.setAdapter(null);
            return;
        }
        int bannerW = ScreenUtils.getScreenWidth();
        // Same height rule as applyBannerLayout, so the requested image matches the pager size: a
        // 1080 px wide screen gives 1080 * 240 / 1080 = 240 px, and a 720 px screen gives 160 px.
        int bannerH = bannerW * 240 / 1080;
        for (int i = 0; i < getModel().getBannerDetail().banners.size(); ++i) {
            ImageView imageView = new ImageView(getView().getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image URL is resized to the banner size, and the banner background color shows
            // while the image loads.
            ImageBinder.bindUrlWithPlaceholder(imageView, ImageUrlBuilder.buildResizedUrl(getModel().getBannerDetail().banners.get(i).img, bannerW, bannerH),
                    R.color.ugc_feed_banner_background);
            // Copied into a final local so the click lambda captures this entry's link. An empty
            // or null link gets no listener, so that banner does nothing when tapped.
            final String url = getModel().getBannerDetail().banners.get(i).url;
            if (!TextUtils.isEmpty(url)) {
                imageView.setOnClickListener((view) -> {
                    // Any link starting with "http", which also covers "https", opens in a web
                    // view; every other link is parsed as a Uri and routed through the dispatcher.
                    if (url.startsWith("http")) {
                        NavigationUtils.openWebView(getView().getContext(), url, "");
                    } else {
                        UrlDispatcher.open(getView().getContext(), Uri.parse(url));
                    }
                    // Runs on every tap, after the navigation call.
                    FeedLogUtils.logBannerExposure();
                });
            }
            banners.add(imageView);
        }

        // The adapter keeps this list and the pager, so its page count equals the number of
        // banners built above.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(banners, viewPager);
        viewPager.setAdapter(bannerPagerAdapter);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();

        for (ImageView banner : banners) {
            // Reads the URL stored on each view under R.id.image_bind_url and passes it to
            // ViewTags.bindImageUrl; the cast assumes that tag holds a String.
            ViewTags.bindImageUrl(banner, (String) banner.getTag(R.id.image_bind_url));
        }
    }

    private void applyBannerLayout(View viewPage) {
        // The cast requires the pager's parent to be a FrameLayout; with any other parent this
        // throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPage.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.height = (ScreenUtils.getScreenWidth() * 240) / 1080;
        viewPage.setLayoutParams(layoutParams);
    }

    public static class BannerPagerAdapter extends PagerAdapter {

        private List<ImageView> banners;
        private ViewPager pager;

        BannerPagerAdapter(List<ImageView> banners, ViewPager pager) {
            this.banners = banners;
            this.pager = pager;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so a view matches only itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = banners.get(position);
            // The prebuilt view is added to the stored pager, not to the container argument. A
            // view can have only one parent, so it must be removed in destroyItem before the same
            // position is created again.
            pager.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view without discarding it; the same ImageView is reattached when the
            // page comes back.
            pager.removeView(banners.get(position));
        }
    }
}
