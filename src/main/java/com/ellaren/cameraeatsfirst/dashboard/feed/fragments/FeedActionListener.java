package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.content.Intent;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

/**
 * Actions raised from feed content for a host to carry out. Each method is a one-way notification
 * with no return value.
 */
public interface FeedActionListener {
    void launchIntent(Intent intent);

    void showMessage(String message);

    void onReviewUpdated(boolean is_reported, String reviewType, int position, int rating, String review, String restaurantId, String menuItemId);

    void onCancel();

    void onRetry();

    void onLoadMore();

    void onRefresh2();

    void onLike(FeedModel feedModel);

    void onComment(FeedModel feedModel);

    void onShare(FeedModel feedModel);
}
