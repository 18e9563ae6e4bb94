/*
 * Compares the running package name with one fixed value and keeps the actual name in k2. k3 is 1
 * on an exact match and 2 otherwise.
 */
package com.calbenor.base.manager.hawk;

import com.calbenor.base.app.AppContext;

public class PackageNameCheck implements HawkChecker {
  @Override
  public Item check() {
    String pkgName = AppContext.getAppContext().getPackageName();
    Item item = new Item();
    item.k1 = "PKGNAME";
    item.k2 = pkgName;
    if ("com.example.app".equals(pkgName)) {
      item.k3 = 1;
    } else {
      item.k3 = 2;
    }
    return item;
  }
}
