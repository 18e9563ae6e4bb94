/*
 * Maps an integer effect type to a fixed type URI string; types 4 through 9 each have one, and any
 * other value yields an empty string.
 */
package com.garbeto.media.nier.bean.effect;

public class EffectTypeUris {

    public static String uriOf(int type) {
        if(type == 4) {
            return "type://ghost";
        } else if(type == 7) {
            return "type://soul";
        } else if(type == 6) {
            return "type://shake";
        } else if(type == 5) {
            return "type://wave";
        } else if(type == 8) {
            return "type://scale";
        } else if(type == 9) {
            return "type://blink";
        }
        return "";
    }
}
