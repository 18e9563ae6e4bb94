/*
 * Pager adapter that shows one full-size ImageView per album page and hands image loading to a
 * PptImgBinder. Views removed by destroyItem are kept and reused by instantiateItem. Selecting a
 * page prefetches that page's image. Setting the album passes it to the binder and requests every
 * page image for the cache.
 */
package com.calbenor.base.ppt;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {

    private List<View> recycledViews = new ArrayList<>();

    private AlbumInfo albumInfo;
    private PptImgBinder binder;

    AlbumPagerAdapter(AlbumPlayer player) {
        binder = new PptImgBinder(player);
        /**
         * 页面被选中时主动加载该页图片
         */
        player.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                binder.prefetchImage(position);
            }
        });
    }

    @Override
    public int getCount() {
        // Zero until setAlbumInfo has been called; after that, getPages() must be non-null.
        return albumInfo == null ? 0 : albumInfo.getPages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so no view is kept for a stale position.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView;
        if (!recycledViews.isEmpty()) {
            // Reuses the first recycled view and clears its old bitmap before binding. A reused
            // view keeps whatever scale type the binder last set, until the binder sets a new one.
            imageView = (ImageView) recycledViews.get(0);
            imageView.setImageBitmap(null);
            recycledViews.remove(imageView);
        } else {
            imageView = new ImageView(container.getContext());
            imageView.setImageBitmap(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        binder.bindImage(imageView, position);

        // -1 is MATCH_PARENT, so each page fills the pager in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(-1, -1));

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycledViews.add((View) object);
    }

    public void setAlbumInfo(AlbumInfo info) {
        this.albumInfo = info;

        // The binder must hold the album before cacheImages runs, because cacheImages reads the
        // binder's copy of the pages.
        binder.setAlbumInfo(info);

        binder.cacheImages();
    }
}
