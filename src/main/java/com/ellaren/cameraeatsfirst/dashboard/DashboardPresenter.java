/*
 * Runs the dashboard's location and notification logic behind the DashboardPresenterContract
 * calls. Location flows from checkLocationPermissions through Dexter and onAllGranted to
 * requestLastLocation, and falls back to fused location updates through the GoogleApiClient when
 * no cached fix exists. Each fix is written to the static AppConstants coordinates before the view
 * is called back. Notification count, notification reset and event participation requests go
 * through ApiService on an IO thread and are handled on the main thread. On either notification
 * call, a failure whose message contains "token" re-initialises the Cognito session through
 * SocialLoginManager and repeats that call once.
 */
package com.ellaren.cameraeatsfirst.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.Dexter;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationResetRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationUnreadResponse;
import com.ellaren.cameraeatsfirst.login.model.SaveEventParticipationRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveEventParticipationResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.PermissionListener;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DashboardPresenter implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
        , DashboardPresenterContract, PermissionListener.PermissionCallback {

    /**
     * Package-visible so DashboardPresenterInjector can assign it. loadNotifications,
     * resetNotifications and saveEventParticipation all dereference it, so it must be set before
     * any of them runs.
     */
    ApiService apiService;
    public CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Used only by the token retry paths. Each one overwrites its listener field, so at most one
     * pending retry callback is held at a time.
     */
    public SocialLoginManager cognitoSessionManager;
    /**
     * May be null. The location and denial callbacks check it, but the success handler in
     * loadNotifications calls it directly, so setView must come before that request.
     */
    DashboardView view;
    private App app;
    /**
     * The App instance passed to the constructor. It is used for permission checks, system
     * services and starting the settings screen.
     */
    Context context;
    private FusedLocationProviderClient fusedLocationClient;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Set when updates are requested before the client is connected. onConnected reads it to
     * repeat the request and then clears it.
     */
    private boolean locationRequestPending = false;
    /**
     * Built around this presenter as its PermissionCallback. It is set to null after a permanent
     * denial, which stops checkLocationPermissions from launching Dexter again.
     */
    PermissionListener permissionHandler;
    /**
     * When false, requestLastLocation returns at once, so neither a cached fix nor live updates
     * are fetched.
     */
    private boolean locationEnabled = true;
    /**
     * One-shot retry guards for the token handling in loadNotifications and resetNotifications.
     * Each is cleared on success and on any error that does not start a retry.
     */
    private boolean notificationsRetried = false;
    private boolean resetRetried = false;

    /**
     * The context must be the App instance itself, because it is cast to App for injection before
     * any field is set. The GoogleApiClient is built here, but connect is only called from
     * requestLocationUpdates.
     */
    public DashboardPresenter(Context context) {
        ((App) context).getAppComponent().inject(this);
        this.context = context;
        app = (App) context.getApplicationContext();
        permissionHandler = new PermissionListener(this);
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void setView(DashboardView view) {
        this.view = view;
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        this.locationEnabled = enabled;
    }

    @Override
    public void checkLocationPermissions() {
        // Dexter runs only while the permission handler has not been cleared and a view is bound.
        // That view must also be an Activity for the cast.
        if (view != null && permissionHandler != null) {
            Dexter.withActivity((Activity) view)
                    .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .withListener(permissionHandler)
                    .check();
        }
        // Independently of Dexter's asynchronous result, an already granted pair of permissions
        // leads straight to onAllGranted here.
        if(hasLocationPermissions()){
            onAllGranted();
        }
    }

    private boolean hasLocationPermissions(){
        boolean fineloc = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseloc = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both fine and coarse location must be granted; if either is missing, this returns false.
        return fineloc && coarseloc;
    }

    @Override
    public void onAllGranted() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with network location alone is still sent
        // to the settings screen.
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            // Let the user switch on location services first
            Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The context is the App rather than an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // No location is requested on this path. A later checkLocationPermissions call reaches
            // requestLastLocation once GPS is on.
            context.startActivity(myIntent);
        } else {
            this.requestLastLocation(context);
        }
    }

    @Override
    public void onPermanentlyDenied() {
        // A permanent denial reaches the view only when one is bound; otherwise the handler stays
        // set.
        if (view != null) {
            permissionHandler = null;
            view.onLocationDenied();
        }
    }

    public void requestLocationUpdates() {
        buildLocationRequest();
        // Returns early only when both permissions are denied, so one granted permission is enough
        // to register for updates. By contrast, hasLocationPermissions needs both.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // With a connected client the request is registered at once. Otherwise connect leads to
        // onConnected, which calls this method again with the client connected.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,this);
        } else {
            // Requested again once the client is connected
            locationRequestPending = true;
            googleApiClient.connect();
        }
    }

    /**
     * The fix is stored in the static AppConstants fields. The view hears of it once it is set.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppConstants.latitude = location.getLatitude();
        AppConstants.longitude = location.getLongitude();
        if (view != null) {
            view.onLocationUpdated();
        }
    }

    private void buildLocationRequest() {
        locationRequest = new LocationRequest();
        // Preferred interval is 10000 ms (10 s), with updates accepted as often as every 5000 ms
        // (5 s), at high-accuracy priority.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
    }

    @Override
    public void loadNotifications() {
        NotificationRequest notificationRequest = new NotificationRequest();
        // Asks for the unread count. A null AppUtils.userId is sent as an empty string.
        notificationRequest.setUnreadCount(true);
        notificationRequest.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        apiService.fetchUnreadNotifications(notificationRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((NotificationUnreadResponse response) -> {
                    notificationsRetried = false;
                    // Any status other than "success" leaves the view's count untouched.
                    if (response.getStatus().equals("success")) {
                        view.onUnreadCountChanged(response.getUnreadCount());
                    }
                }, error -> {
                    error.printStackTrace();
                    // An error whose message mentions "token" re-initialises the session and
                    // repeats the request once the new login is ready, a single time per request.
                    boolean retry = !notificationsRetried;
                    // Trace: on the first token error, retry is true, so the guard becomes true
                    // and the session is re-initialised. If the repeated call fails with a token
                    // error again, retry is false, the guard drops back to false and no further
                    // attempt is made. A success or a non-token error also leaves the guard false,
                    // so a later independent call may retry again.
                    notificationsRetried = false;
                    if (retry && error.getMessage() != null && error.getMessage().contains("token")) {
                        notificationsRetried = true;
                        // The listener clears itself before calling loadNotifications again, so a
                        // later init of the session manager does not repeat this request.
                        cognitoSessionManager.listener = () -> {
                            cognitoSessionManager.listener = null;
                            loadNotifications();
                        };
                        cognitoSessionManager.init();
                    }
                });
    }

    @Override
    public void resetNotifications() {
        NotificationResetRequest resetRequest = new NotificationResetRequest();
        resetRequest.setNotificationRead(true);
        resetRequest.setIdentityId(AppUtils.userId == null ? "" : AppUtils.userId);

        apiService.resetNotifications(resetRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> resetRetried = false
                        , error -> {
                            error.printStackTrace();
                            // Same token handling as in loadNotifications: re-initialise the
                            // session, then repeat once.
                            boolean retry = !resetRetried;
                            // The guard is read into retry and then cleared, so only a token error
                            // seen while the guard was false starts a retry. A token error on the
                            // retried call ends the chain.
                            resetRetried = false;
                            if (retry && error.getMessage() != null && error.getMessage().contains("token")) {
                                resetRetried = true;
                                cognitoSessionManager.listener = () -> {
                                    cognitoSessionManager.listener = null;
                                    resetNotifications();
                                };
                                cognitoSessionManager.init();
                            }
                        });

    }

    @SuppressLint("MissingPermission")
    private void requestLastLocation(final Context context) {
        // When location has been switched off through setLocationEnabled, neither a cached fix nor
        // live updates are requested.
        if(!locationEnabled) return;

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // The task can succeed with a null result when no cached fix exists, and that case
                // is handled like a failure.
                if (task.isSuccessful() && task.getResult() != null) {
                    Location mostRecentLocation = task.getResult();
                    AppConstants.latitude = mostRecentLocation.getLatitude();
                    AppConstants.longitude = mostRecentLocation.getLongitude();
                    if (view != null) {
                        view.onLocationUpdated();
                    }
                } else {
                    // The view is called back even without a new fix, while AppConstants keep
                    // their earlier values. Live updates then deliver a fix later through
                    // onLocationChanged.
                    if (view != null) {
                        view.onLocationUpdated();
                    }
                    requestLocationUpdates();
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only for a request deferred by requestLocationUpdates. The client is connected now,
        // so the repeated call registers directly instead of deferring again.
        if (locationRequestPending) {
            requestLocationUpdates();
            locationRequestPending = false;
        }
    }

    /**
     * Suspension is not handled here, so a deferred request keeps locationRequestPending set until
     * a later onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void saveEventParticipation(boolean accepted) {

        SaveEventParticipationRequest request = new SaveEventParticipationRequest();
        request.setUserId(AppUtils.userId != null ? AppUtils.userId : "");
        // Data is an inner class, so it is created through the request instance.
        SaveEventParticipationRequest.Data data = request.new Data();
        data.setInsiderAccepted(accepted);
        request.setData(data);

        apiService.saveEventParticipation(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SaveEventParticipationResponse>() {
                    @Override
                    public void accept(SaveEventParticipationResponse saveEventParticipationResponse) throws Exception {
                        // The positive event response is recorded only for a "success" status, and
                        // only when the App reference is available.
                        if (saveEventParticipationResponse.getStatus().equals("success")) {
                            if (app != null) {
                                app.getAppUtils().setEventType("event_positive_response");
                                app.getAppUtils().notifyChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, leaving the event type unchanged.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
