/*
 * Draws coloured bars for filter-effect intervals along a strip and keeps them from overlapping as
 * new effects come in. addEffectInfo is called over and over for the effect being applied, which
 * is identified by its timestamp. When a new timestamp arrives, it pushes the current list onto
 * history. It then trims, splits or drops the existing intervals that the new one covers, and
 * appends the new one. undo pops the latest snapshot or clears the list. onDraw paints every
 * interval, using each start and end directly as x pixel positions.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ali.android.record.nier.model.EffectEditInfo;
import com.ali.android.record.utils.ColorPalette;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ObjectCopyUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterEffectEditChooseView extends View {
    private List<EffectEditInfo> curEffectInfos = new ArrayList<>();
    private Paint paint = new Paint();
    /**
     * Snapshots of curEffectInfos, one pushed each time an effect with a new timestamp begins;
     * undo pops from the end.
     */
    private List<List<EffectEditInfo>> history = new ArrayList<>();

    public FilterEffectEditChooseView(Context context) {
        this(context, null);
    }

    public FilterEffectEditChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterEffectEditChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addEffectInfo(EffectEditInfo info) {
        EffectEditInfo duplicateSplitInfo = null;
        EffectEditInfo lastInfo = null;
        if (curEffectInfos.size() > 0) {
            lastInfo = curEffectInfos.get(curEffectInfos.size() - 1);
        }
        // A new effect starts: remember the current state for undo
        if (lastInfo != null && lastInfo.getTimeStamp() != info.getTimeStamp()) {
            // No snapshot is taken for the very first effect, because lastInfo is null; undoing it
            // therefore goes through undo's empty-history branch.
            history.add((List<EffectEditInfo>) (List) ObjectCopyUtils.copyParcelables(curEffectInfos));
        }
        if (!CollectionUtils.isEmpty(curEffectInfos)) {
            // Trim, split or drop the existing effects covered by the new one
            Iterator<EffectEditInfo> iterator = curEffectInfos.iterator();
            while (iterator.hasNext()) {
                EffectEditInfo item = iterator.next();
                // A matching timestamp means the effect already being applied is updated in place,
                // so its bounds are replaced and it is not appended again below.
                if (info.getTimeStamp() == item.getTimeStamp()) {
                    item.setStart(info.getStart());
                    item.setEnd(info.getEnd());
                } else if (info.getStart() >= item.getStart() && info.getStart() <= item.getEnd() && info.getEnd() <= item.getEnd()) {
                    duplicateSplitInfo = new EffectEditInfo();
                    duplicateSplitInfo.setStart(info.getEnd());
                    duplicateSplitInfo.setEnd(item.getEnd());
                    duplicateSplitInfo.setEffectType(item.getEffectType());
                    duplicateSplitInfo.setTimeStamp(item.getTimeStamp());
                    item.setEnd(info.getStart());
                    // When info starts exactly where item starts, the left piece has zero width
                    // and is dropped.
                    if (item.getStart() == item.getEnd()) {
                        iterator.remove();
                    }
                } else if (info.getStart() <= item.getStart() && info.getEnd() >= item.getStart() && info.getEnd() <= item.getEnd()) {
                    item.setStart(info.getEnd());
                } else if (info.getStart() <= item.getStart() && info.getEnd() >= item.getEnd()) {
                    iterator.remove();
                }
            }
        }
        // Only the last element is compared, so a same-timestamp update appends nothing; the loop
        // above already moved that entry.
        if (lastInfo == null || lastInfo.getTimeStamp() != info.getTimeStamp()) {
            curEffectInfos.add(info);
        }
        if (duplicateSplitInfo != null) {
            // The split remainder goes just before the last element, keeping the newly added info
            // at the end where addEffectInfo and undo look for it; e.g. [A, info] becomes [A,
            // split, info].
            curEffectInfos.add(curEffectInfos.size() > 0 ? curEffectInfos.size() - 1 : 0, duplicateSplitInfo);
        }
        invalidate();
    }

    public void setCurEffectInfos(List<EffectEditInfo> curEffectInfos) {
        // Replaces the list without touching history and without invalidate, so the change shows
        // on the next redraw.
        this.curEffectInfos = curEffectInfos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!CollectionUtils.isEmpty(curEffectInfos)) {
            for (EffectEditInfo item : curEffectInfos) {
                Rect rect = new Rect(item.getStart(), 0, item.getEnd(), getHeight() + 10);
                // The colour comes from ColorPalette indexed by effect type, parsed as a colour
                // string.
                paint.setColor(Color.parseColor(ColorPalette.colorForIndex(item.getEffectType())));
                canvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * Restores the previous state and returns the start of the most recent effect,
     * or 0 when more than one effect is cleared without history.
     */
    public int undo() {
        int startTime = 0;
        // The start of the last interval is read before the list is replaced, so the return value
        // reflects the state being undone.
        if (curEffectInfos.size() > 0) {
            startTime = curEffectInfos.get(curEffectInfos.size() - 1).getStart();
        }

        if (history.size() == 0) {
            // With no history, clearing a single interval still returns its start; clearing
            // several returns 0.
            if (curEffectInfos.size() > 1) {
                startTime = 0;
            }
            curEffectInfos = new ArrayList<>();
        } else {
            curEffectInfos = history.remove(history.size() - 1);
        }
        invalidate();
        return startTime;
    }

    public List<EffectEditInfo> getCurEffectInfos() {
        return this.curEffectInfos;
    }
}
