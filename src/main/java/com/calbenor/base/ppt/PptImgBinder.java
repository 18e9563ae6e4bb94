/*
 * Binds album page images into pager ImageViews and warms the image cache. Non-http URLs go
 * straight to ImageBinder. For http URLs a placeholder is shown first. On the very first bind, a
 * cached half-screen-width thumbnail is used and then the full image, or failing that the cached
 * full image. Later binds go through ImageBinder's request path. Network loads tag the view with
 * the URL so a result is dropped if the view was rebound, and load callbacks set Picture.loaded
 * and call reportError on the player's statistics.
 */
package com.calbenor.base.ppt;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.calbenor.base.R;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.AlbumItem;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class PptImgBinder {
    private AlbumPlayer player;
    private AlbumInfo albumInfo;
    /**
     * Only the first bindImage call for an http page may use cached bytes directly; it turns false
     * after that call whatever the outcome.
     */
    private boolean firstBind = true;

    PptImgBinder(AlbumPlayer player) {
        this.player = player;
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    void cacheImages() {
        if (albumInfo.getPages() == null) {
            return;
        }
        // Requests every http page image up front so later binds can find its bytes in the cache;
        // non-http URLs are skipped.
        for (Picture page : albumInfo.getPages()) {
            if (!TextUtils.isEmpty(page.getImgUrl()) && page.getImgUrl().startsWith("http")) {
                ImageLoadManager.getInstance().loadUrl(page.getImgUrl());
            }
        }
    }

    void bindImage(ImageView imageView, int position) {
        // position must lie within the page list. An empty URL leaves the view as the adapter
        // cleared it.
        Picture picture = albumInfo.getPages().get(position);
        if (!TextUtils.isEmpty(picture.getImgUrl())) {
            if (!picture.getImgUrl().startsWith("http")) {
                ImageBinder.bindUrl(imageView, picture.getImgUrl());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // The placeholder stays until cached or downloaded bytes replace it.
                imageView.setImageResource(R.drawable.bg_album_default);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                byte[] bytes = ImageLoadManager.getInstance().getCachedBytes(picture.getImgUrl());

                // Builds the key with the same scheme as getCoverUrl, so a cover thumbnail cached
                // under that URL is found here.
                byte[] thumbnail = ImageLoadManager.getInstance().getCachedBytes(
                        buildThumbUrl(picture.getImgUrl(), picture.getWidth(), picture.getHeight()));

                if (thumbnail == null) {
                    Log.e("PptImgBinder", "bindCover: thumbnail == null");
                }

                // First bind with a cached thumbnail shows it, then loads the full image. First
                // bind with only full bytes shows those. Every other case, including all later
                // binds, goes through the loader.
                if (thumbnail != null && firstBind) {
                    Log.e("PptImgBinder", "bindCover: thumbnail != null");
                    setBitmapBytes(imageView, thumbnail);

                    bindNetworkImage(imageView, picture);
                } else if (bytes != null && firstBind) {
                    setBitmapBytes(imageView, bytes);
                } else {
                    bindLoaderImage(imageView, picture);
                }

                firstBind = false;
            }
        }
    }

    private void setBitmapBytes(ImageView imageView, byte[] bytes) {
        ImageBinder.bindBytes(imageView, bytes);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void bindNetworkImage(ImageView imageView, Picture picture) {
        String url = picture.getImgUrl();
        // The tag ties the view to this URL; a recycled view bound to another page gets a new tag,
        // so the older result is ignored.
        imageView.setTag(R.id.image_bind_url, url);

        byte[] bytes = ImageLoadManager.getInstance().getCachedBytes(url);

        if (bytes != null) {
            if (imageView.getTag(R.id.image_bind_url) == null || !imageView.getTag(R.id.image_bind_url).equals(url)) {
                return;
            }

            setBitmapBytes(imageView, bytes);
        } else {
            ImageLoadManager.getInstance().loadImage(ImageLoadManager.ImageRequest.newBuilder()
                    .setUrl(url).setPriority(1).setObserver(new ImageLoadManager.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(String url, byte[] bytes) {
                            // Set before the tag check, so the page counts as loaded even if its
                            // view was rebound.
                            picture.setLoaded(true);

                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if (imageView.getTag(R.id.image_bind_url) == null || !imageView.getTag(R.id.image_bind_url).equals(url)) {
                                return;
                            }

                            setBitmapBytes(imageView, bytes);
                        }

                        @Override
                        public void onLoadFailed() {
                            // A failed load is reported with code 0 and message 0.
                            player.getAlbumStatics().reportError(0, 0);
                        }
                    }).build()
            );
        }
    }

    private void bindLoaderImage(ImageView imageView, Picture picture) {
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(imageView)
                .uri(picture.getImgUrl())
                .priority(1)
                .defaultResource(R.drawable.bg_album_default)
                .observer(new ImageBinder.BindObserver() {
                    @Override
                    public void onStart(String url) {
                        // Setting loaded in onStart means reportEnd counts the page as loaded once
                        // the request begins.
                        picture.setLoaded(true);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    }

                    @Override
                    public void onFinish() {
                        // Each finished loader request calls reportError(0, 0).
                        player.getAlbumStatics().reportError(0, 0);
                    }
                })
                .build()
        );
    }

    void prefetchImage(int position) {
        Picture picture = albumInfo.getPages().get(position);
        // Warms the cache at priority 0, where bind loads use 1; no observer is attached, so no
        // view is touched.
        if (!TextUtils.isEmpty(picture.getImgUrl()) && picture.getImgUrl().startsWith("http")) {
            ImageLoadManager.getInstance().loadImage(ImageLoadManager.ImageRequest.newBuilder().setUrl(picture.getImgUrl())
                    .setPriority(0).build());
        }
    }

    public static String getCoverUrl(EntityWrapper entity) {
        // Null when the entity has no picture detail or an empty album list; otherwise the
        // thumbnail URL of the first item.
        if (entity.getPictureDetail() == null || CollectionUtils.isEmpty(entity.getPictureDetail().albumList)) {
            return null;
        } else {
            AlbumItem item = entity.getPictureDetail().albumList.get(0);
            return buildThumbUrl(item.imageUrl, item.width, item.height);
        }
    }

    private static String buildThumbUrl(String url, int width, int height) {
        // Requests half the screen width and a height/width ratio. Example: a 1080 px screen and
        // an 800x600 image give width 540 and ratio 0.75. A zero width makes the float ratio
        // infinite, or NaN when the height is also zero.
        return ImageUrlBuilder.buildRatioUrl(url, ScreenUtils.getScreenWidth() / 2, (float) height / width);
    }
}
