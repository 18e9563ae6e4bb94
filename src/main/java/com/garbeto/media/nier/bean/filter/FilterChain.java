/*
 * Keeps passes in the order they were added and links them into a ChainedFilter list whose head
 * drives the whole chain.
 */
package com.garbeto.media.nier.bean.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes in the order added; createCommand links them and gives the first.
 */
public class FilterChain {
    private final List<ChainedFilter> filters = new ArrayList<>();

    public void addFilter(ChainedFilter filter) {
        filters.add(filter);
    }

    public ChainedFilter createCommand() {
        // Relinks every pass on each call, so passes added since the last call are included; the
        // last pass gets null, and an empty list returns null.
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setNext(i + 1 < filters.size() ? filters.get(i + 1) : null);
        }
        return filters.isEmpty() ? null : filters.get(0);
    }

    public void clear() {
        filters.clear();
    }

    /**
     * Links and then releases every pass before forgetting them, whereas clear() forgets passes
     * without releasing them.
     */
    public void release() {
        if (!filters.isEmpty()) {
            createCommand().release();
        }
        filters.clear();
    }
}
