/*
 * Holds the shared log tag for third-party platform code.
 */
package com.calbenor.android.third;

public class ThirdPlatformConstants {

  public static String TAG = "ThirdPlatform";

}
