/*
 * Immutable row model: the id, icon resource and title are set once in the constructor and only
 * read afterwards.
 */
package com.calbenor.base.widget.dialog;

/**
 * One row of MoreMenuDialog: an id reported on tap, an icon and a title.
 */
public class MenuItem {
    private final int id;
    private final int iconRes;
    private final String title;

    public MenuItem(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
