/*
 * Draws a speech-bubble background: a filled rounded rectangle with a triangular arrow sticking
 * out from one side. onLayout computes the rectangle, inset by the arrow's depth, and the three
 * triangle corners from arrowPos, arrowAlign and shift. onDraw puts both shapes into one path and
 * fills it with a single paint. Sizes come from dp values converted in init, and the geometry is
 * recomputed only on layout.
 */
package com.calbenor.android.manager.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;

public class GuideBackgroud extends View {
    public enum POS {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    public enum ALIGN {
        START,
        CENTER,
        END
    }

    Path arrowPath;
    RectF bounds;
    /**
     * Three points stored as {x, y}: index 0 is the arrow tip on the view edge, and indices 1 and
     * 2 are the base corners on the rectangle edge.
     */
    int[][] arrowPoints;

    private POS arrowPos = POS.TOP;
    private ALIGN arrowAlign = ALIGN.CENTER;

    private int arrowWidth;

    private int arrowHeight;

    private float radius;

    private int solidColor;
    /**
     * Offset of the arrow from the start or end edge, in pixels, used only with START or END
     * alignment.
     */
    private int shift;

    Paint paint;

    public GuideBackgroud(Context context) {
        super(context);
        init();
    }

    public GuideBackgroud(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideBackgroud(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Arrow 12dp by 6dp, corner radius 8dp. arrowWidth is the base length for a top or bottom
     * arrow but the depth for a left or right one, and arrowHeight is the reverse.
     */
    private void init() {
        arrowWidth = ScreenUtils.dpToPx(12.0F);
        arrowHeight = ScreenUtils.dpToPx(6.0F);
        radius = ScreenUtils.dpToPx(8.0F);
        solidColor = getContext().getResources().getColor(R.color.app_red);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(solidColor);

        bounds = new RectF();
        arrowPath = new Path();
        arrowPoints = new int[3][2];
    }

    /**
     * Neither this nor setRadius calls invalidate, so the change shows only when the view next
     * draws.
     */
    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        if (paint != null) {
            paint.setColor(this.solidColor);
        }
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    public int getArrowHeight() {
        return arrowHeight;
    }


    public POS getArrowPos() {
        return arrowPos;
    }

    public ALIGN getArrowAlign() {
        return arrowAlign;
    }

    public int getShift() {
        return shift;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
        updateArrowPoints();
    }

    /**
     * Insets the rectangle on the arrow's side by the arrow's depth: arrowWidth for LEFT or RIGHT,
     * arrowHeight for TOP or BOTTOM. This keeps the arrow inside the view.
     */
    private void updateBounds() {
        int r = getWidth();
        int l = 0;
        if (arrowPos == POS.LEFT) {
            l = arrowWidth;
        } else if (arrowPos == POS.RIGHT) {
            r = getWidth() - arrowWidth;
        }

        int b = getHeight();
        int t = 0;
        if (arrowPos == POS.TOP) {
            t = arrowHeight;
        } else if (arrowPos == POS.BOTTOM) {
            b = getHeight() - arrowHeight;
        }

        bounds.set(l, t, r, b);
    }

    private void updateArrowPoints() {
        if (arrowPos == POS.LEFT) {

            arrowPoints[0][0] = 0;
            arrowPoints[1][0] = arrowWidth;
            arrowPoints[2][0] = arrowWidth;

            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][1] = getHeight() / 2;
            } else if (arrowAlign == ALIGN.START) {
                // START puts the base's upper corner at shift, and END mirrors this from the
                // bottom. The halving is integer division, so an odd arrowHeight makes the base
                // one pixel shorter.
                arrowPoints[0][1] = shift + arrowHeight / 2;
            } else {
                arrowPoints[0][1] = getHeight() - shift - arrowHeight / 2;
            }

            arrowPoints[1][1] = arrowPoints[0][1] - arrowHeight / 2;
            arrowPoints[2][1] = arrowPoints[0][1] + arrowHeight / 2;

        } else if (arrowPos == POS.RIGHT) {

            // Same as LEFT but mirrored: the tip sits on the right edge, and the base lies
            // arrowWidth inside it.
            arrowPoints[0][0] = getWidth();
            arrowPoints[1][0] = getWidth() - arrowWidth;
            arrowPoints[2][0] = getWidth() - arrowWidth;

            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][1] = getHeight() / 2;
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][1] = shift + arrowHeight / 2;
            } else {
                arrowPoints[0][1] = getHeight() - shift - arrowHeight  / 2;
            }

            arrowPoints[1][1] = arrowPoints[0][1] - arrowHeight  / 2;
            arrowPoints[2][1] = arrowPoints[0][1] + arrowHeight  / 2;

        } else if (arrowPos == POS.TOP) {

            // If dpToPx gives 24 and 12, a 200-pixel-wide view with CENTER alignment gets tip
            // (100, 0) and base corners (88, 12) and (112, 12), and the bounds start at y 12.
            arrowPoints[0][1] = 0;
            arrowPoints[1][1] = arrowHeight;
            arrowPoints[2][1] = arrowHeight;

            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][0] = getWidth() / 2;
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][0] = shift + arrowWidth / 2;
            } else {
                arrowPoints[0][0] = getWidth() - shift - arrowWidth / 2;
            }

            arrowPoints[1][0] = arrowPoints[0][0] - arrowWidth / 2;
            arrowPoints[2][0] = arrowPoints[0][0] + arrowWidth / 2;


        } else if (arrowPos == POS.BOTTOM) {


            // Tip on the bottom edge and base arrowHeight above it; the x placement follows the
            // TOP case.
            arrowPoints[0][1] = getHeight();
            arrowPoints[1][1] = getHeight() - arrowHeight;
            arrowPoints[2][1] = getHeight() - arrowHeight;

            if (arrowAlign == ALIGN.CENTER) {
                arrowPoints[0][0] = getWidth() / 2;
            } else if (arrowAlign == ALIGN.START) {
                arrowPoints[0][0] = shift + arrowWidth / 2;
            } else {
                arrowPoints[0][0] = getWidth() - shift  - arrowWidth / 2;
            }

            arrowPoints[1][0] = arrowPoints[0][0] - arrowWidth / 2;
            arrowPoints[2][0] = arrowPoints[0][0] + arrowWidth / 2;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_NONE, null);
        arrowPath.reset();
        // The rectangle and the triangle are separate subpaths of one path, so a single drawPath
        // fills both, and the triangle's base lies on the rectangle's edge.
        arrowPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);

        // The triangle runs from one base corner to the tip and on to the other base corner, and
        // close() adds the base edge.
        arrowPath.moveTo(arrowPoints[1][0], arrowPoints[1][1]);
        arrowPath.lineTo(arrowPoints[0][0], arrowPoints[0][1]);
        arrowPath.lineTo(arrowPoints[2][0], arrowPoints[2][1]);
        arrowPath.close();

        canvas.drawPath(arrowPath, paint);
    }
}
