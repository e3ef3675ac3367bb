/*
 * Callbacks through which a feed screen hands work back to its host. They cover launching intents,
 * showing text, and reporting the results of following, rating, deleting, opening detail,
 * permissions and newly available feeds.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.content.Intent;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

public interface FeedActionListener {
    void launchIntent(Intent intent);

    void showMessage(String message);

    void onFollowChanged(boolean wasFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String imageUrl);

    void onStoragePermissionDenied();

    void onDeleteFailed();

    void onFollowFailed();

    void onNewFeedsAvailable();

    void onRatePost(FeedModel feedModel);

    void openPostDetail(FeedModel feedModel);

    void onPostDeleted(FeedModel feedModel);
}
