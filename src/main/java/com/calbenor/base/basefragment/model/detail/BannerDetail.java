/*
 * Serializable wrapper around a list of Banner entries; the list stays null until assigned.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;
import java.util.List;

public class BannerDetail implements Serializable {
    private static final long serialVersionUID = 5434987233101444340L;

    public List<Banner> banners;
}
