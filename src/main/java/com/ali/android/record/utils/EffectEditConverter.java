/*
 * Converts edit-screen effect data into the media engine's types and builds string tags that
 * describe effect choices. convertEffects turns each EffectEditInfo into a FilterEffect: it maps
 * the type through toNierEffectType and scales the start and end by
 * BaseFrameEditView.PIXELS_PER_UNIT. The time-effect helpers translate between TimeEffectType and
 * an int code in both directions. effectFilterTag combines effectName and effectIndex into one tag
 * per effect. All methods are static and keep no state.
 */
package com.ali.android.record.utils;

import com.ali.android.record.nier.model.EffectEditInfo;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.ui.widget.frameedit.TimeEffectEditChooseView.TimeEffectType;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

public class EffectEditConverter {

    /**
     * Always returns a list, even for a null or empty input, so callers need no null check; the
     * effects keep their input order.
     */
    public static FilterEffectList convertEffects(List<EffectEditInfo> effectComponentList) {
        FilterEffectList filterEffectList = new FilterEffectList();
        if (!CollectionUtils.isEmpty(effectComponentList)) {
            for (EffectEditInfo model : effectComponentList) {
                // Dividing start and end by PIXELS_PER_UNIT turns edit positions into engine
                // timestamps, and the long cast drops any fractional part.
                filterEffectList.addEffect(buildEffect(toNierEffectType(model.getEffectType()), (long) (model.getStart() / BaseFrameEditView.PIXELS_PER_UNIT), (long) (model.getEnd() / BaseFrameEditView.PIXELS_PER_UNIT)));
            }
        }
        return filterEffectList;
    }

    private static FilterEffectList.FilterEffect buildEffect(int effectType, long start, long end) {
        return FilterEffectList.FilterEffect.builder().type(effectType).startPts(start).endPts(end).build();
    }

    // Maps an edit effect type to the media engine's effect id.
    public static int toNierEffectType(int effectType) {
        // Input types 0 to 4 map to 4, 6, 8, 9 and 5; any other value falls through to 0.
        switch (effectType) {
            case 0:
                return 4;
            case 1:
                return 6;
            case 2:
                return 8;
            case 3:
                return 9;
            case 4:
                return 5;
        }
        return 0;
    }

    /**
     * Null or Original both give 0, since == on a null reference is simply false.
     */
    public static int toTimeEffectCode(TimeEffectType timeEffectType) {
        if (timeEffectType == TimeEffectType.SlowMotion) {
            return 3;
        }
        if (timeEffectType == TimeEffectType.BackInTime) {
            return 1;
        }
        if (timeEffectType == TimeEffectType.Repeat) {
            return 2;
        }
        return 0;
    }

    /**
     * Inverse of toTimeEffectCode for codes 1, 2 and 3; every other code, 0 included, gives
     * Original.
     */
    public static TimeEffectType toTimeEffectType(int code) {
        if (code == 3) {
            return TimeEffectType.SlowMotion;
        }
        if (code == 1) {
            return TimeEffectType.BackInTime;
        }
        if (code == 2) {
            return TimeEffectType.Repeat;
        }
        return TimeEffectType.Original;
    }

    public static String timeEffectTag(TimeEffectType timeEffectType) {
        // Builds "time_", then the enum constant name, then "_" and its ordinal, so a non-null
        // type is required.
        return "time" + "_" + timeEffectType.name() + "_" + timeEffectType.ordinal();
    }

    /**
     * Each effect adds "filter_<name>_<index>", and "|" goes only between entries; for types 1
     * then 3 the result is "filter_Shake_2|filter_Disco_4".
     */
    public static String effectFilterTag(List<EffectEditInfo> effectComponentList) {
        if (CollectionUtils.isEmpty(effectComponentList)) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < effectComponentList.size(); i++) {
            builder.append("filter");
            builder.append("_");
            builder.append(effectName(effectComponentList.get(i).getEffectType()));
            builder.append("_");
            builder.append(effectIndex(effectComponentList.get(i).getEffectType()));
            // Skipping the separator after the last element keeps the tag from ending in "|".
            if (i < effectComponentList.size() - 1) {
                builder.append("|");
            }
        }
        return builder.toString();
    }

    private static int effectIndex(int effectType) {
        // Types 0 to 4 give their value plus one, so the index runs 1 to 5.
        switch (effectType) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
        }
        // Unknown types share index 1 with type 0, so only their empty name from effectName tells
        // them apart, giving "filter__1".
        return 1;
    }

    private static String effectName(int effectType) {
        switch (effectType) {
            case 0:
                return "Soul";
            case 1:
                return "Shake";
            case 2:
                return "Zoom";
            case 3:
                return "Disco";
            case 4:
                return "Split";
        }
        return "";
    }
}
