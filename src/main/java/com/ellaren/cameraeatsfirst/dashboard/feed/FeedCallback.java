package com.ellaren.cameraeatsfirst.dashboard.feed;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;

import java.util.List;

/**
 * Events a feed screen receives from its presenter and list: item actions, comment and follow
 * results, loading, empty, refresh and paging states. getFeedId and getSelfReview supply the
 * texts requests need.
 */
public interface FeedCallback {

    void onFeedOpened(FeedModel feedModel);

    void onFeedLiked(FeedModel feedModel);

    void onCommentAction(int totalCommentsCount, FetchCommentsResponse.Data commentObject);

    void showComments(List<FetchCommentsResponse.Data> commentsList);

    void onFeedReported(FeedModel feedModel);

    void onReportError(String message);

    void onFollowChanged(boolean wasFollowing, String userFollowingId, int id, int feedId, String imageURL, String userName, String activityID);

    void setLoading(boolean isLoading);

    void hideProgress();

    void showEmpty();

    void setEmptyState(boolean hide);

    void setTitle2(String titleLine2);

    void onLoadMore();

    void onClear();

    void setRefreshing(boolean refreshing);

    void onRetry();

    void onRefresh();

    void onResumed();

    String getFeedId();

    String getSelfReview();
}
