/*
 * Maps each of the six Platform values to a new instance of its login class, passing the context.
 * An unmatched value throws IllegalArgumentException, and a null platform throws
 * NullPointerException from the switch.
 */
package com.calbenor.android.third;

import android.content.Context;

public class PlatformFactory {

  public static LoginPlatform create(Platform platform, Context context) {
    switch (platform) {
      case FACEBOOK:
        return new FacebookPlatform(context);
      case TWITTER:
        return new TwitterPlatform(context);
      case GOOGLE:
        return new GooglePlatform(context);
      case INSTAGRAM:
        return new InstagramPlatform(context);
      case LINE:
        return new LinePlatform(context);
      case ACCOUNT:
        return new AccountPlatform(context);
      default:
        throw new IllegalArgumentException("platform not supported!");
    }
  }

  public enum Platform {
    FACEBOOK, TWITTER, GOOGLE, INSTAGRAM, LINE, ACCOUNT
  }

}
