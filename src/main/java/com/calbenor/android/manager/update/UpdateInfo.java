/*
 * Update data from the server: isUpgrade 0 means none, 1 optional dialog, 2 forced dialog.
 */
package com.calbenor.android.manager.update;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = -6805525663183980954L;
    public String content;
    public String title;
    public int isUpgrade;
}
