/*
 * Only a holder for the callback interface; the class itself has no state or methods.
 */
package com.calbenor.android.ui.country;

import com.calbenor.android.entity.user.CountryModel;

/**
 * Country picking: a row reports the country the user tapped through OnCountrySelectedListener.
 */
public class CountryPicker {

    public interface OnCountrySelectedListener {
        void onCountrySelected(CountryModel country);
    }
}
