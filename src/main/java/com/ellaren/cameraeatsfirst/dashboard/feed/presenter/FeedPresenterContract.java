/*
 * Operations a single-post screen asks of its presenter: attaching the FeedCallback and the post,
 * loading detail and comment pages, reacting, commenting, following, deleting, editing the review
 * and detaching. In FeedPresenter, setView must come before setFeedModel, loadMoreComments
 * continues from the page that loadComments fetched, and clearView detaches the view so later
 * responses are dropped.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.FeedCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;

public interface FeedPresenterContract {


    void setView(FeedCallback view);

    void setFeedModel(FeedModel feedModel);

    void loadFeedDetail(FeedDetailRequest feedRequest);

    void likeFeed(FeedModel feedModel);

    void saveComment(FeedModel feedModel);

    void loadComments(FeedModel feedModel);

    void loadMoreComments(FetchCommentsResponse.Data firstComment);

    void deletePost(final FeedModel post);


    /**
     * FeedPresenter passes the last five parameters back to the view unchanged.
     */
    void followUser(final boolean following, final String userId,
                    final int reviewCount, final int followerCount,
                    final String firstName, final String lastName,
                    final String imageUrl);

    void editReview();

    void clearView();

}
