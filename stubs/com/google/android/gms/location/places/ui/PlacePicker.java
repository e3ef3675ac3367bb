// Stand-in for Google Play services' PlacePicker (play-services-places): the Google Play services
// app, its place picker screen and Google's Places servers are not on these machines. The picker
// intent carries the place that a run or test chose beforehand with setPlaceToPick (as the picker
// would answer), so the result intent (the picker intent handed back as the activity result's data)
// holds it.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private static String pickName;
    private static double pickLat;
    private static double pickLng;

    /** Chooses the place the stand-in picker answers with from now on; a null name cancels. */
    public static synchronized void setPlaceToPick(String name, double lat, double lng) {
        pickName = name;
        pickLat = lat;
        pickLng = lng;
    }

    /**
     * The context is not used here.
     */
    public static Place getPlace(Intent data, Context context) {
        if (data == null || data.getStringExtra("name") == null) {
            return null;
        }
        return new Place(data.getStringExtra("name"), data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
    }

    public static class IntentBuilder {

        /**
         * No checked exceptions here, while the real build declares
         * GooglePlayServicesRepairableException and GooglePlayServicesNotAvailableException; the
         * activity is not used.
         */
        public Intent build(Activity activity) {
            synchronized (PlacePicker.class) {
                Intent intent = new Intent(ACTION_PICK_PLACE);
                if (pickName != null) {
                    intent.putExtra("name", pickName).putExtra("lat", pickLat).putExtra("lng", pickLng);
                }
                return intent;
            }
        }
    }
}
