package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.content.Intent;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;

import java.util.List;

/**
 * View for a profile's posts timeline. onSaveClick opens a post, onVisitClick asks for a review and
 * onShareClick opens the restaurant; clearLogs reports a failed delete.
 */
public interface UserLogsView {
    void showError(String message);

    void showEmptyState();

    void showUserDetail(UserLogsResponse.UserDetail userDetail);

    void showRestaurants(List<UserLogsResponse.RestaurantDetail> details);

    void appendRestaurants(List<UserLogsResponse.RestaurantDetail> details);

    void hideLoading();

    void showLoading();

    void onDeleteClick(UserLogsResponse.RestaurantDetail detail);

    void clearLogs();

    void onSaveClick(UserLogsResponse.RestaurantDetail detail);

    void onVisitClick(UserLogsResponse.RestaurantDetail detail);

    void onShareClick(UserLogsResponse.RestaurantDetail detail);

    void startIntent(Intent intent);
}
