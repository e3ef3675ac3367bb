package com.ellaren.cameraeatsfirst.dashboard.feed;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;

import java.util.List;

/**
 * Events a feed screen receives from its presenter and list: item actions, comment and follow
 * results, loading, empty, refresh and paging states. getCommentText and getSelfReview supply the
 * texts requests need.
 */
public interface FeedCallback {

    void onCommentCountChanged(FeedModel feedModel);

    void onPostDeleted(FeedModel feedModel);

    void onCommentAdded(int position, FetchCommentsResponse.Data commentObject);

    void showComments(List<FetchCommentsResponse.Data> commentsList);

    void onFeedLoaded(FeedModel feedModel);

    void onReportError(String message);

    void onFollowChanged(boolean wasFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String imageUrl);

    void setHasOlderComments(boolean hasOlderComments);

    void hideProgress();

    void onCommentSent();

    void setEditOptionsHidden(boolean hide);

    void onReviewSaved(String review);

    void dismissProgress();

    void hideKeyboard();

    void setAddCommentHidden(boolean hidden);

    void showProgress();

    void onDeleteFailed();

    void onResumed();

    String getCommentText();

    String getSelfReview();
}
