/*
 * Parses LRC text into sorted beans, gives each line a screen position and an end time, and draws
 * them with the current one highlighted. The playing position is the static LrcView.currentTime,
 * so findCurrentIndex and draw read whatever time was set last. configure must run before
 * setLyrics: without paints, setLyrics only stores the list. load only parses, so its beans still
 * need setLyrics for positions and end times.
 */
package com.calbenor.base.widget.lrc;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcRenderer {
    private List<LrcBean> lrcBeans;

    private Paint normalPaint;
    private Paint highlightPaint;

    private int viewWidth;
    private int viewHeight;
    private int lineHeight;
    private int lyricStartY;

    private int lastBeginTime = -1;
    private String emptyText = "暂时没有歌词";
    private float emptyTextX;

    private static final LrcRenderer INSTANCE = new LrcRenderer();
    /**
     * Matches tags such as [01:02], [01:02.5] or [01:02:500]; group 3 holds up to three fraction
     * digits.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");

    public static LrcRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * Reads an LRC file: a line "[01:02.50][01:30.00]text" gives one bean per leading time tag,
     * beginning at 62500 and 90000 ms. Lines without a time tag are skipped, the beans are sorted
     * by begin time, and an unreadable file leaves an empty list.
     */
    public void load(String path) {
        List<LrcBean> beans = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME_TAG.matcher(line);
                List<Integer> times = new ArrayList<>();
                int end = 0;
                // Only tags that follow on from column 0 count, so in "[00:01]a[00:02]b" only 1000
                // ms is taken and the text is "a[00:02]b".
                while (matcher.find() && matcher.start() == end) {
                    // Right-pads the fraction to milliseconds: "5" and "50" become 500, and "123"
                    // stays 123.
                    String fraction = matcher.group(3) == null ? "0" : (matcher.group(3) + "00").substring(0, 3);
                    times.add((Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 1000
                            + Integer.parseInt(fraction));
                    end = matcher.end();
                }
                for (int time : times) {
                    LrcBean bean = new LrcBean();
                    bean.setBeginTime(time);
                    bean.setLrc(line.substring(end).trim());
                    beans.add(bean);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // Collections.sort is stable, so lines sharing a begin time keep their file order.
        Collections.sort(beans);
        lrcBeans = beans;
    }

    public List<LrcBean> getLrcBeans() {
        return lrcBeans;
    }

    public void configure(Paint normalPaintL, Paint highlightPaintL, int viewWidthL, int viewHeightL, int lineH) {
        lineHeight = lineH;
        this.highlightPaint = highlightPaintL;
        this.normalPaint = normalPaintL;
        this.viewWidth = viewWidthL;
        this.viewHeight = viewHeightL;
        lyricStartY = viewHeightL / 2;
        emptyTextX = (viewWidth - normalPaint.measureText(emptyText)) / 2;
    }

    public void setLyrics(List<LrcBean> lrcs) {
        lrcBeans = lrcs;
        if (null == normalPaint || null == highlightPaint) {
            return;
        }
        layoutLines();
        adjustEndTimes();
    }

    /**
     * Walks back from the last bean to index 1: each bean ends where the next begins, or copies
     * the next one's end when both begin together. Begins 0, 5000, 5000 give ends 5000, 15500,
     * 15500. A one-bean list keeps its existing end. The result relies on the list being ordered
     * by begin time.
     */
    private void adjustEndTimes() {
        if (null == lrcBeans || lrcBeans.isEmpty()) {
            return;
        }
        for (int i = lrcBeans.size() - 1; i > 0; i--) {
            if (i > 0) {
                LrcBean current = lrcBeans.get(i);
                if (i == lrcBeans.size() - 1) {
                    //set last line end time.
                    current.setEndTime(15 * 1000 + 500);
                }
                LrcBean pre = lrcBeans.get(i - 1);
                if (current.getBeginTime() != pre.getBeginTime()) {
                    pre.setEndTime(current.getBeginTime());
                } else {
                    pre.setEndTime(current.getEndTime());
                }
            }

        }
    }

    /**
     * Centres each text with the highlight paint's width; song names go to y = lineHeight, and
     * lyric lines stack downwards one lineHeight apart. A bean with both ends up with the lyric
     * position, since that is set last.
     */
    private void layoutLines() {
        // Half the height minus 5 px, e.g. 395 for an 800 px view.
        lyricStartY = viewHeight * 2 / 4 - 5;//歌词布局的起始Y值
        int size;
        if (null != lrcBeans && (size = lrcBeans.size()) > 0) {
            for (int i = 0; i < size; i++) {
                LrcBean bean = lrcBeans.get(i);

                if (!TextUtils.isEmpty(bean.getSongName())) {
                    bean.setX((viewWidth - highlightPaint.measureText(bean.getSongName())) / 2);
                    bean.setY(lineHeight);
                }
                //歌词位置
                if (!TextUtils.isEmpty(bean.getLrc())) {
                    bean.setX((viewWidth - highlightPaint.measureText(bean.getLrc())) / 2);
                    bean.setY(lyricStartY);
                    lyricStartY += lineHeight;
                }
            }
        }
    }

    /**
     * 查找当先需要高亮显示的歌词
     */
    public int findCurrentIndex() {
        // Returns 0 for no lyrics and -1 when nothing matches. Beans repeating the previous begin
        // are skipped, so the first of them wins. The last bean is taken once its begin is
        // reached. For windows [0,5000), [5000,9000) and a last line at 9000, a time of 6000 gives
        // 1.
        int ret = -1;
        lastBeginTime = -1;
        if (null == lrcBeans || lrcBeans.size() == 0) {
            return 0;
        }
        int size = lrcBeans.size();
        for (int i = 0; i < size; i++) {
            LrcBean bean = lrcBeans.get(i);
            if (lastBeginTime != bean.getBeginTime()) {
                if (i == lrcBeans.size() - 1 && LrcView.currentTime >= bean.getBeginTime()) {
                    ret = i;
                    break;
                }
                if (LrcView.currentTime >= bean.getBeginTime() && LrcView.currentTime < bean.getEndTime()) {
                    ret = i;
                }
                lastBeginTime = bean.getBeginTime();
            }
        }
        return ret;
    }

    public void draw(Canvas canvas) {
        if (null == normalPaint || null == highlightPaint) {
            return;
        }
        if (null == lrcBeans || lrcBeans.size() == 0) {
            // Uses lyricStartY from configure or from the latest layout pass.
            canvas.drawText(emptyText, emptyTextX, lyricStartY, normalPaint);
        } else {
            int size = lrcBeans.size();
            for (int i = 0; i < size; i++) {
                LrcBean bean = lrcBeans.get(i);
                String lrc = bean.getLrc();
                if (!TextUtils.isEmpty(bean.getSongName())) {
                    canvas.drawText(bean.getSongName(), bean.getX(), bean.getY(), normalPaint);
                }
                if (!TextUtils.isEmpty(lrc)) {
                    // Unlike findCurrentIndex, nothing skips duplicate begins here, so every bean
                    // sharing the current window is highlighted.
                    if (LrcView.currentTime >= bean.getBeginTime() && LrcView.currentTime < bean.getEndTime()) {
                        canvas.drawText(lrc, bean.getX(), bean.getY(), highlightPaint);
                    } else if (i == lrcBeans.size() - 1 && LrcView.currentTime >= bean.getBeginTime()) {
                        canvas.drawText(lrc, bean.getX(), bean.getY(), highlightPaint);
                    } else {
                        canvas.drawText(lrc, bean.getX(), bean.getY(), normalPaint);
                    }
                }
            }
        }
    }
}
