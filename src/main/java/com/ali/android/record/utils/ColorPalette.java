/*
 * Returns a fixed color string for indices 0 to 4, one per index. Any other index, including a
 * negative one, gets the same string as index 0.
 */
package com.ali.android.record.utils;

public class ColorPalette {

    public static String colorForIndex(int index) {
        String color = "#B38F3FFF";
        if (index == 0) {
            color = "#B38F3FFF";
        } else if (index == 1) {
            color = "#B300E9FF";
        } else if (index == 2) {
            color = "#B3F007D7";
        } else if (index == 3) {
            color = "#B3F8E71C";
        } else if (index == 4) {
            color = "#B3C0DA3A";
        }
        return color;
    }
}
