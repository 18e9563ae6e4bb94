/*
 * Stores the READ_SMS permission check result in k2. The item is flagged with k3 = 2 when that
 * result equals PERMISSION_GRANTED, and any other result gives k3 = 1.
 */
package com.calbenor.base.manager.hawk;

import android.Manifest;
import android.content.pm.PackageManager;

import com.calbenor.base.app.AppContext;

public class SmsPermissionCheck implements HawkChecker {

    @Override
    public Item check() {
      Item item = new Item();
      item.k1 = "SmsPermission";
      int permissionCheck = android.support.v4.content.e.a(AppContext.getAppContext(), Manifest.permission.READ_SMS);
      StringBuilder builder = new StringBuilder();
      builder.append("SmsPermission check result is : ");
      builder.append(permissionCheck);
      item.k2 = builder.toString();
      item.k3 = permissionCheck == PackageManager.PERMISSION_GRANTED ? 2 : 1;
      return item;
    }
}
