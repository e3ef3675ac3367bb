/*
 * Sends people and dish search requests through an injected API service. Successful results reach
 * the caller's listener on the Android main thread. The constructor fills the three fields from
 * the app component, so it must run before any search. People searches carry the logged-in user id
 * and dish searches carry the stored coordinates. Failures are printed, and an error message
 * containing "token" re-initialises the login manager; the listener is never called on failure.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.repository;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.FacebookSdk;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request.SearchDishRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request.SearchPeopleRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public class SearchRepositoryImpl implements SearchRepository {

    ApiService api;

    CognitoCachingCredentialsProvider credentials;

    SocialLoginManager tokenManager;

    /**
     * Field injection through the application's component; the application context must be an App
     * or this cast throws.
     */
    public SearchRepositoryImpl() {
        ((App) FacebookSdk.getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public void searchPeople(String keyword, PeopleResultListener listener) {
        SearchPeopleRequest request = new SearchPeopleRequest();
        request.setSearchText(keyword);
        // A missing user id is sent as an empty string.
        request.setLoginUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        // The network call runs on the io scheduler and the result is observed on the main thread,
        // so listeners can touch views directly.
        api.searchPeople(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A response whose status is not "success" is dropped, and the listener hears
                    // nothing for that search.
                    if (resp != null && resp.getStatus().contentEquals("success")) {
                        listener.onPeopleLoaded(resp.getData(), keyword);
                    }
                }, err -> {
                    err.printStackTrace();
                    // Only errors whose message mentions "token" trigger re-initialisation; any
                    // other error is just printed.
                    if (err.getMessage() != null && err.getMessage().contains("token")) {
                        tokenManager.init();
                    }
                });
    }

    @Override
    public void searchDishes(String keyword, DishResultListener listener) {
        SearchDishRequest request = new SearchDishRequest();
        request.setSearchText(keyword);
        request.setUserLatitude(AppConstants.latitude);
        request.setUserLongitude(AppConstants.longitude);
        api.searchDishes(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // Same success filter and token handling as the people search.
                    if (resp != null && resp.getStatus().contentEquals("success")) {
                        listener.onDishesLoaded(resp.getData(), keyword);
                    }
                }, err -> {
                    err.printStackTrace();
                    if (err.getMessage() != null && err.getMessage().contains("token")) {
                        tokenManager.init();
                    }
                });
    }
}
