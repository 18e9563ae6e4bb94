/*
 * Response model whose data payload is one Location made of four strings; @Keep on both classes
 * stops code shrinking from removing or renaming them.
 */
package com.calbenor.base.net.model;

import android.support.annotation.Keep;

/**
 * The place a position resolves to.
 */
@Keep
public class LocationResponse extends BaseDataApiModel<LocationResponse.Location> {
    private static final long serialVersionUID = 1L;

    @Keep
    public static class Location {
        public String country;
        public String prov;
        public String city;
        public String district;
    }
}
