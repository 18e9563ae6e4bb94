/*
 * Accepts any flag whose bit of value 2 is set: 3 passes, 4 fails.
 */
package com.calbenor.android.core.push;

public class FlagPushFilter extends PushFilter {
    public FlagPushFilter() {
    }

    @Override
    public boolean accepts(int value) {
        return (value & 2) != 0;
    }
}
