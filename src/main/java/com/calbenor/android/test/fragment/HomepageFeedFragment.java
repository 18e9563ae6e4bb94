/*
 * Shows a popular feed in a two-column vertical waterfall grid, where every fetched item appears
 * twice so that two image-argument variants from DebugSettings can be compared side by side.
 * createPage builds the page controller and points its loader at the popular endpoint. loadData
 * then installs the layout manager and item spacing on the recycler view. Refresh and load-more
 * results both pass through duplicateItems before they reach the base page. Each copy may get its
 * cover URL rewritten with resize parameters plus that slot's debug arguments.
 */
package com.calbenor.android.test.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.calbenor.android.ui.widgets.recycleview.decoration.StaggeredItemDecoration;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.SpeedWaterfallLayoutManager;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.model.detail.ImageCoverDetail;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomepageFeedFragment extends ListFragment {
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    protected void loadData() {
        super.loadData();

        // This runs after super.loadData(). It uses two spans stacked vertically, and the instance
        // is kept in the field so subclasses can reach it.
        layoutManager = new SpeedWaterfallLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(StaggeredItemDecoration.createDefault());
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected FeedPage createPage() {
        pageController = new ImageSizeFeedPage();
        pageController.getLoader().setUrl(UrlConfig.buildUrl("/gateway/homepage/v2/popular"));
        // The builder only adds a page size of 20 to the request parameters and returns the URL
        // unchanged.
        pageController.getLoader().setUrlBuilder((url, params, operate) -> {
            params.putParam("pgSize", "20");
            return url;
        });
        return pageController;
    }

    /**
     * This page controller doubles each batch before the base class receives it, so refresh and
     * load-more get the same treatment.
     */
    public class ImageSizeFeedPage extends SimpleFeedPage {
        @Override
        protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> data) {
            super.onRefreshSucceeded(head, duplicateItems(data));
        }

        @Override
        protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> data) {
            super.onLoadMoreSucceeded(head, duplicateItems(data));
        }

        // Each item is listed twice, once per debug image argument set.
        private List<EntityWrapper> duplicateItems(List<EntityWrapper> data) {
            List<EntityWrapper> result = new ArrayList<>();
            // For N incoming items the result holds 2N, in pairs: slot 0 and then slot 1 of the
            // same item, in server order.
            for (EntityWrapper wrapper : data) {
                result.add(withImageSize(wrapper, 0));
                result.add(withImageSize(wrapper, 1));
            }
            return result;
        }

        private EntityWrapper withImageSize(EntityWrapper wrapper, int imgIndex) {
            // When this slot has no debug arguments, the original wrapper is returned, so both
            // entries of a pair can be the same object.
            if (!CollectionUtils.isEmpty(DebugSettings.getDebugImgArgs(imgIndex))) {
                // The Gson round trip builds a separate Entity, so rewriting the cover URL below
                // leaves the original entity, and the other slot that may share it, untouched.
                String jsonStr = new Gson().toJson(wrapper.getEntity());
                Entity copy = new Gson().fromJson(jsonStr, Entity.class);
                wrapper = new EntityWrapper(copy);
                ImageCoverDetail imageCover = wrapper.getBaseDetail().getImageCover();
                imageCover.url = resizeImageUrl(imageCover.url, imageCover.width, imageCover.height, imgIndex);
            }
            return wrapper;
        }

        private String resizeImageUrl(String url, int width, int height, int imgIndex) {
            // Only URLs containing the substring "mage" are rewritten; all other URLs are returned
            // as given.
            if (!CollectionUtils.isEmpty(url) && url.contains("mage")) {
                String oldResizeParams = StringUtils.substringBetween(url, "x-oss-process=", "&");
                String newResizeParams = "x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height + DebugSettings.getDebugImgArgs(imgIndex);
                if (CollectionUtils.isEmpty(oldResizeParams)) {
                    String separator = "&";
                    if (!url.contains("?")) {
                        separator = "?";
                    }
                    url = url + separator + newResizeParams;
                } else {
                    // Otherwise, every occurrence of the text found between x-oss-process= and the
                    // next & is replaced with the new parameter string.
                    url = url.replace(oldResizeParams, newResizeParams);
                }
            }
            return url;
        }
    }
}
