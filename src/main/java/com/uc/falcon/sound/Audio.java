/*
 * Declares an empty public class with no members.
 */
package com.uc.falcon.sound;

public class Audio {
}
