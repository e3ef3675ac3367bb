/*
 * Lets a timeline presenter show the user's details and a first or later page of posts, and switch
 * the empty view on or off. It also reports whether a post was deleted, passes on taps on posts,
 * restaurants and add-review, and launches intents the presenter builds.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.content.Intent;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;

import java.util.List;

/**
 * View for a profile's posts timeline.
 */
public interface UserLogsView {
    void showError(String message);

    void showEmptyView();

    void onUserDetailLoaded(UserLogsResponse.UserDetail userDetail);

    void showPosts(List<UserLogsResponse.RestaurantDetail> details);

    void showMorePosts(List<UserLogsResponse.RestaurantDetail> details);

    void hideLoading();

    void hideEmptyView();

    void onPostDeleted(UserLogsResponse.RestaurantDetail detail);

    void onPostDeleteFailed();

    void onPostClicked(UserLogsResponse.RestaurantDetail detail);

    void onAddReviewClicked(UserLogsResponse.RestaurantDetail detail);

    void onRestaurantClicked(UserLogsResponse.RestaurantDetail detail);

    void startIntent(Intent intent);
}
