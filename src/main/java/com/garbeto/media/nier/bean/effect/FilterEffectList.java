/*
 * Keeps an ordered list of timed effects and finds which one covers a given presentation
 * timestamp, reporting that effect's type and how far into it the timestamp falls.
 */
package com.garbeto.media.nier.bean.effect;

import java.util.ArrayList;

import lombok.Builder;
import lombok.Getter;

public class FilterEffectList {

    public ArrayList<FilterEffect> effects = new ArrayList<>();

    public static class EffectPosition {

        public int type;

        public long offset;

        public EffectPosition(int type, long offset) {
            this.type = type;
            this.offset = offset;
        }
    }

    /**
     * Returns the first non-null effect whose inclusive [startPts, endPts] range holds pts, or
     * null if none does, so overlapping effects resolve by list order; for example, range 100..200
     * with pts 150 gives offset 50.
     */
    public EffectPosition findEffectAt(long pts) {
        EffectPosition position = null;
        for(int i = 0; i < effects.size(); i++) {
            if(effects.get(i) != null) {
                if(effects.get(i).getStartPts() <= pts && effects.get(i).getEndPts() >= pts) {
                    position = new EffectPosition(effects.get(i).getType(), pts - effects.get(i).startPts);
                    break;
                }
            }
        }
        return position;
    }

    public void addEffect(FilterEffect effect) {
        effects.add(effect);
    }

    @Getter
    @Builder
    public static class FilterEffect {

        private int type;

        private long startPts;

        private long endPts;
    }
}
