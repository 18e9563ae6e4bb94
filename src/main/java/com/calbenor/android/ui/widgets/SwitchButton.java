/*
 * Draws a toggle switch to the right of a CompoundButton's text and lets the user flip it by
 * tapping or by dragging its thumb. Measuring builds the on and off label layouts and works out
 * the switch and thumb widths. Layout places the switch rectangle at the right edge, and drawing
 * places the track, thumb and label from those cached edges plus the float thumbPosition. Touch
 * handling moves from idle to pressed-on-thumb to dragging, and on release settles the checked
 * state by fling direction or by the halfway rule. setChecked, onLayout and the drag all write
 * thumbPosition, and changes to text, padding or drawables request a new layout so the widths stay
 * in step.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.calbenor.android.R;

import java.util.Locale;

public class SwitchButton extends CompoundButton {

    /**
     * Drawn as a square the height of the track; its padding also widens the touch target in
     * isTouchOnThumb.
     */
    private Drawable          thumbDrawable;
    /**
     * Needed by onMeasure and onDraw; its intrinsic height sets the switch height and its padding
     * insets the thumb's travel.
     */
    private Drawable          trackDrawable;
    private int               thumbTextPadding;
    private int               switchMinWidth;
    private int               switchPadding;
    private CharSequence      textOn;
    private CharSequence      textOff;
    private TextPaint         textPaint;
    /**
     * Cached layouts of the on and off labels; set to null whenever the text, its style or its
     * casing changes, so that onMeasure rebuilds them.
     */
    private Layout            textOnLayout;
    private Layout            textOffLayout;
    /**
     * Edges of the switch in view coordinates, written by onLayout and read by onDraw and
     * isTouchOnThumb.
     */
    private int               switchLeft;
    private int               switchTop;
    private int               switchRight;
    private int               switchBottom;
    /**
     * Computed in onMeasure; switchWidth also feeds getCompoundPaddingRight and the thumb scroll
     * range.
     */
    private int               switchWidth;
    private int               switchHeight;
    /**
     * Collects every event passed to onTouchEvent so that the release can measure fling velocity.
     */
    private VelocityTracker   velocityTracker = VelocityTracker.obtain();
    private TextTransformation transformation;
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private ColorStateList textColors;
    private int            touchSlop;
    private int            thumbWidth;
    /**
     * Thumb offset in pixels from the track's inner left edge, kept between 0 and
     * getThumbScrollRange(); 0 is the off end and the full range is the on end.
     */
    private float          thumbPosition;
    /**
     * 0 when idle, 1 after a down on the thumb, 2 once the finger has moved past the touch slop
     * and the thumb is being dragged.
     */
    private int            touchMode;
    private int            minFlingVelocity;
    /**
     * Last recorded touch point; during a drag downX moves to each applied position, so
     * thumbPosition grows by per-event deltas.
     */
    private float          downX;
    private float          downY;
    private final Rect tempRect = new Rect();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.myswitchStyle);
    }

    /**
     * Reads the thumb, track, labels, paddings and an optional text appearance from the style. A
     * zero appearance id skips loadStyle, which leaves textColors null, so onDraw never sets the
     * label color.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Lets the paint scale text by the screen density.
        textPaint.density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyleAttr, 0);
        thumbDrawable = a.getDrawable(R.styleable.Switch_sb_thumb);
        trackDrawable = a.getDrawable(R.styleable.Switch_sb_track);
        textOn = a.getText(R.styleable.Switch_sb_textOn);
        textOff = a.getText(R.styleable.Switch_sb_textOff);
        thumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_sb_thumbTextPadding, 0);
        switchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_sb_switchMinWidth, 0);
        switchPadding = a.getDimensionPixelSize(R.styleable.Switch_sb_switchPadding, 0);
        final int appearance = a.getResourceId(R.styleable.Switch_sb_switchTextAppearance, 0);
        if (appearance != 0) {
            loadStyle(context, appearance);
        }
        a.recycle();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        refreshDrawableState();
        // Routes the initial state through the override so thumbPosition and the drawables match
        // it; the position is computed again in onLayout once switchWidth is known.
        setChecked(isChecked());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Applies a text appearance resource to the label paint. The color falls back to this button's
     * own text colors, and a zero or unchanged size is ignored; typeface, style and all-caps are
     * read next. Both label layouts are dropped so the next measure rebuilds them with the new
     * paint and casing.
     */
    public void loadStyle(Context context, int resID) {
        TypedArray a = context.obtainStyledAttributes(resID, R.styleable.TextAppearanceSwitch);
        ColorStateList textColor = a.getColorStateList(R.styleable.TextAppearanceSwitch_sbt_textColor);
        if (textColor != null) {
            textColors = textColor;
        } else {
            textColors = getTextColors();
        }
        int textSize = a.getDimensionPixelSize(R.styleable.TextAppearanceSwitch_sbt_textSize, 0);
        if (textSize != 0 && textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            requestLayout();
        }
        int typefaceIndex, styleIndex;
        typefaceIndex = a.getInt(R.styleable.TextAppearanceSwitch_sbt_typeface, -1);
        styleIndex = a.getInt(R.styleable.TextAppearanceSwitch_sbt_textStyle, -1);
        applyTextStyle(typefaceIndex, styleIndex);
        boolean allCaps = a.getBoolean(R.styleable.TextAppearanceSwitch_sbt_textAllCaps, false);
        if (allCaps) {
            transformation = new AllCapsTransformation(getContext());
            // Without this flag AllCapsTransformation returns the text unchanged.
            transformation.setLengthChangesEnabled(true);
        } else {
            transformation = null;
        }
        textOnLayout = null;
        textOffLayout = null;
        requestLayout();
        a.recycle();
    }

    /**
     * Maps typeface values 1, 2 and 3 to sans serif, serif and monospace. Any other value,
     * including the -1 default, passes null, so the default family is used.
     */
    private void applyTextStyle(int typefaceIndex, int styleIndex) {
        Typeface typeface = null;
        switch (typefaceIndex) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(typeface, styleIndex);
    }

    /**
     * When a style is requested, creates the styled face and then fakes what the face lacks: need
     * holds the requested bits the face doesn't carry. For example, style 3 (bold italic) on a
     * face whose style is 1 gives need 2, so only the italic skew is faked. A style of zero or
     * less clears both fakes and sets the face as given.
     */
    public void setTypefaceStyle(Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }
            setSwitchTypeface(typeface);
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setSwitchTypeface(typeface);
        }
    }

    /**
     * Only a face that differs by reference triggers relayout and redraw.
     */
    public void setSwitchTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            requestLayout();
            invalidate();
        }
    }

    public void setSwitchPadding(int pixels) {
        switchPadding = pixels;
        requestLayout();
    }

    public int getSwitchPadding() {
        return switchPadding;
    }

    public void setSwitchMinWidth(int pixels) {
        switchMinWidth = pixels;
        requestLayout();
    }

    public int getSwitchMinWidth() {
        return switchMinWidth;
    }

    /**
     * Padding on each side of the text inside the thumb; it enters the thumb width twice and the
     * switch width four times.
     */
    public void setThumbTextPadding(int pixels) {
        thumbTextPadding = pixels;
        requestLayout();
    }

    public int getThumbTextPadding() {
        return thumbTextPadding;
    }

    public void setTrackDrawable(Drawable track) {
        trackDrawable = track;
        requestLayout();
    }

    public void setTrackResource(int resId) {
        setTrackDrawable(getContext().getResources()
                .getDrawable(resId));
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    public void setThumbDrawable(Drawable thumb) {
        thumbDrawable = thumb;
        requestLayout();
    }

    public void setThumbResource(int resId) {
        setThumbDrawable(getContext().getResources()
                .getDrawable(resId));
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public CharSequence getTextOn() {
        return textOn;
    }

    /**
     * Clearing the cached layout makes onMeasure rebuild it from the new text.
     */
    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        textOnLayout = null;
        requestLayout();
    }

    public CharSequence getTextOff() {
        return textOff;
    }

    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        textOffLayout = null;
        requestLayout();
    }

    /**
     * Builds any missing label layouts, then sizes the switch so that each half holds the wider
     * label plus padding on both sides. For example, labels 40 and 30 wide, thumbTextPadding 5 and
     * track padding 4 left and right give switchWidth max(minWidth, 80 + 20 + 8) = 108 and
     * thumbWidth 50. The track drawable must be set before this runs, since its padding and
     * intrinsic height are read.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (textOnLayout == null) {
            textOnLayout = createLayout(textOn);
        }
        if (textOffLayout == null) {
            textOffLayout = createLayout(textOff);
        }
        trackDrawable.getPadding(tempRect);
        final int maxTextWidth = Math.max(textOnLayout.getWidth(), textOffLayout.getWidth());
        final int switchWidth = Math.max(switchMinWidth,
                maxTextWidth * 2 + thumbTextPadding * 4 + tempRect.left + tempRect.right);
        final int switchHeight = trackDrawable.getIntrinsicHeight();
        thumbWidth = maxTextWidth + thumbTextPadding * 2;
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;
        // The base measure takes the switch width in through getCompoundPaddingRight, which reads
        // the switchWidth assigned just above, so this order matters.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredHeight = getMeasuredHeight();
        // Grows the height to fit the track when the text alone is shorter.
        if (measuredHeight < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    /**
     * Lays the label out at its own unwrapped width, rounded up, after the optional all-caps
     * transformation, so the layout width equals the width used in sizing.
     */
    private Layout createLayout(CharSequence text) {
        CharSequence transformed = text;
        if (transformation != null) {
            transformed = transformation.transform(text, this);
        }

        return new StaticLayout(transformed, textPaint,
                (int) Math.ceil(Layout.getDesiredWidth(transformed, textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    /**
     * Hit test around the thumb, widened by touchSlop on every side. The horizontal span starts at
     * switchLeft plus the rounded thumbPosition and covers thumbWidth plus the thumb drawable's
     * horizontal padding.
     */
    private boolean isTouchOnThumb(float x, float y) {
        thumbDrawable.getPadding(tempRect);
        int slopTop = switchTop - touchSlop;
        final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int thumbRight =
                thumbWidth + thumbLeft + tempRect.left + tempRect.right + touchSlop;
        final int slopBottom = switchBottom + touchSlop;
        return x > thumbLeft && x < thumbRight && y > slopTop && y < slopBottom;
    }

    /**
     * Every event is tracked for velocity. A down on the thumb of an enabled switch enters mode 1
     * without consuming the event, so the base class still sees the press and can toggle on a
     * plain tap. Moving beyond touchSlop on either axis enters mode 2, and the rest of the gesture
     * is consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                if (isEnabled() && isTouchOnThumb(x, y)) {
                    touchMode = 1;
                    downX = x;
                    downY = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case 1: {
                        final float x = ev.getX();
                        final float y = ev.getY();
                        final float dx = x - downX;
                        final float dy = y - downY;
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            touchMode = 2;
                            // Stops parents such as scrolling containers from taking over the
                            // gesture once dragging has begun.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            downX = x;
                            downY = y;
                            return true;
                        }
                        break;
                    }
                    case 2: {
                        final float x = ev.getX();
                        // Adds the horizontal delta since the last applied event and clamps to the
                        // scroll range; for example, thumbPosition 10, range 50 and a 60px move
                        // give min(70, 50) = 50.
                        final float newPos = Math.max(0, Math.min(x - downX + thumbPosition,
                                getThumbScrollRange()));
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            downX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A drag ends here rather than in the base class, so the release is not treated as
                // a click.
                if (touchMode == 2) {
                    handleTouchUp(ev);
                    return true;
                }
                // A gesture that never became a drag resets the mode and falls through to the base
                // class, whose click handling toggles the state.
                touchMode = 0;
                velocityTracker.clear();
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sends the base class a cancelled copy of the event so its pressed state is cleared without a
     * click; the copy is recycled afterwards.
     */
    private void cancelTouch(MotionEvent e) {
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Settles the switch after a drag. On an up of an enabled switch, a horizontal speed above
     * minFlingVelocity (pixels per second, from the 1000 unit) picks on for rightward and off for
     * leftward, and a slower release uses the halfway rule. A cancel, or a disabled switch,
     * reapplies the current checked state, which snaps the thumb back.
     */
    private void handleTouchUp(MotionEvent ev) {
        touchMode = 0;
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        cancelTouch(ev);
        if (commitChange) {
            velocityTracker.computeCurrentVelocity(1000);
            final float xvel = velocityTracker.getXVelocity();
            if (Math.abs(xvel) > minFlingVelocity) {
                applyChecked(xvel > 0);
            } else {
                applyChecked(getTargetCheckedState());
            }
        } else {
            applyChecked(isChecked());
        }
    }

    private void applyChecked(boolean value) {
        setChecked(value);
    }

    /**
     * True when the thumb is at or past half its travel; with a range of 50 the threshold is 25,
     * so a position of 30 means on.
     */
    private boolean getTargetCheckedState() {
        return thumbPosition >= getThumbScrollRange() / 2;
    }

    /**
     * Snaps the thumb to one end: the full scroll range when checked, zero when unchecked.
     */
    private void setThumbPosition(boolean checked) {
        thumbPosition = checked ? getThumbScrollRange() : 0;
    }

    /**
     * Every change of state, including the one the base class makes on a tap, snaps the thumb to
     * the matching end and redraws.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setThumbPosition(isChecked());
        invalidate();
    }

    /**
     * Recomputes the thumb position now that switchWidth is known. It then places the switch
     * against the right padding edge and aligns it vertically by gravity, with top as the default.
     * For example, padding 10 top and bottom, height 100 and switchHeight 30 with center gravity
     * give y = 50, top 35 and bottom 65.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setThumbPosition(isChecked());
        int right = getWidth() - getPaddingRight();
        int left = right - switchWidth;
        int y;
        int switchTop;
        int switchBottom;
        final int gravity = getGravity();
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                y = ((getPaddingTop() + getHeight() - getPaddingBottom()) / 2);
                switchTop = y - switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;
            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }
        this.switchLeft = left;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = right;
    }

    /**
     * Draws the track over the cached switch rectangle, then clips horizontally to the track's
     * inner area so the thumb and label stay within its padding. It then draws the thumb and the
     * label for the side the halfway rule picks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int switchLeft = this.switchLeft;
        int switchTop = this.switchTop;
        int switchRight = this.switchRight;
        int switchBottom = this.switchBottom;
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        canvas.save();
        trackDrawable.getPadding(tempRect);
        int switchInnerLeft = switchLeft + tempRect.left;
        int switchInnerTop = switchTop + tempRect.top;
        int switchInnerRight = switchRight - tempRect.right;
        int switchInnerBottom = switchBottom - tempRect.bottom;
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        thumbDrawable.getPadding(tempRect);
        // Rounds the float position to whole pixels from the track's inner left edge; thumbRight
        // lies thumbWidth further on.
        final int thumbPos = (int) (thumbPosition + 0.5f);
        int thumbLeft = switchInnerLeft + thumbPos;
        int thumbRight = switchInnerLeft + thumbPos + thumbWidth;
        int thumbTop = switchTop;
        int thumbBottom = switchBottom;
        // the thumb is a square as high as the track, inset by 2px
        if (!getTargetCheckedState()) {
            // On the off side the square starts at thumbLeft; on the on side, below, it ends at
            // thumbRight. At either end of travel it therefore sits against the track's inner
            // edge.
            thumbDrawable.setBounds(thumbLeft + 2, thumbTop + 2,
                    (thumbLeft + switchBottom - switchTop) - 2, thumbBottom - 2);
        } else {
            thumbDrawable.setBounds((thumbRight - (switchBottom - switchTop)) + 2, thumbTop + 2,
                    thumbRight - 2, thumbBottom - 2);
        }
        thumbDrawable.draw(canvas);

        if (textColors != null) {
            // Picks the label color for the current drawable state, falling back to the list's
            // default color.
            textPaint.setColor(
                    textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
        }
        // Gives the paint the current drawable state while the label is drawn.
        textPaint.drawableState = getDrawableState();
        // The label shown follows the halfway rule, so it flips mid-drag. The on text is centred
        // between the track's inner left edge and the thumb square's left edge. The off text is
        // centred between
        // thumbRight and switchRight.
        if (getTargetCheckedState()) {
            // The vertical offset centres the layout between the inner top and inner bottom of the
            // track, as it does for the off label.
            Layout layout = textOnLayout;
            if (layout != null) {
                canvas.translate(
                        switchInnerLeft + (thumbRight - (switchBottom - switchTop)
                                - switchInnerLeft - layout.getWidth()) / 2,
                        (switchInnerTop + switchInnerBottom) / 2 - layout.getHeight() / 2);
                layout.draw(canvas);
            }
        } else {
            Layout layout = textOffLayout;
            if (layout != null) {
                canvas.translate(thumbRight + (switchRight - thumbRight + 2 - layout.getWidth()) / 2,
                        (switchInnerTop + switchInnerBottom) / 2 - layout.getHeight() / 2);
                layout.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Reserves room for the switch on the right so the button's text never overlaps it, adding
     * switchPadding only when there is text to separate from it.
     */
    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    /**
     * Thumb travel is the switch width less the thumb width and the track padding: 108 - 50 - 8 =
     * 50 in the onMeasure example. A missing track gives 0.
     */
    private int getThumbScrollRange() {
        if (trackDrawable == null) {
            return 0;
        }

        trackDrawable.getPadding(tempRect);
        return switchWidth - thumbWidth - tempRect.left - tempRect.right;
    }

    /**
     * Reserves one extra slot and adds the checked state when checked, so the thumb and track
     * drawables can show their on look.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Pushes the new state to both drawables and redraws.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final int[] state = getDrawableState();
        if (thumbDrawable != null) {
            thumbDrawable.setState(state);
        }

        if (trackDrawable != null) {
            trackDrawable.setState(state);
        }

        invalidate();
    }

    /**
     * Claims the thumb and track so their invalidations and animations reach this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who)
                || (who == thumbDrawable || who == trackDrawable);
    }

    /**
     * Rewrites label text before it is laid out; loadStyle installs the all-caps version when the
     * appearance asks for it.
     */
    public interface TextTransformation {
        public CharSequence transform(CharSequence input, View view);

        public void setLengthChangesEnabled(boolean enabled);
    }

    /**
     * Upper-cases text with the locale read from the configuration at construction, and null input
     * stays null. Until length changes are enabled, it logs a warning and returns the input as is.
     */
    public class AllCapsTransformation implements TextTransformation {
        private Locale locale;
        private boolean enabled;

        public AllCapsTransformation(Context context) {
            locale = context.getResources()
                    .getConfiguration().locale;
        }

        @Override
        public CharSequence transform(CharSequence source, View view) {
            CharSequence transformed = null;
            if (enabled) {
                transformed = source != null ? source.toString().toUpperCase(locale) : null;
            } else {
                Log.w("AllCapsTransformation",
                        "Caller did not enable length changes; not transforming text");
                transformed = source;
            }
            return transformed;
        }

        @Override
        public void setLengthChangesEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }


}
