/*
 * Feeds the restaurant screen from three sources. loadRestaurantPosts and loadRestaurantDetail
 * each send a request built from a FeedModel, while showRestaurantFromSearch fills the header
 * straight from a search result without a network call. Requests run on an IO thread and their
 * results come back on the main thread. On a token failure, both network calls refresh the Cognito
 * session once and repeat themselves. They share the manager's single listener slot by chaining
 * onto whatever listener is already waiting, so both retries can run after one refresh.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import android.content.Context;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

/**
 * Presenter for the restaurant screen: it loads a restaurant's posts and details and shows headers
 * for search results. Set the view with setView before any other call, because most methods
 * use it without a null check.
 */
public class RestaurantPresenter implements SearchResultPresenter {

    CognitoCachingCredentialsProvider credentialsProvider;
    ApiService apiService;

    SocialLoginManager cognitoManager;

    Context context;


    RestaurantDetailCallback view;

    /** Set when a request is sent again after a token failure, and cleared by a response. */
    boolean postsRetried;
    /**
     * Kept apart from postsRetried so that a retry of one request does not block a retry of the
     * other.
     */
    boolean detailRetried;

    /**
     * The context must be the App instance for the cast; it is also kept for showing toasts.
     */
    public RestaurantPresenter(Context context) {
        ((App)context).getAppComponent().inject(this);
        this.context = context;
    }

    @Override
    public void setView(RestaurantDetailCallback view) {
        this.view = view;
    }

    @Override
    public void loadRestaurantPosts(FeedModel model) {
        view.showRestaurantLoading();

        FetchRestaurantPostsRequest request = new FetchRestaurantPostsRequest();
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        // The request carries the device position from AppConstants as well as the restaurant's
        // own location, which is set below.
        request.setLatitude(AppConstants.latitude);
        request.setLongitude(AppConstants.longitude);


        // PlaceDetails, Geometry and Location are inner classes, so each one is created through
        // the request instance.
        FetchRestaurantPostsRequest.PlaceDetails detail = request.new PlaceDetails();
        detail.setName(model.getRestaurantName());
        detail.setRestaurantId(model.getRestaurantId());

        FetchRestaurantPostsRequest.Geometry geometry = request.new Geometry();
        FetchRestaurantPostsRequest.Location location = request.new Location();

        // Null or blank coordinates leave the location unset; a value that is not a number, such
        // as "abc", makes Double.valueOf throw before any request is sent.
        if(model.getLatitude() != null && !model.getLatitude().isEmpty())
            location.setLat(Double.valueOf(model.getLatitude()));
        if(model.getLongitude() != null && !model.getLongitude().isEmpty())
            location.setLng(Double.valueOf(model.getLongitude()));


        geometry.setLocation(location);
        geometry.setVicinity(model.getAddress());
        detail.setGeometry(geometry);

        request.setPlaceDetails(detail);


        apiService.fetchRestaurantPosts(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchRestaurantPostsResponse>() {
                    @Override
                    public void accept(FetchRestaurantPostsResponse fetchRestaurantPostsResponse) throws Exception {
                        // Any response, even one without a success status, clears the flag, so a
                        // later token failure can retry again.
                        postsRetried = false;
                        if (fetchRestaurantPostsResponse.getStatus().contentEquals("success")) {
                            if (fetchRestaurantPostsResponse.getData() != null && fetchRestaurantPostsResponse.getData().getItems() != null) {
                                // An empty items array reaches the view as null, not as an empty
                                // list; the loader is hidden only when data and items are both
                                // present.
                                if (fetchRestaurantPostsResponse.getData().getItems().length > 0) {
                                    view.showRestaurantPosts(Arrays.asList(fetchRestaurantPostsResponse.getData().getItems()));
                                } else {
                                    view.showRestaurantPosts(null);
                                }
                                view.hideRestaurantLoading();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are told apart only by their message text. "token" refreshes and
                    // retries once, "HTTP request" shows the connectivity error, and anything else
                    // (a second token failure too) shows a toast and hides the loader.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Expired token: refresh the Cognito session and retry when the login is
                        // ready, after any retry loadRestaurantDetail is already waiting for.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !postsRetried) {
                            postsRetried = true;
                            // Keeps the listener that loadRestaurantDetail may already have set.
                            // For example, if the detail fails first it sets L1; then the posts
                            // fail and set L2, which wraps L1. When login is ready, L2 clears the
                            // slot and runs L1, which reloads the detail, and then L2 reloads the
                            // posts.
                            final SocialLoginManager.LoginListener waiting = cognitoManager.listener;
                            cognitoManager.listener = () -> {
                                cognitoManager.listener = null;
                                if (waiting != null) waiting.onLoginReady();
                                loadRestaurantPosts(model);
                            };
                            cognitoManager.init();
                        } else if (throwable.getMessage() != null && throwable.getMessage().contains("HTTP request")) {
                            view.showRestaurantError("Please check your internet connection");
                        } else {
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                            view.hideRestaurantLoading();
                        }
                    }
                });
    }

    @Override
    public void loadRestaurantDetail(FeedModel model) {

        // Shows the name and address from the model at once, before the request, so the header is
        // filled while the full detail loads; Data is an inner class, so it needs the response
        // instance.
        FetchRestaurantDetailResponse restaurantDetailResponse = new FetchRestaurantDetailResponse();
        FetchRestaurantDetailResponse.Data data = restaurantDetailResponse.new Data();
        data.setRestaurantName(model.getRestaurantName());
        data.setAddress(model.getAddress());

        view.showRestaurant(data);

        FetchRestaurantDetailRequest request = new FetchRestaurantDetailRequest();
        request.setRestaurantName(model.getRestaurantName());
        request.setRestaurantId(model.getRestaurantId());
        request.setAddress(model.getAddress());
        request.setPlaceId(model.getPlaceId());

        // Missing coordinates are sent as -1 here, unlike loadRestaurantPosts, which leaves them unset. For
        // example, "" becomes -1.0 and "12.5" becomes 12.5.
        if(model.getLatitude() != null && !model.getLatitude().isEmpty())
            request.setLatitude(Double.valueOf(model.getLatitude()));
        else request.setLatitude(-1d);

        if(model.getLongitude() != null && !model.getLongitude().isEmpty())
            request.setLongitude(Double.valueOf(model.getLongitude()));
        else request.setLongitude(-1d);



        apiService.fetchRestaurantDetail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        .subscribe(fetchRestaurantDetailResponse -> {

            detailRetried = false;
            // A success with data replaces the placeholder; any other response, and any failure
            // that is not a token failure, leaves the placeholder showing.
            if(fetchRestaurantDetailResponse.getStatus().contentEquals("success") && fetchRestaurantDetailResponse.getData() != null){
                view.showRestaurant(fetchRestaurantDetailResponse.getData());
            }

        }, throwable -> {
            // Expired token: retry once when the login is ready, after any retry loadRestaurantPosts is
            // already waiting for.
            if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !detailRetried){
                detailRetried = true;
                // Uses the same chaining as loadRestaurantPosts: a posts retry that is already
                // waiting runs first, then the detail reload.
                final SocialLoginManager.LoginListener waiting = cognitoManager.listener;
                cognitoManager.listener = () -> {
                    cognitoManager.listener = null;
                    if (waiting != null) waiting.onLoginReady();
                    loadRestaurantDetail(model);
                };
                cognitoManager.init();
            }
        });
    }
    @Override
    public void showRestaurantFromSearch(ElasticSearchDBResponse.MenuItem menuItem) {
        // The header is built from the search item alone, so no request or retry is involved.
        view.hideRestaurantLoading();

        FetchRestaurantDetailResponse restaurantDetailResponse = new FetchRestaurantDetailResponse();
        FetchRestaurantDetailResponse.Data data = restaurantDetailResponse.new Data();
        data.setRestaurantName(menuItem.getRestaurantName());
        data.setAddress(menuItem.getVicinity());

        // A null openNow leaves the status unset; true gives "Open now" and false gives "Closed
        // now".
        if(menuItem.getOpenNow() != null) {
            if (menuItem.getOpenNow()) data.setStatusNow("Open now");
            else if(!menuItem.getOpenNow()) data.setStatusNow("Closed now");
        }

        view.showRestaurant(data);
    }
}
