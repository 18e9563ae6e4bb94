/*
 * Draws a list of strings one at a time in a single line, sliding the current string out
 * vertically while the next one slides in, then pausing before the next switch. setTextContent
 * stores the list and, when it holds two or more strings, starts a ValueAnimator that runs from 0
 * to 1. Each update stores animProgress and redraws. onAnimationEnd moves index forward and
 * restarts the animator after the interval. onMeasure fixes the height to one line, shortens the
 * strings once to fit the width when the TextView has an ellipsize mode, and computes the baseline
 * that onDraw uses to place both strings.
 */
package com.calbenor.android.wallet.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.android.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalSwitchTextView extends AppCompatTextView {
    /**
     * This is the TextView's own paint, so the text size and typeface set on the view apply to the
     * drawing.
     */
    private Paint paint;
    private int viewWidth;
    /**
     * Position in texts of the string shown as current. onAnimationEnd moves it forward after each
     * switch.
     */
    private int index = 0;
    private float ellipsisWidth = 0;
    private String ellipsis;
    // 动画切换时长，单位毫秒
    private int duration = 500;
    // 切换间隔
    private int interval = 2000;
    // 上下0，下上1
    private int direction = 0;
    // 文字居中0，左1，右2
    private int gravity = 0;

    private ValueAnimator animator;
    private float baseline;
    /**
     * Animator value from 0 to 1. onDraw turns it into the vertical offset of the two strings.
     */
    private float animProgress = 0;
    private String currentText;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    private int textCount;
    private String nextText;
    private float nextX;
    private float currentX;
    private List<String> texts;
    private Rect textBounds = new Rect();
    private TextUtils.TruncateAt ellipsizeMode;
    /**
     * Stays null until the first truncation. Once it is set, truncateTexts does nothing on later
     * measures.
     */
    private List<String> truncatedTexts;

    public VerticalSwitchTextView(Context context) {
        this(context, null);
    }

    public VerticalSwitchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSwitchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalSwitchTextView);
        try {
            // The attributes are read by their index within the styleable array, and the defaults
            // match the field initializers.
            duration = typedArray.getInt(2, 500);
            interval = typedArray.getInt(1, 2000);
            direction = typedArray.getInt(3, 0);
            gravity = typedArray.getInt(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            typedArray.recycle();
        }
        initAnimator();
    }

    private void initAnimator() {
        paint = getPaint();
        // With centre alignment, every x that onDraw passes is the horizontal centre of the
        // string, which is why the left and right cases add or subtract half the text width.
        paint.setTextAlign(Paint.Align.CENTER);
        ellipsis = "\u2026";
        ellipsisWidth = paint.measureText(ellipsis);
        ellipsizeMode = getEllipsize();
        animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        // The first string stays still for the full interval before the first switch.
        animator.setStartDelay(interval);
        animator.addUpdateListener(animation -> {
            animProgress = (float) animation.getAnimatedValue();
            // No redraw is requested at the final value 1. Drawing resumes when the restarted
            // animator reports values below 1.
            if (animProgress < 1) {
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Wraps to 0 after the last text; with 3 texts the index runs 0, 1, 2, 0.
                // The animator only starts for two or more texts; a list emptied since stops it.
                if (textCount == 0) {
                    return;
                }
                index = ++index % textCount;
                currentText = texts.get(index);
                // The incoming string is the one after the new current one, wrapping the same way
                // as index.
                nextText = texts.get((index + 1) % textCount);
                // 每次动画结束后再设置setStartDelay(interval)为生效，先startDelay时间再执行动画
                animator.setStartDelay(interval);
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Keeps the caller's list by reference. A null or empty list sets textCount to 0, so onMeasure
     * keeps the default size and onDraw draws nothing. A single string is drawn without any
     * animation.
     */
    public void setTextContent(List<String> texts) {
        this.texts = texts;
        if (this.texts == null || this.texts.size() == 0) {
            textCount = 0;
            return;
        }
        textCount = this.texts.size();
        if (textCount > 1) {
            animator.start();
        }
    }

    /**
     * Measures each string against the width inside the padding. A string that fits is kept, and a
     * longer one is cut according to the ellipsize mode, with the ellipsis joined to it. The
     * result replaces texts, so the caller's list is not read again afterwards.
     */
    private void truncateTexts() {
        if (truncatedTexts == null) {
            truncatedTexts = new ArrayList<>();
            if (texts == null || texts.size() == 0) {
                texts = truncatedTexts;
                return;
            }
            for (String text : texts) {
                // For example, viewWidth 300, padding 10 on each side and an ellipsis width of 12
                // give remainWidth 280 and remainingWidth 268, which is the room left for
                // characters beside the ellipsis.
                int remainWidth = viewWidth - paddingLeft - paddingRight;
                float remainingWidth = remainWidth - ellipsisWidth;
                if (remainWidth <= 0) {
                    // An empty entry keeps this list the same length as the input, and onDraw's
                    // isEmpty check then skips drawing it.
                    truncatedTexts.add("");
                    continue;
                }
                // A text narrower than the full available width is kept whole, with no ellipsis.
                if (paint.measureText(text, 0, text.length()) < remainWidth) {
                    truncatedTexts.add(text);
                    continue;
                }
                if (remainingWidth <= 0) {
                    // When even the ellipsis alone does not fit, the ellipsis replaces the whole
                    // text.
                    truncatedTexts.add(ellipsis);
                    continue;
                }
                // 测量每个字符的宽度
                int sizeBefore = truncatedTexts.size();
                float[] charsWidth = new float[text.length()];
                paint.getTextWidths(text, 0, text.length(), charsWidth);
                if (ellipsizeMode == TextUtils.TruncateAt.END) {
                    // 从头剪切
                    float sumWidth = 0;
                    // Keeps leading characters until the running width passes remainingWidth,
                    // dropping the character that overflowed. With each character 100 wide and
                    // remainingWidth 268, the sums are 100, 200, 300, so the overflow comes at i =
                    // 2 and the first two characters are kept.
                    for (int i = 0; i < charsWidth.length; i++) {
                        sumWidth += charsWidth[i];
                        if (sumWidth > remainingWidth) {
                            truncatedTexts.add(text.substring(0, i) + ellipsis);
                            break;
                        }
                    }
                } else if (ellipsizeMode == TextUtils.TruncateAt.START) {
                    // 从尾剪切
                    float sumWidth = 0;
                    // Mirror of the END case: it sums from the last character and keeps everything
                    // after the character that overflowed.
                    for (int i = charsWidth.length - 1; i >= 0; i--) {
                        sumWidth += charsWidth[i];
                        if (sumWidth > remainingWidth) {
                            truncatedTexts.add(ellipsis + text.substring(i + 1));
                            break;
                        }
                    }
                } else if (ellipsizeMode == TextUtils.TruncateAt.MIDDLE) {
                    // 从中间剪切
                    int start = 0, end = charsWidth.length - 1;
                    float sumWidth = 0;
                    while (start < end) {
                        // Adds one character from each end per step. With 8 characters each 50
                        // wide and remainingWidth 268, the sums are 100, 200, 300. The overflow
                        // comes at start 2 and end 5, and since 300 - 50 = 250 < 268, the first
                        // three and last two characters are kept.
                        sumWidth = sumWidth + charsWidth[start] + charsWidth[end];
                        if (sumWidth > remainingWidth) {
                            if ((sumWidth - charsWidth[end]) < remainingWidth) {
                                truncatedTexts
                                        .add(text.substring(0, start + 1) + ellipsis + text.substring(end + 1));
                                break;
                            } else {
                                truncatedTexts
                                        .add(text.substring(0, start) + ellipsis + text.substring(end + 1));
                                break;
                            }
                        }
                        start++;
                        end--;
                    }
                }
                // When no branch added an entry, as with any other ellipsize mode, the text is
                // kept unchanged. This way every input yields exactly one output and the indexes
                // stay aligned.
                if (truncatedTexts.size() == sizeBefore) {
                    truncatedTexts.add(text);
                }
            }
            texts = truncatedTexts;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the spec size whatever the mode, and truncation and centring
        // both depend on it.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (textCount > 0) {
            String text = texts.get(0);
            // The height comes only from the bounds of the first string, so every string is drawn
            // in a box sized for it.
            paint.getTextBounds(text, 0, text.length(), textBounds);
            int textHeight = textBounds.height();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();
            int paddingTop = getPaddingTop();
            // Truncation needs viewWidth and the paddings read just above, so it has to run after
            // them.
            if (ellipsizeMode != null) {
                truncateTexts();
            }
            // Every measure pass resets the pair to the first two strings of the possibly
            // truncated list.
            currentText = texts.get(0);
            nextText = textCount > 1 ? texts.get(1) : texts.get(0);
            int height = textHeight + paddingBottom + paddingTop;
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // For example, height 40 with a font box (bottom minus top) of 30 gives textOffset
            // 2.5, so the baseline sits at 37.5 minus fontMetrics.bottom.
            float textOffset = (height - (fontMetrics.bottom - fontMetrics.top)) / 4;
            baseline = height - textOffset - fontMetrics.bottom;
            // Only when there is text does this replace the size that super.onMeasure chose.
            setMeasuredDimension(viewWidth, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textCount > 0 && !TextUtils.isEmpty(nextText) && !TextUtils
                .isEmpty(currentText)) {
            switch (gravity) {
                // 居中
                case 0:
                    // Integer division. With width 301 and no padding, both x values are 150.
                    nextX = currentX = (viewWidth - paddingLeft - paddingRight) / 2 + paddingLeft;
                    break;
                // 左
                case 1:
                    nextX = paddingLeft + paint.measureText(nextText) / 2;
                    currentX = paddingLeft + paint.measureText(currentText) / 2;
                    break;
                // 右
                case 2:
                    nextX = viewWidth - paddingRight - paint.measureText(nextText) / 2;
                    currentX = viewWidth - paddingRight - paint.measureText(currentText) / 2;
                    break;
            }
            // Goes from baseline at progress 0, through 0 at 0.5, to -baseline at 1. With a
            // baseline of 30 and progress 0.25, startY is 15.
            int startY = Math.round(baseline * 2 * (0.5f - animProgress));
            // Direction 0 moves the current string up from the baseline out of the top, then
            // brings the next string up from twice the baseline to the baseline.
            if (direction == 0) {
                if (startY > 0) {
                    canvas.drawText(currentText, currentX, startY, paint);
                } else {
                    canvas.drawText(nextText, nextX, startY + baseline * 2, paint);
                }
            } else {
                // Direction 1 mirrors this: the current string moves down from the baseline out of
                // the bottom, and the next string moves down from the top to the baseline.
                if (startY > 0) {
                    canvas.drawText(currentText, currentX, baseline * 2 - startY, paint);
                } else {
                    canvas.drawText(nextText, nextX, -startY, paint);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // The listeners are removed before cancel, so the onAnimationEnd that cancel triggers
            // cannot start the animator again.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}
