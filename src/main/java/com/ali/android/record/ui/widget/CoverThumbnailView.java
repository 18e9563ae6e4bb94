/*
 * Shows a video cover image inside a container. It sizes the preview ImageView from the source
 * width and height, then asks ImageBinder to load the image at that size. Construction inflates
 * the layout and layers a full-size background plus a looping Lottie guide badge on top;
 * removeGuideViews takes both away. loadCover sizes against the container's current laid-out size
 * and defers the layout change and image request with post, while loadThumbnail uses a fixed
 * 72x130 dp frame and applies everything at once. Both go through fitLayoutParams, which also dims
 * the background for landscape sources.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.widget.ImageLottieView;

public class CoverThumbnailView extends FrameLayout {

    private View coverContainer;
    private View coverBackground;
    private ImageView previewImage;
    private ImageLottieView guideLottie;
    private ImageView lottieBackground;

    public CoverThumbnailView(Context context) {
        this(context, null);
    }

    public CoverThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_cover_thumbnail, this);
        coverContainer = findViewById(R.id.edit_cover_container);
        coverBackground = findViewById(R.id.edit_cover_bg);
        previewImage = findViewById(R.id.edit_video_cover_image_preview);
        // The guide views are added after inflation so they draw above the inflated cover views.
        addGuideViews(context);
    }

    /**
     * 增加封面导引
     *
     * @param context 上下文
     */
    public void addGuideViews(Context context) {
        lottieBackground = new ImageView(context);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lottieBackground.setBackgroundResource(R.drawable.bg_cover_lottie);
        lottieBackground.setLayoutParams(params);
        addView(lottieBackground);
        guideLottie = new ImageLottieView(context, "cover_guide.json", R.drawable.cover_guide_ic);
        // The guide badge is a 56 dp square pinned to the top right, 55 dp down and 4 dp in from
        // the right edge, while its background above fills the whole view.
        FrameLayout.LayoutParams lottieParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(56.0F), ScreenUtils.dpToPx(56.0F));
        lottieParams.topMargin = ScreenUtils.dpToPx(55.0F);
        lottieParams.rightMargin = ScreenUtils.dpToPx(4.0F);
        lottieParams.gravity = Gravity.RIGHT;
        guideLottie.setLayoutParams(lottieParams);
        addView(guideLottie);
        guideLottie.playLooped(true);
    }

    /**
     * 移除封面引导
     */
    public void removeGuideViews() {
        // The null check covers a guide that was never created; the background is removed under
        // the same check because both are created together.
        if (guideLottie != null) {
            guideLottie.stopAnimation();
            removeView(guideLottie);
            removeView(lottieBackground);
        }
    }

    public void loadCover(final int width, final int height, final String url) {
        try {
            // These are the container's laid-out sizes, which are 0 before the first layout pass.
            // A 0 source width or height falls back to the container size so the fit still has a
            // ratio to work with.
            final int containerWidth = coverContainer.getWidth();
            final int containerHeight = coverContainer.getHeight();
            int srcWidth = width;
            int srcHeight = height;
            if (srcWidth == 0) {
                srcWidth = containerWidth;
            }
            if (srcHeight == 0) {
                srcHeight = containerHeight;
            }
            final FrameLayout.LayoutParams layoutParams = (LayoutParams) previewImage.getLayoutParams();
            // When the source size differs from the container the preview is fitted; otherwise it
            // takes the container size exactly.
            if (srcWidth != containerWidth || srcHeight != containerHeight) {
                fitLayoutParams(layoutParams, containerWidth, containerHeight, srcWidth, srcHeight);
            } else {
                layoutParams.height = srcHeight;
                layoutParams.width = srcWidth;
            }
            fitLayoutParams(layoutParams, containerWidth, containerHeight, srcWidth, srcHeight);
            coverBackground.getLayoutParams().height = containerHeight;
            coverBackground.getLayoutParams().width = containerWidth;
            // Posting defers applying the params and starting the load to a later message on the
            // view's queue. The request uses the fitted width and height so the loaded image
            // matches the preview size.
            previewImage.post(() -> {
                previewImage.setLayoutParams(layoutParams);
                coverBackground.requestLayout();
                ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder().view(previewImage).uri(url).width(layoutParams.width).height(layoutParams.height).type(2).build());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the preview into a fixed 72x130 dp frame and loads the thumbnail image.
     */
    public void loadThumbnail(int width, int height, String url) {
        // At density 3, for example, this frame is 216 x 390 px.
        int containerWidth = ScreenUtils.dpToPx(72.0F);
        int containerHeight = ScreenUtils.dpToPx(130.0F);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) previewImage.getLayoutParams();
        fitLayoutParams(layoutParams, containerWidth, containerHeight, width, height);
        coverBackground.getLayoutParams().height = containerHeight;
        coverBackground.getLayoutParams().width = containerWidth;
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder().view(previewImage).uri(url).width(layoutParams.width).height(layoutParams.height).type(2).build());
        previewImage.setLayoutParams(layoutParams);
        coverBackground.requestLayout();
    }

    /**
     * Sets the preview width to the container width. A landscape source (wider than tall) gets a
     * height scaled by the source ratio and a translucent black backdrop; a portrait or square
     * source fills the container height, so its ratio is not kept. Example: container 216 x 390
     * with source 1280 x 720 gives 216 * 720 / 1280 = 121 after integer division, the multiply
     * running first. If either source side is 0 the params are left unchanged.
     */
    private void fitLayoutParams(FrameLayout.LayoutParams layoutParams, int containerWidth, int containerHeight, int srcWidth,
                                 int srcHeight) {
        if (srcWidth != 0 && srcHeight != 0) {
            layoutParams.width = containerWidth;
            if (srcWidth > srcHeight) { // 封面是横向的
                layoutParams.height = layoutParams.width * srcHeight / srcWidth;
                coverBackground.setBackgroundColor(Color.argb(81, 0, 0, 0));
            } else {
                layoutParams.height = containerHeight;
            }
        }
    }

}
