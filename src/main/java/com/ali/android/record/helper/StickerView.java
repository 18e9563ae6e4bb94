/*
 * Wraps one sticker ImageView inside a StickerContainer and keeps its translation, scale and
 * rotation in public fields mirrored onto the view. A StickerDelegate supplies the view, its size,
 * its centre and its initial rotation, and is told of selection, deselection and removal. attach
 * must run before any method that touches the view. It tags the view with this object so gesture
 * code can map container children back to their StickerView, and containsPoint hit-tests touches
 * against the transformed bounds.
 */
package com.ali.android.record.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.listener.StickerDelegate;
import com.ali.android.record.ui.widget.StickerContainer;

public class StickerView {

    private final String logTag = "sticker";
    private Context context;
    private StickerContainer container;
    private StickerDelegate callback;
    private ImageView view;
    /**
     * Set by delete; the gesture listener checks it to drop a stale sticker reference.
     */
    private boolean removed;
    private boolean selected;
    private StickerAttachListener attachListener;

    /**
     * Holds the current transform in container pixels and degrees. moveTo, scaleTo and rotateTo
     * update these fields together with the view, so getCenterPoint and containsPoint agree with
     * what is drawn.
     */
    public float translateX = 0, translateY = 0, scale = 1, rotation = 0;

    public interface StickerEventListener {
        void onStickerDragged();

        void onPasterEdit(EffectPaster paster);

        void onStickerSelected(StickerView view);

        void onSwipeRight();

        void onSwipeLeft();

        void onDoubleTap();

        boolean isInteractive();

        void onDeselectAll();
    }

    public ImageView getView() {
        return view;
    }

    public interface StickerAttachListener {
        void onAttached(StickerDelegate stickerCallback);
    }

    public StickerView(Context context, StickerContainer editView, StickerDelegate callback, StickerAttachListener attachListener) {
        this.context = context;
        this.container = editView;
        this.callback = callback;
        this.attachListener = attachListener;
    }

    public void attach() {
        view = callback.createView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(callback.getWidth(), callback.getHeight());
        view.setLayoutParams(layoutParams);
        view.setTag(R.id.stickerViewTag, this);
        // The view is added at index 0, beneath existing children. select, posted to run later,
        // then brings it to the front.
        container.addView(view, 0);
        view.post(this::select);
        // The delegate gets its back-reference before the initial rotation is applied from the
        // delegate's own getRotation.
        callback.setSticker(this);
        rotateTo(callback.getRotation());
    }

    public void select() {
        // The guard stops repeated calls from raising the view again or repeating onSelected.
        if (!selected) {
            selected = true;
            view.bringToFront();
            callback.onSelected();
        }
    }

    public EffectPaster getPaster() {
        EffectPaster paster = null;
        if (null != callback) {
            paster = callback.getPaster();
        }
        return paster;
    }

    public void deselect() {
        // Deselection needs both a selected state and the delegate's consent through canDeselect,
        // and a null delegate blocks it.
        if (selected && canDeselect()) {
            selected = false;
            if (null != callback) {
                callback.onDeselected();
            }
        }
    }

    private void removeFromContainer() {
        // The flag is set and onRemoved fired before the view leaves the container; the int
        // returned by onRemoved is ignored.
        removed = true;
        callback.onRemoved();
        if (null != this.container && null != view) {
            container.removeView(view);
        }
    }

    private boolean canDeselect() {
        return null != callback && callback.canDeselect();
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isUnselected() {
        return !selected;
    }

    public boolean containsPoint(float touchX, float touchY) {
        // The frame starts as the view's layout bounds. It is shifted by the view's translation,
        // then scaled by scale around the container centre offset by that same translation.
        RectF frame = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Matrix matrix = new Matrix();
        matrix.setTranslate(view.getTranslationX(), view.getTranslationY());//先位移
        matrix.postScale(scale, scale, (container.getWidth() / 2) + view.getTranslationX(), (container.getHeight() / 2) + view.getTranslationY());//再缩放
        matrix.mapRect(frame);

        //获取触摸点坐标
        float[] touchPoint = new float[]{touchX, touchY};
        //反向旋转translate角度
        Matrix inverseRotation = new Matrix();
        // Rather than rotating the frame, the touch point is rotated by 360 - rotation about the
        // same pivot, which undoes the sticker's rotation. For rotation 30 the point turns by 330,
        // the same as -30, before the axis-aligned contains test.
        inverseRotation.postRotate(360 - rotation, (container.getWidth() / 2) + view.getTranslationX(), (container.getHeight() / 2) + view.getTranslationY());
        //触摸点旋转
        inverseRotation.mapPoints(touchPoint);

        return frame.contains(touchPoint[0], touchPoint[1]);
    }

    public void moveTo(float translateX, float translateY) {
        Log.d(logTag, "moveSticker offsetScollX=" + translateX + " offsetScollY=" + translateY);
        this.translateX = translateX;
        this.translateY =translateY;
        view.setTranslationX(translateX);
        view.setTranslationY(translateY);
    }

    public void scaleTo(float scale) {
        Log.d(logTag, "scaleSticker scaleFactor=" + scale);
        this.scale = scale;
        view.setScaleX(this.scale);
        view.setScaleY(this.scale);
    }

    public void rotateTo(float rotate) {
        Log.d(logTag, "rotateSticker rotation=" + rotate);
        this.rotation = rotate;
        view.setRotation(rotate);
    }

    public void centerInContainer() {
        // Posted so the parent has been laid out and has a real size. The offset is the delegate's
        // centre minus half the parent size, using integer division: centre 300 in a 400-wide
        // parent gives translateX 100, and a 401-wide parent also halves to 200.
        view.post(() -> {
            int centerX = callback.getCenterX();
            int centerY = callback.getCenterY();
            ViewGroup parent = (ViewGroup) view.getParent();
            float offsetX = centerX - parent.getWidth() / 2;
            float offsetY = centerY - parent.getHeight() / 2;
            moveTo(offsetX, offsetY);
        });
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    private int getViewWidth() {
        return view.getWidth();
    }

    private int getViewHeight() {
        return view.getHeight();
    }

    int getScaledWidth() {
        // The cast truncates toward zero; width 101 at scale 1.5 gives 151.
        return (int) (getViewWidth() * scale);
    }

    int getScaledHeight() {
        return (int) (getViewHeight() * scale);
    }

    public float[] getCenterPoint() {
        float containerWidth = container.getWidth();
        float containerHeight = container.getHeight();

        // Returns null before the container is laid out, and getCenterX and getCenterY then fall
        // back to 0.
        if (containerWidth == 0 || containerHeight == 0) {
            return null;
        }

        // This reverses centerInContainer: the translation plus half the container size gives the
        // centre in container coordinates.
        float centerX = translateX + containerWidth / 2;
        float centerY = translateY + containerHeight / 2;

        return new float[]{centerX, centerY};
    }

    int getCenterY() {
        float[] center = getCenterPoint();
        if (null != view && null != center) {
            return (int) center[1];
        }
        return 0;
    }

    int getCenterX() {
        float[] center = getCenterPoint();
        if (null != view && null != center) {
            return (int) center[0];
        }
        return 0;
    }

    public void delete() {
        // The sticker is removed first, then the attach listener is handed the delegate.
        removeFromContainer();

        if (null != attachListener) {
            attachListener.onAttached(callback);
        }
    }

    public void setSelectedBackground(boolean selected) {
        if (selected) {
            view.setBackgroundResource(R.drawable.bg_bubble);
        } else {
            // Resource id 0 clears the background.
            view.setBackgroundResource(0);
        }
    }

    public PointF getCorner() {
        PointF point = new PointF();
        // Right minus half the width is the horizontal centre of the layout bounds, so with the
        // translation added this gives the view's moved centre. For left 100, width 200 and
        // translationX 50, x = 300 - 100 + 50 = 250. The gesture listener uses this point as the
        // pivot for rotating and scaling.
        point.set(view.getRight() - (1.0f * view.getWidth()) / 2 + view.getTranslationX(), view.getBottom() - (1.0f * view.getHeight()) / 2 + view.getTranslationY());
        return point;
    }

}
