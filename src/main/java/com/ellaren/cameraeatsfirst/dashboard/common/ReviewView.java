/*
 * Results a ReviewContract presenter reports: a save, a rating conflict, error text, the end of
 * progress, or a replacement FeedModel.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

public interface ReviewView {

    void onReviewSaved(FeedModel feed);

    void showError (String msg);

    void onRatingConflict(String msg,  FeedModel feed);

    void hideProgress();

    void setFeed (FeedModel feed);
}
