/*
 * Draws a row of rounded vertical bars as a waveform picture, and sets the view's own width from
 * the music length. Callers set the total and display times and then call updateWidth. That call
 * resizes the view through its FrameLayout.LayoutParams, rebuilds the bar heights and redraws.
 * onDraw and onMeasure read the width, height and heights that updateWidth stored. Heights come
 * from a Random seeded with the total time, so the same length always yields the same bar pattern.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.config.RecordConfig;
import com.calbenor.base.util.ScreenUtils;

import java.util.Random;

/**
 * Desc: 音频波形显示View
 */

public class MusicWaveView extends View {
  private Paint wavePaint = new Paint();
  private RectF waveRect = new RectF();
  private int layoutWidth;
  private int layoutHeight;
  private float[] waveHeights;
  /**
   * Pixel height of a bar whose fraction is 1. Each bar is this value times its entry in
   * waveHeights.
   */
  private int maxWaveHeight;//最大音频频谱高度
  private int totalTime;
  /**
   * -1 means RecordConfig.getDefaultDuration() is used instead, and 0 makes updateWidth do
   * nothing.
   */
  private int displayTime;//音频绘制时需要横向的显示多少时间
  private int leftPadding;
  /**
   * Set only when displayTime is not -1 and never cleared, so it keeps its last value across later
   * updateWidth calls.
   */
  private int extraWidth;//额外宽度

  public MusicWaveView(Context context) {
    super(context);
    init();
  }

  public MusicWaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MusicWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    maxWaveHeight = ScreenUtils.dpToPx(36.0F);
    leftPadding = ScreenUtils.dpToPx(16.0F);
    setWillNotDraw(false);
    wavePaint.setAntiAlias(true);
    wavePaint.setColor(getResources().getColor(R.color.music_item_wave));
  }

  /**
   * Width is the share of the display time that the music spans, scaled to displayWidth, plus the
   * left padding and the extra width. Example: totalTime 30000, displayTime 15000 and displayWidth
   * 1000 give 2000 px of bars, which hold 2000 / 8 = 250 bars. The layout params must be
   * FrameLayout.LayoutParams or the cast throws.
   */
  public void updateWidth(int displayWidth) {
    // With either time at zero there is nothing to size, and a zero displayTime would also be a
    // divisor below.
    if (displayTime == 0 || totalTime == 0) {
      return;
    }
    int maxDisplayTime;
    if (displayTime == -1) {
      maxDisplayTime = RecordConfig.getDefaultDuration();
    } else {
      maxDisplayTime = displayTime;
      //额外宽度32dp
      extraWidth = ScreenUtils.dpToPx(32.0F);
    }
    int width = (int) ((float) totalTime / maxDisplayTime * displayWidth) + leftPadding;
    width = width + extraWidth;
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    params.width = width;
    setLayoutParams(params);
    layoutWidth = width;
    layoutHeight = params.height;
    generateWaveHeights();
    invalidate();
  }

  /**
   * Heights fall in [0.25, 1). nextFloat results below 0.25 get 0.25 added, so no bar is shorter
   * than a quarter of maxWaveHeight.
   */
  private void generateWaveHeights() {
    //去掉左边距和额外宽度后,每8px为1个波形
    int count = (layoutWidth - leftPadding - extraWidth) / 8;
    waveHeights = new float[count];
    Random random = new Random();
    random.setSeed(totalTime);
    for (int i = 0; i < waveHeights.length; i++) {
      waveHeights[i] = random.nextFloat();
      if (waveHeights[i] < 0.25f) {
        waveHeights[i] += 0.25f;
      }
    }
  }

  public void setDisplayTime(int displayTime) {
    this.displayTime = displayTime;
  }

  public void setTotalTime(int totalTime) {
    this.totalTime = totalTime;
  }

  public int getMusicLayoutWidth() {
    return layoutWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn before updateWidth has built the heights, or while the view has no height.
    if (getHeight() == 0 || waveHeights == null) {
      return;
    }
    for (int i = 0; i < waveHeights.length; i++) {
      int height = (int) (maxWaveHeight * waveHeights[i]);
      //6px为波形宽度,8px为1个波形的间距
      int left = i * 8 + leftPadding;
      // Centres each bar vertically. On a 100 px tall view, a 40 px bar spans 30 to 70.
      int top = (getHeight() - height) / 2;
      int right = left + 6;
      int bottom = top + height;
      waveRect.set(left, top, right, bottom);
      canvas.drawRoundRect(waveRect, ScreenUtils.dpToPx(2.0F), ScreenUtils.dpToPx(2.0F), wavePaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int specMode = MeasureSpec.getMode(widthMeasureSpec);
    int specSize = MeasureSpec.getSize(widthMeasureSpec);
    if (specMode == MeasureSpec.EXACTLY) {
      specSize = widthMeasureSpec;
    }
    // When the parent gives no limit, the view asks for the size that updateWidth stored.
    if (specMode == MeasureSpec.UNSPECIFIED) {
      specSize = layoutWidth;
    }
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
    if (heightSpecMode == MeasureSpec.EXACTLY) {
      heightSpecSize = heightMeasureSpec;
    }
    if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
      heightSpecSize = layoutHeight;
    }
    setMeasuredDimension(specSize, heightSpecSize);
  }
}
