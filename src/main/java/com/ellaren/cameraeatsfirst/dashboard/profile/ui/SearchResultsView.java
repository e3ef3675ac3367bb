/*
 * Lets a presenter fill in restaurant and menu choices and read the form's dish, restaurant,
 * rating and review. It can also check that the form is valid, enable the review, and report
 * progress, errors and whether saving succeeded.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;

import java.util.List;

/**
 * View for editing a post.
 */
public interface SearchResultsView {
    void showRestaurants(List<FetchRestaurantsResponse.Data> restaurants);

    void clearDish();

    void showMenuItems(FetchMenuItemsResponse response);

    void hideKeyboard();

    void showProgress();

    void hideProgress();

    void onSaveFinished(boolean saved);

    void setReviewEnabled(boolean enabled);

    String getReview();

    String getDishName();

    float getRating();

    String getRestaurantName();

    boolean isFormValid();

    void showError(String message);
}
