/*
 * Vertical shrink-to-thumbnail effect. Dragging moves the target view down and shrinks it toward
 * minScale while keeping it centred horizontally. The first drag also starts an asynchronous
 * capture of the previous content, cropped to clipRect, into snapshotView. Each draw paints the
 * previous content, a white block at clipRect and a black overlay until the exit completes.
 * finishSwipe adds snapshotView and animates both views from their current transform into
 * clipRect, then reports TOP_TO_BOT. resetSwipe animates the target back to identity. Both run
 * through currentAnimator and dispose the capture when they end, and Params holds the state they
 * share.
 */
package com.calbenor.base.widget.swipeback.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 截图缩放裁剪类的滑动特效绘制
 */

public class SnapshotEffect extends SwipeEffect {
    /**
     * Holds the cached view size, clip ratios and the exit progress read by onDraw.
     */
    private Params params;
    private Paint shadowPaint = new Paint();
    private Animator currentAnimator;
    private Rect clipRect; //裁剪矩形，用来定位
    private ImageView snapshotView; //用来显示截图的ImageView
    private Paint clipPaint;//绘制颜色
    private io.reactivex.disposables.Disposable disposable; //用来处理异步的截图的Disposable

    private static final int SNAPSHOT_IDLE = -1; //当前无截图,也可以理解为standby状态
    private static final int SNAPSHOT_CREATING = 0;//正在创建截图
    private static final int SNAPSHOT_CREATED = 1;//已经创建了截图,切换回standby需要修改为-1

    private int snapshotState = SNAPSHOT_IDLE; //截图状态，默认空闲状态
    /**
     * Computed once at construction; onDrag uses it as the vertical distance that reaches
     * minScale.
     */
    private float halfWidth = ScreenUtils.getScreenWidth() / 2f; //提前求得半个屏幕的宽度 精度是float

    /**
     * 特效构造方法
     */
    public SnapshotEffect(SwipeBackLayout layout) {
        super(layout);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.BLACK);
        params = new Params();

        //拖动时最小的缩放比例
        params.minScale = 0.7f;
        clipPaint = new Paint();
        clipPaint.setAntiAlias(true); //抗锯齿绘制
        clipPaint.setColor(Color.WHITE); //裁剪区域的绘制颜色

        snapshotView = new ImageView(getContext());
        //拉伸填满整个ImageView
        snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);

        //初始的裁剪区域,Rect的4个参数(left,top,right,bottom)
        setClipRect(new Rect((int) (0.25f * ScreenUtils.getScreenWidth()), ScreenUtils.getScreenHeight(),
                (int) (0.75f * ScreenUtils.getScreenWidth()), (int) (1.5f * ScreenUtils.getScreenHeight())));
    }

    /**
     * @param dx 横向拖动的距离
     * @param dy 纵向拖动的距离
     */
    @Override
    public void onDrag(int dx, int dy) {
        // Called on every drag, but it only starts a capture while the state is idle.
        createSnapshot(); //异步截图就靠它发起
        updateParams(); //更新参数
        // With halfWidth 540, dy=270 gives factor 0.5 and scale 0.85, while dy=540 or more gives
        // 0.7. A negative dy would exceed 1 and is capped at 1 by the next line.
        float factor = dy / halfWidth;
        //纵向拖动越远缩得越小,最小缩到minScale
        float scale = Math.max(1 + (params.minScale - 1) * factor, params.minScale);
        scale = Math.min(scale, 1);
        //缩放时保持水平居中
        applyTransform(
                getTargetView(),
                dx + (params.width - params.width * scale) / 2,
                dy,
                scale,
                scale);
    }

    //SNAPSHOT_IDLE (-1)：空闲状态
    //SNAPSHOT_CREATING (0)：创建中...
    //SNAPSHOT_CREATED (1)：创建完成
    private void createSnapshot() {
        // While CREATING or CREATED, later drags start no new capture.
        if (snapshotState == SNAPSHOT_IDLE) {
            snapshotState = SNAPSHOT_CREATING;
            // 1.截取 2.变换 3.更新UI
            disposable = Observable.just("CreateBitmap") //发送一个字符串
                    .subscribeOn(AndroidSchedulers.mainThread()) //指定截图所在的线程
                    .map((Function<String, Bitmap>) label -> {
                        SwipeBackLayout.logDebug("create bitmap -> " + Thread.currentThread().toString());
                        //创建一个位图
                        return Bitmap.createBitmap(getLayout().getWidth(), getLayout().getHeight(),
                                Bitmap.Config.ARGB_4444);
                    }).map((Function<Bitmap, Bitmap>) bitmap -> { //把内容绘制到位图上
                SwipeBackLayout.logDebug("draw -> " + Thread.currentThread().toString());
                SwipeBackLayout.logDebug("draw 1 -> " + System.currentTimeMillis());
                //以位图初始化画布
                Canvas canvas = new Canvas(bitmap);
                SwipeBackLayout.logDebug("draw 2 -> " + System.currentTimeMillis());
                getHelper().drawPrevious(canvas);//把背景绘制进去
                SwipeBackLayout.logDebug("draw 3 -> " + System.currentTimeMillis());
                return bitmap;
            }).observeOn(Schedulers.computation())
                    .map((Function<Bitmap, Bitmap>) bitmap -> {
                SwipeBackLayout.logDebug("crop -> " + Thread.currentThread().toString());
                // The crop must lie inside the layout-sized bitmap. If createBitmap throws, the
                // error consumer returns the state to idle and the next drag retries.
                Bitmap clip = Bitmap.createBitmap(bitmap, clipRect.left, clipRect.top,
                        clipRect.width(), clipRect.height(), null, false);
                //裁剪完成后回收原位图
                bitmap.recycle();
                return clip;
            })//线程切换，主线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally((Action) () -> {
                        //没有创建完成就回到空闲状态
                        if (snapshotState != SNAPSHOT_CREATED) {
                            snapshotState = SNAPSHOT_IDLE;
                        }
                    })
                    .subscribe(bitmap -> {
                        SwipeBackLayout.logDebug("display -> " + Thread.currentThread().toString());
                        snapshotState = SNAPSHOT_CREATED;
                        snapshotView.setImageBitmap(bitmap);
                    }, throwable -> snapshotState = SNAPSHOT_IDLE);
        }
    }


    private void updateParams() {
        // Size is cached from the first call where the target has been measured, and it stays
        // fixed afterwards.
        if (params.width == 0 || params.height == 0) {
            params.height = getTargetView().getHeight();
            params.width = getTargetView().getWidth();
        }

        // Ratios are recomputed on every drag. For example, a 540-px-wide clip of a 1080-px view
        // gives scaleXRatio 0.5.
        if (clipRect != null
                && params.width != 0
                && params.height != 0) {
            //参数初始化赋值
            params.left = clipRect.left;
            params.top = clipRect.top;
            params.scaleXRatio = (float) clipRect.width() / params.width;
            params.scaleYRatio = (float) clipRect.height() / params.height;
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Exceptions from drawPrevious are ignored, so the block and overlay are still drawn.
        try {
            getHelper().drawPrevious(canvas);
        } catch (Exception ignore) {
        }
        // progress stays 0 while dragging, so the overlay sits at alpha 127 until the exit
        // animation advances it.
        shadowPaint.setAlpha((int) (127.5 * (1 - params.progress)));
        // After the exit ends, progress is exactly 1 and both the white block and the overlay stop
        // being drawn.
        if (params.progress != 1) { //退出动画结束前才绘制
            canvas.drawRect(clipRect, clipPaint);//在裁剪区域绘制白色块
            canvas.drawRect(0, 0, getLayout().getWidth(), getLayout().getHeight(), shadowPaint);
        }
    }


    @Override
    public void finishSwipe() {
        cancelAnimator(); //取消正在进行的动画
        currentAnimator = createOutAnimator(); //缩小到裁剪区域
        currentAnimator.start();
    }


    private void cancelAnimator() {
        // Unlike the slide effect, this cancels even an animator that has finished; cancel also
        // fires onAnimationEnd if it is running.
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }


    @Override
    public void resetSwipe() {
        cancelAnimator();
        currentAnimator = createBackAnimator();
        currentAnimator.start();
    }


    private Animator createOutAnimator() {

        // The view must be added before the animator runs, because applySnapshotTransform edits
        // its layout params.
        getLayout().addView(snapshotView, new FrameLayout.LayoutParams(params.width, params.height));
        // This fade uses the default duration and is not held in currentAnimator, so
        // cancelAnimator does not stop it.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(snapshotView, "alpha", 0, 1);
        alphaAnimator.start();
        // The starting transform is captured once, so each frame interpolates from the pose at
        // release.
        float targetTranslationY = getTargetView().getTranslationY();
        float targetTranslationX = getTargetView().getTranslationX();
        float targetScaleY = getTargetView().getScaleY();
        float targetScaleX = getTargetView().getScaleX();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            // Progress is stored in params so onDraw can fade the overlay in step with the shrink.
            params.progress = animation.getAnimatedFraction();
            applyTransform(
                    getTargetView(),
                    interpolate(targetTranslationX, params.left, params.progress),
                    interpolate(targetTranslationY, params.top, params.progress),
                    interpolate(targetScaleX, params.scaleXRatio, params.progress),
                    interpolate(targetScaleY, params.scaleYRatio, params.progress));
            applySnapshotTransform(
                    snapshotView,
                    interpolate(targetTranslationX, params.left, params.progress),
                    interpolate(targetTranslationY, params.top, params.progress),
                    (int) (interpolate(targetScaleX, params.scaleXRatio, params.progress) * params.width),
                    (int) (interpolate(targetScaleY, params.scaleYRatio, params.progress) * params.height)
            );
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Progress is forced to exactly 1 so onDraw stops painting the block and overlay.
                params.progress = 1f;
                getTargetView().setAlpha(0);
                snapshotView.setAlpha(0);
                getLayout().onSwipeFinished(SwipeBackTouchHelper.DragType.TOP_TO_BOT);
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        });
        return animator;
    }


    /**
     * Pivot (0,0) makes the translation the view's top-left corner, which is what the clip-rect
     * targets assume.
     */
    private void applyTransform(View view, float x, float y, float scaleX, float scaleY) {
        view.setTranslationX(x);
        view.setTranslationY(y);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setPivotX(0);
        view.setPivotY(0);
        view.requestLayout();
        invalidateLayout();
    }


    /**
     * The view must already have layout params, which addView in createOutAnimator provides.
     */
    private void applySnapshotTransform(View view, float x, float y, int width, int height) {
        view.setTranslationY(y);
        view.setTranslationX(x);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.setPivotX(0);
        view.setPivotY(0);
        view.requestLayout();
        invalidateLayout();
    }


    /**
     * Returns the target to zero translation and scale 1; snapshotView is not touched here.
     */
    private Animator createBackAnimator() {
        float targetTranslationY = getTargetView().getTranslationY();
        float targetTranslationX = getTargetView().getTranslationX();
        float targetScaleY = getTargetView().getScaleY();
        float targetScaleX = getTargetView().getScaleX();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            applyTransform(getTargetView(),
                    interpolate(targetTranslationX, 0, fraction),
                    interpolate(targetTranslationY, 0, fraction),
                    interpolate(targetScaleX, 1f, fraction),
                    interpolate(targetScaleY, 1f, fraction));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayout().resetDragType();
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        });
        return animator;
    }

    /**
     * Linear interpolation. For example, start 0.85, end 0.5 and progress 0.4 give 0.71.
     */
    private float interpolate(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    /**
     * A rect with zero width or height is ignored and the previous clipRect is kept. The crop,
     * white block and exit target all read clipRect.
     */
    public void setClipRect(Rect clipRect) {
        if (clipRect.right - clipRect.left == 0
                || clipRect.bottom - clipRect.top == 0) {
            return;
        }
        this.clipRect = clipRect;
    }

    /**
     * Mutable state shared by the drag, draw and exit steps. width and height stay 0 until the
     * target is measured.
     */
    private class Params {
        private int width;
        private int height;
        private float minScale;
        private float progress;
        private float scaleXRatio;
        private float scaleYRatio;
        private float left;
        private float top;
    }
}
