/*
 * Holds one permission name with its grant code, which is compared against
 * PackageManager.PERMISSION_GRANTED.
 */
package com.calbenor.base.permission.result;

public class PermissionResult {
    public String permission;
    public  int grantResult;
}
