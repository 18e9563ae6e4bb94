/*
 * Declares a private static table of numeric strings and a static ensureConfig method that reads
 * the user manager's id from ServiceRegistry and compares it with null.
 */
package com.calbenor.base.util;

import com.calbenor.base.account.ServiceRegistry;

public class ConfigCheck {

  private static final String[] codeTable = new String[] {
      "19585",
      "129",
      "150996",
      "3"};

  public static void ensureConfig() {
    if (ServiceRegistry.getUserManager().getMageId() == null) {
    }
  }
}
