/*
 * Draws the current time or date as text into a canvas supplied by the caller, redrawing only when
 * the second changes. getSize measures the selected format's sample string and computes the text
 * baseline. getRect reports the position and the width, with the height scaled to keep the text's
 * aspect ratio. update clears the canvas and draws. getSize must run before getRect and update,
 * because both read markSize and baseLineY, which it sets.
 */
package com.uc.falcon.extend;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间水印，显示时分秒，
 */
public class TimeWaterMark implements IWaterMark {

    private Paint paint;

    //上次绘制时的秒数，发现变化时才重新绘制
    private int lastSecond = -1;


    //日期的长度 例如 //00:00:00 //0000/00/00
    private int maxLength;
    //相对左上角的绘制的基点的坐标
    private int x = 50;
    private int y = 50;
    //基线
    private int baseLineY;

    //宽度
    private int width = 300;
    //高度
    private int height = 50;


    /**
     * [width, height] of the text; the same array is returned by every getSize call.
     */
    private int[] markSize = new int[2];

    //默认使用的时分秒格式
    public TimeFormat format = TIME;

    public static TimeFormat TIME = new TimeFormat() {
        @Override
        public String length() {
            return "00:00:00";
        }

        @Override
        public String time(int year, int month, int day, int hour, int minute, int second) {
            // A fixed locale keeps the digits formatted the same on every device.
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
    };

    public static TimeFormat DATE = new TimeFormat() {
        @Override
        public String length() {
            return "0000/00/00";
        }

        @Override
        public String time(int year, int month, int day, int hour, int minute, int second) {
            // month is expected 1-based, as update supplies it.
            return String.format(Locale.CHINA, "%04d/%02d/%02d", year, month, day);
        }
    };


    /**
     *
     * @param realWidth real 坐标系下的宽度
     * @param realHeight real坐标系下的高度
     * @param intX 左上角开始的水印点的位置x
     * @param intY 左上角开始的水印点的位置y
     * @param scale 一个系数，分别乘以realWidth和realHeight获取真正的渲染宽和高
     */
    public void setRenderRect(int realWidth, int realHeight, int intX, int intY, float scale){
        x = intX;
        y = intY;
        // e.g. realWidth 200 with scale 1.5 gives width 300.
        width = (int)(realWidth * scale);
        height = (int)(realHeight * scale);
    }

    public void setRenderRect(int intX, int intY, int w, int h){
        x = intX;
        y = intY;
        width = w;
        height = h;
    }

    public TimeWaterMark(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        // Centered alignment is why update draws at x = markSize[0] / 2.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    public void setUserDefinedPaint(Paint p){
        paint = p;
    }

    public void setTimeFormat(TimeFormat timeFormat){
        format = timeFormat;
    }

    @Override
    public int[] getSize() {
        //最大stringlength的值《00：00：00》
        maxLength = (int) Math.ceil(paint.measureText(format.length()));

        markSize[0] = maxLength;
        markSize[1] = (int)Math.ceil(paint.getTextSize());

        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        float top= fontMetrics.top;
        float bottom= fontMetrics.bottom;

        //绘制的基线
        baseLineY = (int) (markSize[1] / 2 - top / 2 - bottom / 2);

        return markSize;
    }

    @Override
    public boolean getRect(int viewWidth, int viewHeight, int[] rect) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        // Multiplies before dividing, e.g. width 300 with markSize 120x30 gives 300*30/120 = 75.
        rect[3] = width * markSize[1] / markSize[0];
        return true;
    }

    @Override
    public boolean update(Canvas canvas) {
        //清空canvas
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        //calendar是从0开始计算月份的
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        boolean flag = false;

        if (second != lastSecond) {
            canvas.drawText(format.time(year, month, day, hour, minute, second), markSize[0] / 2, baseLineY, paint);
            lastSecond = second;
            flag = true;
        }else{
            lastSecond = second;
        }
        return flag;
    }

    public interface TimeFormat{
        String length();
        String time(int year, int month, int day, int hour, int minute, int second);
    }
}
