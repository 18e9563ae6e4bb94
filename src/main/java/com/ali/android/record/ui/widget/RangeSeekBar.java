/*
 * Lets the user pick a time range in a clip with two draggable bitmap thumbs, and reports start
 * and end in milliseconds. Thumb positions are kept as fractions of the view width (minValue,
 * maxValue), while startRatio and endRatio keep fractions of the duration. pixelToValue updates
 * both during drags, and setStartTime and setEndTime turn times into thumb fractions. onTouchEvent
 * picks a thumb on down, moves it through moveThumb and reports each down, move and up to the
 * listener. Only the constructor taking total time, height, width and mode runs init, which sets
 * the bitmaps and thumbWidth that drawing and the touch maths read.
 */
package com.ali.android.record.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RangeSeekBar extends View {
  private static final String TAG = RangeSeekBar.class.getSimpleName();
  private Bitmap thumbLeft, thumbRight;
  private Bitmap overlayOrange;
  private Bitmap overlayDefault;
  private Bitmap overlayTransparent;
  /**
   * CUT and FRAME change colours, overlays, toasts and edge handling; CROP is the default.
   */
  private Mode mode = Mode.CROP;
  private Paint bitmapPaint;
  private Paint linePaint;
  private Thumb pressedThumb;
  private OnRangeSeekBarChangeListener listener;
  /**
   * Left and right thumb positions as fractions from 0 to 1 of the drawable width. The two setters
   * keep minValue no greater than maxValue.
   */
  private double minValue = 0d;
  private double maxValue = 1d;
  private boolean isDragging;
  private int activePointerId = 255;

  private float touchX;
  private int touchSlop;
  /**
   * Start and end as fractions of totalDuration; getStartTime and getEndTime multiply them by it.
   * They differ from minValue and maxValue because the thumbs' own width is left out of them.
   */
  private double startRatio = 0d;
  private double endRatio = 1d;
  /**
   * Bounds in ms on the chosen span, turned into pixel gaps inside pixelToValue.
   */
  private long minCutTime = 0;
  private long maxCutTime = 1000;
  /**
   * Clip length in ms. Zero is handled separately by timeToRatio, setStartTime and setEndTime.
   */
  private double totalDuration;

  private int thumbHeight;//滑块的显示高度
  private int rangeWidth;//由外部传入的宽度
  /**
   * Pixel width of each scaled thumb (11 dp). The gap between thumb positions is at least two of
   * these.
   */
  private int thumbWidth;


  public enum Mode {
    CROP, CUT, FRAME
  }

  public enum Thumb {
    MIN, MAX
  }

  public RangeSeekBar(Context context) {
    super(context);
  }

  public RangeSeekBar(Context context, long totalTime, int height, int width, Mode mode) {
    super(context);
    this.totalDuration = totalTime;
    this.thumbHeight = height;
    this.rangeWidth = width;
    this.mode = mode;
    this.setFocusable(true);
    this.setFocusableInTouchMode(true);
    init();
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private boolean isCutMode() {
    return mode == Mode.CUT;
  }

  private boolean isFrameMode() {
    return mode == Mode.FRAME;
  }

  /**
   * Both thumbs use the same image, chosen by mode. scaleBitmap stretches it to 11 dp wide and
   * thumbHeight dp tall, and thumbWidth is read from the result.
   */
  private void init() {
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.FILL);
    if (isFrameMode()) {
      linePaint.setColor(getResources().getColor(R.color.C51));
      thumbLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seek_bar_white);
      thumbRight = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seek_bar_white);
    } else {
      linePaint.setColor(getResources().getColor(R.color.C6));
      thumbLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seek_bar);
      thumbRight = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seek_bar);
    }
    thumbLeft = scaleBitmap(thumbLeft,11, thumbHeight);
    thumbRight = scaleBitmap(thumbRight,11, thumbHeight);
    thumbWidth = thumbLeft.getWidth();

    overlayDefault = BitmapFactory.decodeResource(getResources(), R.drawable.lf_upload_overlay_black);
    overlayOrange = BitmapFactory.decodeResource(getResources(), R.drawable.lf_upload_overlay_orange);
    overlayTransparent = BitmapFactory.decodeResource(getResources(), R.drawable.lf_upload_overlay_trans);
    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  /**
   * Falls back to 300 by 120 px only when the parent sets no limit; otherwise it takes the spec
   * sizes as they are.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 300;
    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }

    int height = 120;
    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      height = MeasureSpec.getSize(heightMeasureSpec);
    }
    setMeasuredDimension(width, height);
  }

  /**
   * Draws in this order: the middle overlay between the thumbs; the outer overlay, stretched to
   * the view width and sliced left of the left thumb's centre and right of the right thumb's
   * centre; 2 dp lines at top and bottom between the thumb centres; then the thumbs. Bitmaps are
   * created on every draw, and any exception from their sizes is logged instead of thrown.
   */
  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // draw seek bar active range
    final float overlayLeft = 0f;
    final float scale_ = (float) (getWidth() - getPaddingRight() - overlayLeft)
        / overlayTransparent.getWidth();
    //第二个滑块的像素值
    final float pix_right = valueToPixel(maxValue);
    //第一个滑块的像素值
    final float pix = valueToPixel(minValue);
    // Scale that stretches the overlay across the gap between the thumbs' inner edges. Example:
    // thumbs at 100 and 500 px with 30 px thumbs give 500 - 100 - 60 + 1 = 341 px. When this is
    // not positive nothing is drawn, not even the thumbs.
    float scale_pro = (pix_right - pix - this.thumbWidth * 2 + 1)
        / overlayTransparent.getWidth();
    int width = overlayTransparent.getWidth();
    int height = overlayTransparent.getHeight();
    try {
      if (scale_pro > 0) {
        Bitmap bitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_pro, 1);
        // The middle overlay is overlayDefault in CUT, overlayOrange in FRAME and
        // overlayTransparent in CROP. The outer parts below use overlayTransparent in CUT and
        // FRAME and overlayDefault in CROP.
        if (isCutMode()) {
          bitmap = Bitmap.createBitmap(overlayDefault, 0, 0, width, height,
              matrix, true);
        } else if (isFrameMode()) {
          bitmap = Bitmap.createBitmap(overlayOrange, 0, 0, width, height,
              matrix, true);
        } else {
          bitmap = Bitmap.createBitmap(overlayTransparent, 0, 0, width,
              height, matrix, true);
        }
        canvas.drawBitmap(bitmap, thumbLeft.getWidth() + pix, 0, bitmapPaint);

        Matrix matrix_ = new Matrix();
        matrix_.postScale(scale_, 1);
        Bitmap bm;
        if(isCutMode() || isFrameMode()) {
          bm = Bitmap.createBitmap(overlayTransparent, 0, 0,
                  overlayTransparent.getWidth(),
                  overlayTransparent.getHeight(), matrix_, true);
        }else{
          bm = Bitmap.createBitmap(overlayDefault, 0, 0,
                  overlayDefault.getWidth(),
                  overlayDefault.getHeight(), matrix_, true);
        }

        Bitmap leftSlice = Bitmap.createBitmap(bm, 0, 0,
                (int) (pix - overlayLeft) + thumbWidth / 2, overlayDefault.getHeight());
        canvas.drawBitmap(leftSlice, overlayLeft, 0, bitmapPaint);
        Bitmap rightSlice = Bitmap.createBitmap(bm, (int) (pix_right - thumbWidth / 2), 0,
                (int) (getWidth() - pix_right) + thumbWidth / 2,
                overlayDefault.getHeight());
        canvas.drawBitmap(rightSlice, (int) (pix_right - thumbWidth / 2 + 1), 0, bitmapPaint);
        //上下两条线
        canvas.drawRect(pix + thumbLeft.getWidth() / 2, 0,
          pix_right - thumbRight.getWidth() / 2, ScreenUtils.dpToPx(2.0F),
            linePaint);
        canvas.drawRect(pix + thumbLeft.getWidth() / 2, getHeight() - ScreenUtils.dpToPx(2.0F),
                pix_right - thumbRight.getWidth() / 2, getHeight(),
            linePaint);
        drawThumb(valueToPixel(minValue), canvas, true);
        drawThumb(valueToPixel(maxValue), canvas, false);
      }
    } catch (Exception e) {
      Log.e(TAG,
          "IllegalArgumentException--width=" + width + "Height=" + height
              + "scale_pro=" + scale_pro, e);
    }
  }

  /**
   * The left thumb starts at its pixel and the right thumb ends at its pixel, so both sit inside
   * the range they bound.
   */
  private void drawThumb(float screenCoord, Canvas canvas, boolean left) {
    canvas.drawBitmap(left ? thumbLeft : thumbRight, screenCoord
        - (left ? 0 : this.thumbWidth), 0, bitmapPaint);
  }

  /**
   * A disabled view consumes nothing. Multi-pointer events, and clips no longer than minCutTime,
   * go to View's default handling. Otherwise it returns true so the rest of the gesture keeps
   * arriving.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (ev.getPointerCount() > 1) {
      return super.onTouchEvent(ev);
    }
    if (!isEnabled()) {
      return false;
    }
    if (totalDuration <= minCutTime) {
      //总时长不大于最小剪切时间时交给默认处理
      return super.onTouchEvent(ev);
    }
    switch ((ev.getAction() & MotionEvent.ACTION_MASK)) {
      case MotionEvent.ACTION_DOWN: {
        final int pointerIndex = ev.getPointerCount() - 1;
        activePointerId = ev.getPointerId(pointerIndex);
        final float x = ev.getX(ev.findPointerIndex(activePointerId));
        touchX = x;
        //根据按下的位置确定滑块
        pressedThumb = thumbAt(x);
        // A down away from both thumbs goes to default handling and starts no drag.
        if (pressedThumb == null) {
          return super.onTouchEvent(ev);
        }
        setPressed(true);
        beginDrag();
        moveThumb(ev);
        // Stops ancestors from taking over the gesture once a thumb is held.
        disallowParentIntercept();
        if (listener != null) {
          listener.onRangeChanged(this, getStartTime(), getEndTime(),
              MotionEvent.ACTION_DOWN, pressedThumb);
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        // A tap without a drag still runs one move, so the thumb jumps to the lift position.
        if (isDragging) {
          moveThumb(ev);
          endDrag();
          setPressed(false);
        } else {
          beginDrag();
          moveThumb(ev);
          endDrag();
        }
        invalidate();
        if (listener != null) {
          listener.onRangeChanged(this, getStartTime(), getEndTime(),
              MotionEvent.ACTION_UP, pressedThumb);
        }
        // Cleared only after reporting, so the listener still sees which thumb was released.
        pressedThumb = null;
        break;
      }

      case MotionEvent.ACTION_MOVE:
        if (pressedThumb != null) {
          if (isDragging) {
            moveThumb(ev);
          } else {
            final float x = ev
                    .getX(ev.findPointerIndex(activePointerId));
            if (Math.abs(x - touchX) > touchSlop) {
              setPressed(true);
              Log.e(TAG, "没有拖住最大最小值");
              invalidate();
              beginDrag();
              moveThumb(ev);
              disallowParentIntercept();
            }
          }
          if (listener != null) {
            listener.onRangeChanged(this, getStartTime(), getEndTime(),
                    MotionEvent.ACTION_MOVE, pressedThumb);
          }
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        if (isDragging) {
          endDrag();
          setPressed(false);
        }
        invalidate();
        break;
      // Tracks the newest pointer. moveThumb ignores events while more than one pointer is down.
      case MotionEvent.ACTION_POINTER_DOWN: {
        final int index = ev.getPointerCount() - 1;
        touchX = ev.getX(index);
        activePointerId = ev.getPointerId(index);
        invalidate();
        break;
      }
      case MotionEvent.ACTION_POINTER_UP:
        onPointerUp(ev);
        invalidate();
        break;
    }
    return true;
  }

  /**
   * When the tracked pointer lifts, tracking switches to the other pointer (index 1 if index 0
   * lifted, else 0), and its x becomes the new reference.
   */
  private void onPointerUp(MotionEvent ev) {
    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    final int pointerId = ev.getPointerId(pointerIndex);
    if (pointerId == activePointerId) {
      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      touchX = ev.getX(newPointerIndex);
      activePointerId = ev.getPointerId(newPointerIndex);
    }
  }

  /**
   * findPointerIndex returns -1 when the tracked pointer is absent; getX then throws, and the move
   * is dropped.
   */
  private void moveThumb(MotionEvent ev) {
    if (ev.getPointerCount() > 1) {
      return;
    }
    int pointerIndex = ev.findPointerIndex(activePointerId);
    float x;
    try {
      x = ev.getX(pointerIndex);
    } catch (Exception e) {
      return;
    }
    if (Thumb.MIN.equals(pressedThumb)) {

      // In FRAME mode with the finger near the screen's left edge, the position comes from the
      // grandparent's horizontal scroll minus half the screen width plus a fixed offset, not from
      // the touch x. The grandparent must be a FrameLayout for the cast.
      if(isFrameMode() && ev.getRawX()<=ScreenUtils.dpToPx(56.0F)){
        int scrollX = ((FrameLayout)getParent().getParent()).getScrollX();
        scrollX = scrollX - (ScreenUtils.getScreenWidth()/2);
        setLeftThumbValue(pixelToValue((float)(scrollX + ScreenUtils.dpToPx(67.0F)), 0));
      }else {
        setLeftThumbValue(pixelToValue(x, 0));
      }
    } else if (Thumb.MAX.equals(pressedThumb)) {
      if(isFrameMode() && ev.getRawX() <= ScreenUtils.dpToPx(67.0F)){
        int scrollX = ((FrameLayout)getParent().getParent()).getScrollX();
        scrollX = scrollX - (ScreenUtils.getScreenWidth()/2);
        setRightThumbValue(pixelToValue((float)(scrollX + ScreenUtils.dpToPx(78.0F)), 1));
      }else {
        setRightThumbValue(pixelToValue(x,1));
      }
    }
  }

  /**
   * Clamps a touch x so the span between the thumbs stays within minCutTime and maxCutTime. It
   * then updates startRatio or endRatio and returns the new thumb fraction, x over width. control
   * 0 is the left thumb and any other value the right; a zero width returns 0.
   */
  private double pixelToValue(float screenCoord, int control) {
    final int width = getWidth();
    if (width <= 0) {

      return 0;

    }
    double result = screenCoord;//当前事件产生的本view的x坐标

    float pixMin = valueToPixel(minValue);//第一个滑块的x坐标
    float pixMax = valueToPixel(maxValue);//第二个滑块的x坐标

    // Example: width 1000, thumbWidth 30, totalDuration 60000, minCutTime 3000 and maxCutTime
    // 60000 give limitLength 940, minCutLength 47 and maxCutLength 940 px.
    double limitLength = width - thumbWidth * 2;
    double minCutLength = minCutTime / totalDuration * limitLength;
    double maxCutLength = limitLength * (maxCutTime / totalDuration);
    // Clips over five minutes keep four decimals of pixel length instead of whole pixels.
    // Locale.US fixes the decimal point to '.', which Double.parseDouble needs.
    if (totalDuration > 5 * 60 * 1000) {
      DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
      minCutLength = Double.parseDouble(decimalFormat.format(minCutLength));
      maxCutLength = Double.parseDouble(decimalFormat.format(maxCutLength));
    } else {
      minCutLength = Math.round(minCutLength);
      maxCutLength = Math.round(maxCutLength);
    }
    if (control == 0) {
      //按在左滑块上时保持原值
      if (isOnThumb(screenCoord, minValue)) {
        return minValue;
      }
      // Distance from the right thumb to the view's right edge, floored at 0.
      float pixMaxThumb;
      if (getWidth() - pixMax >= 0)
        pixMaxThumb = getWidth() - pixMax;
      else
        pixMaxThumb = 0;
      double minimumSpace = width - pixMaxThumb - (thumbWidth * 2 + minCutLength);
      double lessLimit = width - pixMaxThumb
              - (thumbWidth * 2 + maxCutLength);

      // The left x is kept between lessLimit and minimumSpace. With the example and the right
      // thumb at 1000 px, minimumSpace is 1000 - 107 = 893 and lessLimit is 0. An x of 893 gives
      // startRatio 893 / 940 = 0.95, a start of 57000 ms, which is 3000 ms before the end.
      if (result > minimumSpace)
        result = minimumSpace;
      else if (result < lessLimit) {
        result = lessLimit;
        // Only CUT mode shows a toast when the span is capped at maxCutTime.
        if (isCutMode()) {
          ToastUtils.showToastRes(R.string.ugc_edit_cut_remaining_time_short);
        }
      }

      startRatio = Math.min(1d, Math.max(0d, result / (width - this.thumbWidth * 2)));
      return Math.min(1d, Math.max(0d, result / width));
    } else {
      //按在右滑块上时保持原值
      if (isWithinTolerance(screenCoord, this.maxValue, 0.5)) {
        return this.maxValue;
      }
      // The right x is kept between pixMin plus two thumbs plus the minimum cut length, and pixMin
      // plus two thumbs plus the maximum. With the example and the left thumb at 0 that is 107 to
      // 1000 px, and 107 gives endRatio 47 / 940 = 0.05, an end of 3000 ms.
      double minimumSpace = pixMin + minCutLength + thumbWidth * 2;
      double lessLimit = pixMin + maxCutLength + thumbWidth * 2;
      if (result < minimumSpace) {
        result = minimumSpace;
      } else if (result > lessLimit) {
        if (isCutMode()) {
          ToastUtils.showToastRes(R.string.ugc_edit_cut_remaining_time_short);
        }
        result = lessLimit;
      }
      endRatio = Math.min(1d, Math.max(0d, (result - thumbWidth * 2) / (width - thumbWidth * 2)));
      return Math.min(1d, Math.max(0d, result / width));
    }
  }

  /**
   * @return the pressed thumb or null if neither thumb is pressed
   */
  private Thumb thumbAt(float x) {
    // Tolerance is five times half the thumb width, halved as an integer: 75 px for a 30 px thumb.
    final boolean pressMin = isWithinTolerance(x, minValue, 5d);
    final boolean pressMax = isWithinTolerance(x, maxValue, 5d);
    // When both thumbs are in reach, the touched half decides. The right half gives MIN and the
    // left half MAX, so thumbs stacked at either end can still be pulled apart.
    if (pressMin && pressMax) {
      return (x / getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
    }
    return pressMin ? Thumb.MIN : pressMax ? Thumb.MAX : null;
  }

  //触摸范围限制在滑块宽度
  private boolean isWithinTolerance(float screenCoord, double value,
                                    double toleranceScale) {
    final float pressX = valueToPixel(value);
    return Math.abs(screenCoord - pressX) <= (this.thumbWidth / 2)
            * toleranceScale;

  }

  /**
   * Maps a fraction to an x inside the padding. With no padding, 0.47 on a 1000 px view is 470 px.
   */
  private float valueToPixel(double value) {
    return (float) (getPaddingLeft() + value
        * (getWidth() - getPaddingLeft() - getPaddingRight()));
  }

  //触摸范围限制在滑块宽度
  private boolean isOnThumb(float x, double v) {
    // True within about a quarter thumb width of the left thumb's right edge (its pixel plus
    // thumbWidth). pixelToValue then keeps the left value unchanged.
    return Math.abs(x - valueToPixel(v) - this.thumbWidth) <= (this.thumbWidth / 2) * 0.5;
  }

  private void disallowParentIntercept() {
    if (getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }

  void beginDrag() {
    isDragging = true;
  }

  void endDrag() {
    isDragging = false;
  }

  public void setMinCutTime(long minCutTime) {
    this.minCutTime = minCutTime;
  }

  public void setMaxCutTime(long maxCutTime) {
    if (maxCutTime <= 0) {
      this.maxCutTime = 0;
    } else {
      this.maxCutTime = maxCutTime;
    }
  }

  /**
   * Get the chosen start time (in mSec).
   */
  public long getStartTime() {
    return ratioToTime(startRatio);
  }

  /**
   * Get the chosen end time (in mSec).
   */
  public long getEndTime() {
    return ratioToTime(endRatio);
  }


  /**
   * Returns 0 for a zero duration instead of dividing by it.
   */
  private double timeToRatio(long time) {
    return (0D != totalDuration) ? time / totalDuration : 0D;
  }

  private long ratioToTime(double ratio) {
    return (long) (totalDuration * ratio);
  }

  /**
   * Set the time in mSec.
   */
  public void setStartTime(long startTime) {
    // Turns a time into a left-thumb fraction. The ratio is capped so at least two thumb widths of
    // rangeWidth remain after it, then rescaled onto rangeWidth plus two thumb widths. Example:
    // rangeWidth 940, thumbWidth 30, start 30000 of 60000 gives ratio 0.5 and value 470 / 1000 =
    // 0.47, which pixelToValue maps back to 0.5 on a 1000 px view.
    startRatio = startTime / totalDuration;
    if(0D == totalDuration){
      setLeftThumbValue(0D);
      return;
    }
    double ratio = timeToRatio(startTime);
    if ((1 - ratio) * rangeWidth <= thumbWidth * 2) {
      ratio = 1 - thumbWidth * 2 / (double) rangeWidth;
    }
    setLeftThumbValue(ratio * rangeWidth / (rangeWidth + thumbWidth * 2));
  }

  /**
   * Set the time in mSec.
   */
  public void setEndTime(long endTime) {
    // The right fraction is (2 thumbWidths + ratio × rangeWidth) / (2 thumbWidths + rangeWidth).
    // With the numbers above, an end of 60000 gives 1.0 and an end of 3000 gives 107 / 1000.
    endRatio = endTime / totalDuration;
    if (isCutMode() && endTime == 0) {
      //剪切模式下结束时间为0时右滑块置于最左
      setRightThumbValue(0d);
    } else if (0D == totalDuration) {
      setRightThumbValue(1D);
    } else {
      setRightThumbValue((thumbWidth * 2 + timeToRatio(endTime) * rangeWidth)
              / (thumbWidth * 2 + rangeWidth));
    }
  }

  /**
   * Sets value of the left thumb
   */
  private void setLeftThumbValue(double minValue) {
    // Each setter clamps against the other thumb's current value, so the order of setStartTime and
    // setEndTime calls can change the result.
    final double min = Math.min(minValue, maxValue);
    this.minValue = Math.max(0d, Math.min(1d, min));
    invalidate();
  }

  /**
   * Sets value of the right thumb
   */
  private void setRightThumbValue(double maxValue) {
    final double max = Math.max(maxValue, this.minValue);
    this.maxValue = Math.max(0d, Math.min(1d, max));
    invalidate();
  }

  public void setOnRangeSeekBarChangeListener(
      OnRangeSeekBarChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Saves thumb fractions and time ratios under fixed keys. onRestoreInstanceState casts what it
   * receives to a Bundle with those keys.
   */
  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("SUPER", super.onSaveInstanceState());
    bundle.putDouble("MIN", minValue);
    bundle.putDouble("MAX", maxValue);
    bundle.putDouble("START_TIME", startRatio);
    bundle.putDouble("END_TIME", endRatio);
    return bundle;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable parcelable) {
    final Bundle bundle = (Bundle) parcelable;
    super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
    minValue = bundle.getDouble("MIN");
    maxValue = bundle.getDouble("MAX");
    startRatio = bundle.getDouble("START_TIME");
    endRatio = bundle.getDouble("END_TIME");
  }

  /**
   * minValue and maxValue arrive as the times in ms from getStartTime and getEndTime, together
   * with the MotionEvent action and the held thumb.
   */
  public interface OnRangeSeekBarChangeListener {
    void onRangeChanged(RangeSeekBar rangeSeekBar, long minValue, long maxValue,
                        int action, Thumb pressedThumb);
  }

  /**
   * width and height are in dp. The source is stretched to exactly that size without keeping its
   * aspect ratio.
   */
  private Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height){
    int bmpW = srcBitmap.getWidth();
    int bmpH = srcBitmap.getHeight();
    int newWidth = ScreenUtils.dpToPx(width);
    int newHeight = ScreenUtils.dpToPx(height);
    float scaleX = newWidth*1.0f/bmpW;
    float scaleY = newHeight*1.0f/bmpH;
    Matrix m = new Matrix();
    m.postScale(scaleX, scaleY);
    return Bitmap.createBitmap(srcBitmap,0,0,bmpW,bmpH,m,true);
  }
}
