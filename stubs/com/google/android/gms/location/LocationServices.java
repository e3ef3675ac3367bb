// Stand-in for Google Play services' LocationServices (play-services-location): the Google Play
// services app and its fused location provider are not on these machines. Location updates come
// from the platform's LocationManager, from every enabled provider but the passive one, on the
// main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class LocationServices {

    private LocationServices() {
    }

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    /**
     * The client need not be connected here, where the real API throws when it is not; each
     * provider also sends its own fixes to the main thread instead of one fused stream.
     */
    public static final FusedLocationProviderApi FusedLocationApi = (client, request, listener) -> {
        LocationManager lm = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                .setMinUpdateIntervalMillis(request.fastestInterval)
                .setQuality(request.priority)
                .build();
        for (String provider : lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                lm.requestLocationUpdates(provider, platformRequest, client.context.getMainExecutor(), listener::onLocationChanged);
            }
        }
        BasePendingResult<Status> result = new BasePendingResult<>();
        result.setResult(Status.RESULT_SUCCESS);
        return result;
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
