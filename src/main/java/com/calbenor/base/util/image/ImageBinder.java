/*
 * Binds images into ImageViews from a network URL, a local URI or raw bytes, choosing the path
 * from the request's type code. dispatchRequest routes each BindRequest: network URLs go through
 * loadWithCache, which reads ImageLoadManager's byte cache or starts a download, and the bytes
 * then reach loadIntoView as type 3 for Glide to decode; other URIs go to Glide directly. The URL
 * being bound is stored as a view tag, and a finished download is applied only if the tag still
 * matches. While a download is pending, the request holds the view only through a weak reference.
 * A BindObserver can hook the moment bytes arrive, which the fallback-URI mode uses to chain a
 * second load.
 */
package com.calbenor.base.util.image;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;

import java.lang.ref.WeakReference;

import lombok.Builder;

public class ImageBinder {

    /**
     * cancel loading of this url
     */
    public static void cancel(String url) {
        ImageLoadManager.getInstance().cancelLoad(url);
    }

    public static void cancelBinding(View imageView, String url) {
        // A destroyed activity means the view's context is gone, so Glide is not asked to clear
        // it.
        if (ViewUtils.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Clears Glide's pending request on the view first, then drops the ImageLoadManager
        // download for the same URL.
        Glide.with(imageView).clear(imageView);
        cancel(url);
    }

    /**
     * bind url into imageView
     */
    public static void bindUrl(ImageView view, String imageUrl) {
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                                                           .view(view)
                                                           .uri(imageUrl)
                                                           .build());
    }

    /**
     * bind url into imageView with default image
     */
    public static void bindUrlWithPlaceholder(ImageView view, String imageUrl, int placeholder) {
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                                                           .view(view)
                                                           .uri(imageUrl)
                                                           .defaultResource(placeholder)
                                                           .build());
    }

    /**
     * show bytes to imageView
     */
    public static void bindBytes(ImageView imageView, byte[] bytes) {
        if (ViewUtils.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Two-pass decode: the first pass only reads the image size, which decides the sample size
        // for the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        float scaleX = options.outWidth / ScreenUtils.getScreenWidth();
        options.inJustDecodeBounds = false;
        // For example, a 2160-pixel-wide image on a 1080-pixel-wide screen gives a scale of 2, so
        // every second pixel is kept; images narrower than the screen are clamped to a sample size
        // of 1.
        options.inSampleSize = (int) Math.max(scaleX, 1.0f);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
    }

    public static void dispatchRequest(BindRequest request) {
        // Type 0 means "detect": an http prefix selects the cached network path at priority 1,
        // anything else is handed to Glide as a URI; with no URI, type stays 0 and falls to the
        // placeholder.
        if (request.type == 0 && !CollectionUtils.isEmpty(request.uri)) {
            if (request.uri.startsWith("http")) {
                request.type = 1;
                request.priority = 1;
            } else {
                request.type = 2;
            }
        }

        switch (request.type) {
            case 1:
                checkUrl(request.uri);
                loadWithCache(request);
                break;
            case 2:
            case 3:
                loadIntoView(request);
                break;
            // Type 5 loads uri first and then switches to uri2.
            case 5:
                retryWithFallbackUri(request);
                break;
            default:
                showPlaceholder(request);
                break;
        }
    }

    private static void loadWithCache(final BindRequest request) {
        if (shouldSkip(request)) {
            return;
        }
        ImageView imageView = getTargetView(request);
        if (imageView == null) {
            return;
        }
        // Tags the view with the URL before loading, so a later download can check that the view
        // was not rebound meanwhile.
        saveBindUrl(imageView, request.uri);
        showPlaceholder(request);

        final byte[] data = ImageLoadManager.getInstance().getCachedBytes(request.uri);
        if (data != null) {
            if (request.observer != null) {
                request.observer.onStart(request.uri);
            }
            applyBytes(request, data);
        } else {
            // The download may outlive the view, so the strong reference is swapped for a weak
            // one; getTargetView then resolves through it and yields null once the view is
            // collected.
            request.imageViewWeakReference = new WeakReference<>(request.view);
            request.view = null;

            ImageLoadManager.getInstance()
                            .loadImage(ImageLoadManager.ImageRequest.newBuilder()
                                                                    .setUrl(request.uri)
                                                                    .setTag(request.tag)
                                                                    .setPriority(request.priority)
                                                                    .setStorage(request.storage)
                                                                    .setObserver(new ImageLoadManager.ImageLoadListener() {
                                                                        @Override
                                                                        public void onLoadSuccess(String url,
                                                                                byte[] data) {
                                                                            // The view is looked up again because it may have
                                                                            // been collected while downloading.
                                                                            final ImageView imageView =
                                                                                    getTargetView(request);
                                                                            if (imageView == null) {
                                                                                return;
                                                                            }
                                                                            if (request.observer != null) {
                                                                                request.observer.onStart(url);
                                                                            }
                                                                            // Recycled views may now show another URL; bytes are
                                                                            // applied only if the tag still names this one.
                                                                            if (isBoundTo(imageView, url)) {
                                                                                applyBytes(request, data);
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onLoadFailed() {
                                                                            if (request.observer != null) {
                                                                                request.observer.onFinish();
                                                                            }
                                                                        }
                                                                    })
                                                                    .build());
        }

    }

    private static void retryWithFallbackUri(final BindRequest request) {
        // The observer's onStart fires just before the first image's bytes are applied, whether
        // from cache or download.
        request.observer = new BindObserverAdapter() {
            @Override
            public void onStart(String url) {
                // Posted to the main thread so the switch runs after the first image is applied.
                AppContext.postToMain(() -> {
                    // The placeholder and observer are cleared so the second load does not
                    // overwrite the first image with a placeholder or chain again; the view is
                    // turned back into a strong reference for the new dispatch.
                    request.uri = request.uri2;
                    request.priority = 1;
                    request.type = 1;
                    request.observer = null;
                    request.defaultDrawable = null;
                    request.defaultResource = 0;
                    request.view = getTargetView(request);
                    dispatchRequest(request);
                });
            }
        };
        loadWithCache(request);
    }

    private static void applyBytes(BindRequest request, byte[] data) {
        request.buffer = data;
        // Setting type 3 makes loadIntoView decode from buffer rather than uri.
        request.type = 3;
        loadIntoView(request);
    }

    @SuppressLint("CheckResult")
    private static void loadIntoView(BindRequest request) {
        if (shouldSkip(request)) {
            return;
        }
        ImageView imageView = getTargetView(request);
        if (imageView == null) {
            return;
        }
        // A width or height of 0 means "use the view's current size".
        int width = request.width == 0 ? imageView.getWidth() : request.width;
        int height = request.height == 0 ? imageView.getHeight() : request.height;

        RequestOptions options = createGlideOptions();
        options.override(width, height);

        if (request.defaultResource != 0) {
            options.placeholder(request.defaultResource)
                   .error(request.defaultResource);
        } else if (request.defaultDrawable != null) {
            options.placeholder(request.defaultDrawable)
                   .error(request.defaultDrawable);
        }
        // A timestamp signature gives each load a new cache key, so together with skipping the
        // memory cache, no earlier result is reused.
        if (request.noCache) {
            options.skipMemoryCache(true)
                   .signature(new ObjectKey("" + System.currentTimeMillis()));
        }
        if (request.unableTransform) {
            options.dontTransform();
        }
        switch (request.type) {
            case 2: {
                options.dontAnimate();
                Glide.with(imageView).load(request.uri).apply(options).into(imageView);
                break;
            }
            case 3: {
                // Bytes are already in memory, so Glide writes nothing to its disk cache for them.
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                RequestBuilder<android.graphics.drawable.Drawable> glideRequest = Glide.with(imageView).load(request.buffer)
                                                                                    .apply(options);
                if (request.transition) {
                    glideRequest.transition(DrawableTransitionOptions.withCrossFade(100));
                }
                glideRequest.into(imageView);
                break;
            }
        }
    }

    private static RequestOptions createGlideOptions() {
        RequestOptions options = new RequestOptions();
        // Hardware bitmaps exist only from API 26, so only there must they be ruled out to keep
        // decoded bitmaps in a software config.
        if (Build.VERSION.SDK_INT >= 26) {
            options = options.disallowHardwareConfig();
        }
        return options;
    }

    private static void saveBindUrl(View requestView, String imageUrl) {
        if (requestView != null) {
            requestView.setTag(R.id.image_bind_url, imageUrl);
        }
    }

    /**
     * Returns true when the load must stop: no request, no reachable view, a destroyed activity,
     * or neither a URI nor bytes, in which last case the placeholder is shown first.
     */
    private static boolean shouldSkip(BindRequest request) {
        if (request != null) {
            ImageView imageView = getTargetView(request);
            if (imageView == null || ViewUtils.isActivityDestroyed(imageView.getContext())) {
                return true;
            }

            if (CollectionUtils.isEmpty(request.uri) && CollectionUtils.isEmpty(request.buffer)) {
                showPlaceholder(request);
                return true;
            }
            return false;
        }

        return true;
    }

    private static void showPlaceholder(BindRequest request) {
        ImageView imageView = getTargetView(request);
        if (imageView != null) {
            // A resource id wins over a drawable; with neither, the view keeps whatever it showed.
            if (request.defaultResource != 0) {
                imageView.setImageResource(request.defaultResource);
            } else if (request.defaultDrawable != null) {
                imageView.setImageDrawable(request.defaultDrawable);
            }
        }
    }

    private static boolean isBoundTo(View requestView, String url) {
        if (!CollectionUtils.isEmpty(url)) {
            // False when the URL is empty or the view was never tagged.
            Object tag = requestView.getTag(R.id.image_bind_url);
            if (tag != null) {
                return url.equals(tag);
            }
        }

        return false;
    }

    private static ImageView getTargetView(BindRequest request) {
        // The strong reference is used before the weak one; loadWithCache nulls the strong one
        // while downloading.
        return request.view != null ? request.view
                : request.imageViewWeakReference != null ? request.imageViewWeakReference.get() : null;
    }

    private static void checkUrl(String url) {
        // Runs only in dev builds and skips gif URLs; it toasts URLs on an unexpected host, or on
        // a known host without that host's resize query parameter.
        if (!CollectionUtils.isEmpty(url) && url.startsWith("http") && AppSettings.isDevBuild() && !url.contains(
                "gif")) {
            if (!url.contains("media-cdn.example") && !url.contains("photo-cdn.example")) {
                ToastUtils.showToast("the host need to check = " + url);
            } else if (url.contains("media-cdn.example") && !url.contains("gyunoplist=")) {
                ToastUtils.showToast("the url need to resize = " + url);
            } else if (url.contains("photo-cdn.example") && !url.contains("x-oss-process=")) {
                ToastUtils.showToast("the url need to resize = " + url);
            }
        }
    }

    @Builder
    public static class BindRequest {
        /**
         * Route code: 0 detect, 1 network URL via ImageLoadManager, 2 URI via Glide, 3 bytes in
         * buffer, 5 uri then uri2; any other value only shows the placeholder.
         */
        private int type;
        private ImageView view;
        private String uri;
        private String tag;
        private byte[] buffer;
        private int priority;
        private BindObserver observer;
        private int defaultResource;
        private Drawable defaultDrawable;
        private int width;
        private int height;
        private boolean noCache;
        /**
         * Second URI loaded once the first one's bytes arrive, used only by type 5.
         */
        private String uri2;
        private boolean transition;
        private boolean unableTransform;
        private String storage;
        /**
         * Set only while a download is pending; getTargetView reads it when view is null.
         */
        private WeakReference<ImageView> imageViewWeakReference;
    }

    public static interface BindObserver {
        /**
         * Called with the URL just before arrived bytes are applied.
         */
        void onStart(String url);

        /**
         * Called when a download fails.
         */
        void onFinish();
    }

    /**
     * No-op implementation so callers override only the callback they need.
     */
    public static class BindObserverAdapter implements BindObserver {

        @Override
        public void onStart(String url) {

        }

        @Override
        public void onFinish() {

        }
    }

}
