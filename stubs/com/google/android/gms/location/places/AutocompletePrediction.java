// Stand-in for Google Play services' AutocompletePrediction (play-services-places): the Google Play
// services app and Google's Places servers are not on these machines. Read from the backend
// stand-in's JSON (field names are the keys), see Places.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

public class AutocompletePrediction implements Freezable<AutocompletePrediction> {

    private String placeId;
    private String primaryText;
    private String secondaryText;

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The match style is ignored, so the text comes back plain, where the real prediction styles
     * the parts that match the query.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText == null ? "" : primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText == null ? "" : secondaryText;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }
}
