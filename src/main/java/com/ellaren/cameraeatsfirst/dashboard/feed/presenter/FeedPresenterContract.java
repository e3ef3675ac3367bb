package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.FeedCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;

/**
 * setView must come before setFeedModel, because the implementation calls the view at once.
 */
public interface FeedPresenterContract {


    void setView(FeedCallback view);

    void setFeedModel(FeedModel home);

    void loadFeedDetail(FeedDetailRequest feedRequest);

    void likeFeed(FeedModel feedModel);

    void saveComment(FeedModel feedModel);

    void loadComments(FeedModel feedModel);

    void loadMoreComments(FetchCommentsResponse.Data feedModel);

    void deletePost(final FeedModel restaurant);


    /**
     * FeedPresenter names the last three parameters restaurantId, latlong and mealId, and passes
     * them back to the view unchanged.
     */
    void followUser(final boolean following, final String userId,
                    final int position, final int list_id,
                    final String name, final String googleVisionStatus,
                    final String fullName);

    void editReview();

    void clearView();

}
