/*
 * Pages through local pictures in a ViewPager, one full-screen image per page. The input list is
 * copied at construction, so later changes to the caller's list do not reach the pager. Each page
 * is inflated, bound by file path, then resized from the media's stored width and height. The
 * inflated view itself is the page key, which is why isViewFromObject compares by identity.
 */
package com.ali.android.record.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewAdapter extends PagerAdapter {

    private Context context;
    private List<LocalMedia> pictures = new ArrayList<>();

    /**
     * A null list leaves the pager empty rather than failing.
     */
    public PicturePreviewAdapter(Context context, List<LocalMedia> pictures) {
        this.context = context;
        if (pictures != null) {
            this.pictures.clear();
            this.pictures.addAll(pictures);
        }
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_item_pic_preview, null);
        LocalMedia media = pictures.get(position);
        ImageView picture = (ImageView) view.findViewById(R.id.item_pic_preview_image);
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(picture)
                .uri(media.getPath())
                .type(2)
                .defaultResource(R.drawable.album_module_bg)
                .build()
        );
        // Sizing uses the dimensions recorded on the media, not those of the decoded bitmap.
        adjustImageScale(picture,media.getWidth(),media.getHeight());

        view.setTag(position);
        container.addView(view);
        return view;
    }

    /**
     * Wide or square images narrower than the screen are stretched to screen width with the ratio
     * kept (screen 1080, image 540x360 gives 1080x720). Tall images shorter than the screen are
     * fitted to screen height, or cropped to fill the screen if too wide (1080x1920 screen:
     * 300x600 gives 960x1920, 500x600 gives full screen with CENTER_CROP). Anything else keeps
     * CENTER_INSIDE; the cast requires a RelativeLayout parent.
     */
    private void adjustImageScale(ImageView imageView,int imageWidth,int imageHeight) {
        // 使用CENTER_INSIDE方式填充，让对应的图填充到屏幕中心
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if(imageWidth >= imageHeight) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if(imageWidth > 0 && imageWidth < ScreenUtils.getScreenWidth()) {
                params.width = ScreenUtils.getScreenWidth();
                params.height = ScreenUtils.getScreenWidth() * imageHeight / imageWidth;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            imageView.setLayoutParams(params);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if(imageHeight < ScreenUtils.getScreenHeight()) {
                int width = ScreenUtils.getScreenHeight() * imageWidth / imageHeight;
                if(width <= ScreenUtils.getScreenWidth()) {
                    params.height = ScreenUtils.getScreenHeight();
                    params.width = width;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }else{
                    params.height = ScreenUtils.getScreenHeight();
                    params.width = ScreenUtils.getScreenWidth();
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
