/*
 * Response model carrying one favorite flag as an int; @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.calbenor.base.net.model;

import android.support.annotation.Keep;

@Keep
public class FavApiResponse extends BaseApiModel {
    private static final long serialVersionUID = 6543912633243963865L;

    private int isFavorite;

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

}
