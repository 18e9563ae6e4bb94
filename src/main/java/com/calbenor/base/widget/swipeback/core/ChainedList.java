/*
 * Keeps items in insertion order so that the item added just before a given one can be looked up.
 */
package com.calbenor.base.widget.swipeback.core;

import java.util.LinkedList;

public class ChainedList<K> {
    private LinkedList<K> items;

    public ChainedList() {
        items = new LinkedList<>();
    }

    public void add(K page) {
        items.add(page);
    }

    public void remove(K page) {
        items.remove(page);
    }

    public K getPrevious(K page) {
        int index = items.indexOf(page);
        // Returns null both when the page is first (index 0) and when it is absent (index -1).
        return index < 1 ? null : items.get(index - 1);
    }

}
