/*
 * Backs the screen for editing an earlier food post. setView() must come first, because
 * setEditedPost(), setRating() and save() call the view without a null check. setEditedPost() then
 * loads the post into restaurantDetail and seeds the local EditPost copy. Picking a place, either
 * from the backend list or from autocomplete, sets placeSelected, fills the shared restaurant
 * section and starts a menu lookup. save() checks the form, copies fixed fields from the loaded
 * post and runs updateMenuItem(), updateReview() and sendEditPost() in that order.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsRequest;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.RestaurantSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPost;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPostRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPostResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.SearchResultsView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;
import com.ellaren.cameraeatsfirst.utils.observable.EventState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Presenter for editing a logged post. It collects place, dish and rating changes in
 * editPostRequest, which save() sends, and mirrors them in editPost for the listeners notified
 * on success.
 */
public class EditPostPresenterImpl implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, RestaurantSelectionPresenter {
    /**
     * Holds the application context. The constructor swaps in getApplicationContext() after using
     * the passed context for injection.
     */
    Context context;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Created in createPlacesAdapter() and handed to the suggestion adapter only.
     */
    private com.google.android.gms.location.places.GeoDataClient predictions;
    private AutocompleteFilter filter;
    SearchResultsView view;
    /**
     * Null until the first place pick, or until updateMenuItem() needs it. Once created it is
     * attached to editPostRequest and reused by later picks.
     */
    private EditPostRequest.UpdatedRestaurantMenuDetails restaurantMenuDetails;
    /**
     * Created in the constructor, so it is never null. Both selection paths write the chosen
     * place's coordinates into it.
     */
    private EditPostRequest.NewRestaurantDetail newRestaurantDetail;
    /**
     * Null when a selection callback first links it. updateMenuItem() replaces it with a fresh
     * object on each save.
     */
    private EditPostRequest.NewMenuItemDetail newMenuItemDetail;

    @Inject ApiService api;
    @Inject SocialLoginManager cognitoManager;
    @Inject CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * The post being edited, set by setEditedPost(). Old ids, old rating, image and meal fields
     * are all read from it.
     */
    private UserLogsResponse.RestaurantDetail restaurantDetail;
    /**
     * Created by setRating() or updateReview(). Once it exists, updateReview() always refreshes
     * it, even when the review text is unchanged.
     */
    private EditPostRequest.UpdatedReviewDetails reviewDetails;
    private EditPostRequest editPostRequest;
    /**
     * Local copy of the post as edited. On success it is handed to the analytics EventState.
     */
    EditPost editPost = new EditPost();
    private EventState analytics;
    /**
     * Set by either selection callback and never cleared here. It makes updateMenuItem() send menu
     * details even when the dish name is unchanged.
     */
    private boolean placeSelected = false;
    /**
     * Allows one token-error resend per failing request. Only a successful response clears it.
     */
    private boolean editRetried = false;

    /**
     * The request and its new-restaurant part are built before injection. Inner-class creation
     * binds each part to this request object.
     */
    public EditPostPresenterImpl(Context context){
        editPostRequest = new EditPostRequest();
        newRestaurantDetail = editPostRequest.new NewRestaurantDetail();

        // The passed context must be the App object itself. Any other Context fails this cast.
        App app = (App) context;
        // Fills api, cognitoManager and credentialsProvider, which later calls use without checks.
        app.getAppComponent().inject(this);
        analytics = app.getAppUtils();
        this.context = context.getApplicationContext();
    }

    @Override
    public void setView(SearchResultsView view){
        this.view = view;
    }

    /**
     * Must run before setRating() and save(), which read restaurantDetail without a null check.
     */
    @Override
    public void setEditedPost(UserLogsResponse.RestaurantDetail restaurant) {
        restaurantDetail = restaurant;
        editPost.setRestaurantName(restaurant.getRestaurantName());
        editPost.setAddress(restaurant.getAddress());
        editPost.setMenuItemId(restaurant.getMenuItemId());
        editPost.setMenuItemName(restaurant.getMenuItemName());
        editPost.setMealId(restaurant.getMealId());
        if(restaurant.getRating() != null) {
            // The rating is unboxed to a float only when present. A missing rating leaves
            // editPost's rating at its default.
            float rating = (float) Float.valueOf(restaurant.getRating());
            editPost.setRating(rating);
        }
        editPost.setReview(restaurant.getReview());

        // Review editing needs an existing rating of at least 1, and a missing rating counts as
        // below 1. For example, a stored rating of 0 disables the review field.
        if(restaurant.getRating() == null || restaurant.getRating() < 1) {
            view.setReviewEnabled(false);
        }else{
            view.setReviewEnabled(true);
        }
    }

    /**
     * Looks up the menu of the stored post's restaurant by place id and name. Coordinates are
     * added only when both are present.
     */
    @Override public void loadMenuItems(UserLogsResponse.RestaurantDetail restaurant) {
        FetchMenuItemsRequest request = new FetchMenuItemsRequest();
        request.setId(restaurant.getPlaceId());
        request.setRestaurantName(restaurant.getRestaurantName());
        if(restaurant.getLatitude() != null && restaurant.getLongitude() != null) {
            request.setLatitude(restaurant.getLatitude().toString());
            request.setLongitude(restaurant.getLongitude().toString());
        }
        fetchMenuItems(request);
    }

    @Override public void onRestaurantSelected(FetchRestaurantsResponse.Data restaurant) {
        placeSelected = true;
        // The first pick of either kind builds the restaurant section and links the shared
        // newRestaurantDetail. Later picks overwrite the same object.
        if(restaurantMenuDetails == null){
            restaurantMenuDetails = editPostRequest.new UpdatedRestaurantMenuDetails();
            restaurantMenuDetails.setNewRestaurantDetails(newRestaurantDetail);
            restaurantMenuDetails.setNewMenuItemDetails(newMenuItemDetail);
            editPostRequest.setUpdatedRestaurantMenuDetails(restaurantMenuDetails);
        }

        view.hideKeyboard();
        view.clearDish();

        final FetchMenuItemsRequest request = new FetchMenuItemsRequest();
        request.setId(restaurant.getId());
        request.setRestaurantName(restaurant.getName());
        request.setLatitude(restaurant.getLatitude());
        request.setLongitude(restaurant.getLongitude());

        // The lookup runs asynchronously. The fields below are set at once, whatever its outcome.
        fetchMenuItems(request);

        // A missing coordinate is sent as 0.0 in the request but kept as null in editPost. For
        // example, a null latitude becomes "0" and then 0.0.
        restaurantMenuDetails.setLatitude(Double.valueOf(restaurant.getLatitude() != null ? restaurant.getLatitude() : "0"));
        restaurantMenuDetails.setLongitude(Double.valueOf(restaurant.getLongitude() != null ? restaurant.getLongitude() : "0"));
        // The new restaurant id stays empty. The chosen place's id goes in the provider id
        // instead.
        restaurantMenuDetails.setNewRestaurantId("");
        restaurantMenuDetails.setProviderRestaurantId(restaurant.getId());
        // An empty old id is used when no post was loaded through setEditedPost().
        restaurantMenuDetails.setOldRestaurantId(restaurantDetail != null ? restaurantDetail.getRestaurantId() : "");

        newRestaurantDetail.setLatitude(Double.valueOf(restaurant.getLatitude() != null ? restaurant.getLatitude() : "0"));
        newRestaurantDetail.setLongitude(Double.valueOf(restaurant.getLongitude() != null ? restaurant.getLongitude() : "0"));

        editPost.setPlaceId(restaurant.getId());
        editPost.setRestaurantLat(restaurant.getLatitude() != null ? Double.valueOf(restaurant.getLatitude()) : null);
        editPost.setRestaurantLong(restaurant.getLongitude() != null ? Double.valueOf(restaurant.getLongitude()) : null);
        editPost.setRestaurantName(restaurant.getName());
        editPost.setAddress(restaurant.getAddress());
    }

    /**
     * Only hides the keyboard.
     */
    @Override public void onMealSelected(FetchMenuItemsResponse.Menu meal) {
        view.hideKeyboard();
    }

    /**
     * Requests restaurants near the last known user position. With no position, only the fixed
     * country code is sent.
     */
    @Override public void loadRecentRestaurants() {
        final FetchRestaurantsRequest request = new FetchRestaurantsRequest();
        request.setCountryCode("IN");
        if(AppConstants.latitude != null && AppConstants.longitude != null){
            request.setLatitude(AppConstants.latitude.toString());
            request.setLongitude(AppConstants.longitude.toString());
        }

        // The network call runs on the I/O scheduler, and results arrive on the Android main
        // thread.
        api.fetchRestaurants(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchRestaurantsResponse>() {
                    @Override
                    public void accept(FetchRestaurantsResponse fetchRestaurantsResponse) throws Exception {
                        // Only a "success" status with data reaches the view. Any other response
                        // is ignored.
                        if(fetchRestaurantsResponse.getStatus().equals("success") && fetchRestaurantsResponse.getData() != null) {
                            if(view != null) {
                                view.showRestaurants(fetchRestaurantsResponse.getData());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A token error only re-initialises the login session, with no retry. All
                        // other errors are dropped.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            cognitoManager.init();
                        }
                    }
                });
    }

    /**
     * Keeps the client for the place lookup in onPlaceSelected(). The filter limits suggestions to
     * establishments.
     */
    @Override
    public RestaurantSuggestionAdapter createPlacesAdapter(com.google.android.gms.common.api.GoogleApiClient client) {
        apiClient = client;
        predictions = com.google.android.gms.location.places.Places.getGeoDataClient(context, null);

        filter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT)
                .build();
        // Suggestions are biased to a one-degree box starting at the user's location
        LatLng northEast = new LatLng(
                AppConstants.latitude,
                AppConstants.longitude);
        // Both corners unbox AppConstants.latitude and longitude, so those must be set here. For
        // example, a position of 12.9, 77.6 gives corners (12.9, 77.6) and (13.9, 78.6).
        LatLng southWest = new LatLng(
                AppConstants.latitude+1,
                AppConstants.longitude+1);
        LatLngBounds latLngBounds = new LatLngBounds(northEast, southWest);

        return new RestaurantSuggestionAdapter(
                context, client, predictions, latLngBounds, filter);

    }

    /**
     * Connection failures of the API client are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){}

    /**
     * Same one-time setup as onRestaurantSelected(). Coordinates come only from the asynchronous lookup
     * below, so the ids, name and address set after it are stored first.
     */
    @Override public void onPlaceSelected(com.google.android.gms.location.places.AutocompletePrediction prediction) {
        placeSelected = true;
        if(restaurantMenuDetails == null){
            restaurantMenuDetails = editPostRequest.new UpdatedRestaurantMenuDetails();
            restaurantMenuDetails.setNewRestaurantDetails(newRestaurantDetail);
            restaurantMenuDetails.setNewMenuItemDetails(newMenuItemDetail);
            editPostRequest.setUpdatedRestaurantMenuDetails(restaurantMenuDetails);
        }

        view.hideKeyboard();
        view.showProgress();
        view.clearDish();
        final FetchMenuItemsRequest request = new FetchMenuItemsRequest();
        request.setId(prediction.getPlaceId());
        // Passing null as the style returns plain text without spans.
        request.setRestaurantName(prediction.getPrimaryText(null).toString());
        // Coordinates come only from this lookup by place id. The menu request has none until the
        // callback runs.
        com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(apiClient, prediction.getPlaceId())
                .setResultCallback(new com.google.android.gms.common.api.ResultCallback() {
                    @Override
                    public void onResult(com.google.android.gms.common.api.Result it) {
                        handleResult((PlaceBuffer) it);
                    }

                    // Progress is hidden whether the lookup succeeds or fails. On failure no menu
                    // fetch is made, and the coordinate fields keep their earlier values.
                    public void handleResult(PlaceBuffer places) {
                        view.hideProgress();
                        if(places.getStatus().isSuccess()) {
                            // Uses the first place in the buffer. Its position is copied as
                            // strings for the menu request and as doubles for the request section,
                            // the new-restaurant detail and editPost.
                            final LatLng center = places.get(0).getLatLng();

                            String lat = new Double(center.latitude).toString();
                            String lng = new Double(center.longitude).toString();
                            request.setLatitude(lat);
                            request.setLongitude(lng);

                            fetchMenuItems(request);

                            restaurantMenuDetails.setLatitude(center.latitude);
                            restaurantMenuDetails.setLongitude(center.longitude);
                            newRestaurantDetail.setLatitude(center.latitude);
                            newRestaurantDetail.setLongitude(center.longitude);
                            editPost.setRestaurantLat(center.latitude);
                            editPost.setRestaurantLong(center.longitude);

                        }

                        // Runs after both outcomes, releasing the buffer once its data has been
                        // copied out.
                        places.release();
                    }
                });

        restaurantMenuDetails.setNewRestaurantId("");
        restaurantMenuDetails.setOldRestaurantId(restaurantDetail != null ? restaurantDetail.getRestaurantId() : "");
        restaurantMenuDetails.setProviderRestaurantId(prediction.getPlaceId());

        editPost.setPlaceId(prediction.getPlaceId());
        editPost.setRestaurantName(prediction.getPrimaryText(null).toString());
        // The prediction's secondary text serves as the address.
        editPost.setAddress(prediction.getSecondaryText(null).toString());
    }

    /**
     * Shared by loadMenuItems() and both selection paths. Any response goes to the view when one
     * is set, token errors re-initialise the session without a retry, and other errors are
     * dropped.
     */
    public void fetchMenuItems(final FetchMenuItemsRequest request){
        api.fetchMenuItems(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<FetchMenuItemsResponse>() {
                @Override
                public void accept(FetchMenuItemsResponse fetchMenuItemsResponse) throws Exception {
                    if(view!=null) {
                        view.showMenuItems(fetchMenuItemsResponse);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                        cognitoManager.init();
                    }
                }
            });
    }

    @Override
    public void setRating(float rating) {
        if(rating < 1) {
            view.setReviewEnabled(false);
        }else{
            view.setReviewEnabled(true);
        }

        // A rating below 1, such as 0 or 0.5, disables the review. The request gets the rating
        // truncated to an int, so 3.5 is sent as 3, while editPost keeps 3.5.
        if(reviewDetails == null) {
            reviewDetails = editPostRequest.new UpdatedReviewDetails();
            editPostRequest.setUpdatedReviewDetails(reviewDetails);
        }
        reviewDetails.setNewRating((int) rating);
        reviewDetails.setOldMenuItemId(restaurantDetail.getMenuItemId());
        reviewDetails.setOldRestaurantId(restaurantDetail.getRestaurantId());
        if(restaurantDetail.getRating() != null) {
            int oldRating = (int) (float) Float.valueOf(restaurantDetail.getRating());
            reviewDetails.setOldRating(oldRating);
        }
        editPost.setRating(rating);
    }

    /**
     * When isFormValid() is false, only validation messages are shown and nothing is sent. The
     * checks don't return early, so one pass can show several messages.
     */
    @Override
    public void save(){
        if(!view.isFormValid()) {
            if (view.getRestaurantName().length() < 1) {
                view.showError("Please enter restaurant name");
            }
            if (view.getDishName() == null || view.getDishName().trim().length() < 1) {
                view.showError("Please enter dish name");
            }
            // If the post already had a rating above 0, a rating is required. Otherwise a rating
            // is required only when review text was typed: for example, no old rating, view rating
            // 0 and review "good" shows the message.
            if (restaurantDetail.getRating() != null && restaurantDetail.getRating() > 0 && view.getRating() < 1) {
                view.showError("Please add rating");
            } else if (view.getRating() < 1) {
                if (view.getReview() != null && view.getReview().trim().length() > 0) {
                    view.showError("Please add rating");
                }
            }
        }else {
            // The network check comes before anything is written to the request.
            if (!AppUtils.isNetworkAvailable(context)) {
                view.showError("Please check your internet connection");
            } else {
                editPostRequest.setImageId(restaurantDetail.getImageId());
                // Only the first stored image URL is sent.
                editPostRequest.setImageUrl(restaurantDetail.getImageUrls()[0]);
                editPostRequest.setMealId(restaurantDetail.getMealId());
                editPostRequest.setReviewId(restaurantDetail.getReviewId());
                editPostRequest.setGoogleVisionStatus(restaurantDetail.getGoogleVisionStatus());
                // A missing user id is sent as an empty string.
                editPostRequest.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
                editPostRequest.setUserLatitude(AppConstants.latitude);
                editPostRequest.setUserLongitude(AppConstants.longitude);
                // Both helpers finish filling the request before sendEditPost() sends it.
                updateMenuItem();
                updateReview();
                sendEditPost();
            }
        }
    }

    /**
     * Review details are sent when the stored review differs from the view text, or when a rating
     * change already created reviewDetails. For example, stored "ok", view "ok" and no setRating()
     * call sends no review part.
     */
    private void updateReview() {
        if((restaurantDetail.getReview() != null && !restaurantDetail.getReview().equals(view.getReview()))
                || reviewDetails != null){
            if(reviewDetails == null) {
                reviewDetails = editPostRequest.new UpdatedReviewDetails();
                editPostRequest.setUpdatedReviewDetails(reviewDetails);
            }

            // The view's rating overrides the value setRating() stored, truncated to an int.
            reviewDetails.setNewRating((int) view.getRating());
            reviewDetails.setOldMenuItemId(restaurantDetail.getMenuItemId());
            reviewDetails.setOldRestaurantId(restaurantDetail.getRestaurantId());
            reviewDetails.setOldReview(restaurantDetail.getReview());
            // The request gets the untrimmed text, while editPost below gets it trimmed.
            // getReview() must be non-null here.
            reviewDetails.setNewReview(view.getReview());

            if(restaurantDetail.getRating() != null) {
                int oldRating = (int) (float) Float.valueOf(restaurantDetail.getRating());
                reviewDetails.setOldRating(oldRating);
            }
            editPost.setRating(view.getRating());
        }
        // Runs in every case, so editPost always carries the trimmed review text.
        editPost.setReview(view.getReview().trim());
    }

    /**
     * Builds the restaurant and menu part of the request from the dish field. getDishName() is
     * read here without a null check.
     */
    private void updateMenuItem() {
        // The method stops early only when both hold: the dish text equals the stored menu-item
        // name, and no place was picked.
        if(view.getDishName().equals(restaurantDetail.getMenuItemName())) {
            if(!placeSelected){
                return;
            }
        }


        // A new section here means the dish changed without a place pick. Its coordinates and old
        // restaurant id then fall back to the loaded post.
        if(restaurantMenuDetails == null){
            restaurantMenuDetails = editPostRequest.new UpdatedRestaurantMenuDetails();
            editPostRequest.setUpdatedRestaurantMenuDetails(restaurantMenuDetails);
            if(restaurantMenuDetails.getLatitude() == null){
                restaurantMenuDetails.setLatitude(restaurantDetail.getLatitude());
                restaurantMenuDetails.setLongitude(restaurantDetail.getLongitude());
            }
            if(restaurantMenuDetails.getOldRestaurantId() == null){
                restaurantMenuDetails.setOldRestaurantId(restaurantDetail.getRestaurantId());
            }
        }

        // A fresh menu-item detail replaces any earlier one on each save. It carries only the dish
        // name typed in the view.
        newMenuItemDetail = editPostRequest.new NewMenuItemDetail();
        restaurantMenuDetails.setNewMenuItemDetails(newMenuItemDetail);

        restaurantMenuDetails.setMenuItemName(view.getDishName());
        restaurantMenuDetails.setOldMenuItemId(restaurantDetail.getMenuItemId());
        // The old rating is the stored rating truncated to an int when above 0, otherwise 0. For
        // example, 4.0 gives 4 and null gives 0.
        if(restaurantDetail.getRating() != null && restaurantDetail.getRating() > 0) {
            int oldRating = (int) (float) Float.valueOf(restaurantDetail.getRating());
            restaurantMenuDetails.setOldRating(oldRating);
        }else {
            restaurantMenuDetails.setOldRating(0);
        }
        newMenuItemDetail.setMenuItemName(view.getDishName());
        editPost.setMenuItemName(view.getDishName());
        // The provider id falls back to the loaded post's place id only when no selection set one.
        if (restaurantMenuDetails.getProviderRestaurantId() == null) {
            restaurantMenuDetails.setProviderRestaurantId(restaurantDetail.getPlaceId());
        }
    }

    /**
     * Sends the whole built request. On success the view hears of it before editPost is filled
     * from the response.
     */
    private void sendEditPost(){
        view.showProgress();
        api.editPost(editPostRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EditPostResponse>() {
                    @Override
                    public void accept(EditPostResponse editPostResponse) throws Exception {
                        // Clearing the flag lets a later save retry a token error again.
                        editRetried = false;
                        view.hideProgress();
                        view.onSaveFinished(true);
                        onEditPostSuccess(editPostResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a first token error the session is refreshed and the request sent
                        // again once it is ready. The view is reset after any other error.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !editRetried) {
                            editRetried = true;
                            // A one-shot listener, installed before init() starts the refresh. It
                            // resends the request once the login is ready and then removes itself.
                            cognitoManager.listener = new SocialLoginManager.LoginListener() {
                                @Override
                                public void onLoginReady() {
                                    sendEditPost();
                                    cognitoManager.listener = null;
                                }
                            };
                            cognitoManager.init();
                        } else {
                            view.hideProgress();
                            view.onSaveFinished(false);
                        }
                    }
                });
    }

    /**
     * Server-assigned ids replace those in editPost, while the meal id comes from the loaded post.
     */
    private void onEditPostSuccess(EditPostResponse editPostResponse) {
        editPost.setMenuItemId(editPostResponse.getData().getMenuItemId());
        editPost.setRestaurantId(editPostResponse.getData().getRestaurantId());
        editPost.setReviewId(editPostResponse.getData().getReviewId());
        editPost.setMealId(restaurantDetail.getMealId());
        // The event type and payload are set before notifyChanged(), so listeners read the
        // finished edit.
        analytics.setEventType("edit_post");
        analytics.setEditPost(editPost);
        analytics.notifyChanged();
    }

}
