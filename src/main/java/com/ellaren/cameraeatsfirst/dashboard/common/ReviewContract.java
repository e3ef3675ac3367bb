/*
 * Presenter side of review submission: a view attaches, submits a FeedModel, then detaches.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

public interface ReviewContract {

    void detachView();

    void attachView(ReviewView view);

    void submitReview (FeedModel feed);
}
