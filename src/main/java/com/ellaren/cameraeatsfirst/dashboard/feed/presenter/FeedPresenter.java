/*
 * Drives a single-post screen. It sends reactions, comments, follow changes, deletion and review
 * edits through the injected ApiService, and loads the post detail and pages of comments. Each
 * request is built from a FeedModel and the signed-in AppUtils.userId (a null id is sent as ""),
 * subscribed on the io scheduler, and its result goes to the FeedCallback view. setView must come
 * before setFeedModel, which calls the view at once, and loadMoreComments and editReview read the
 * stored model, so they need setFeedModel first. The lastKey cursor is shared by the two comment
 * loads, and token failures in likeFeed and those loads re-init sessionManager and resend once
 * from its listener.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.EditReviewRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FollowRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.SaveCommentRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.UserReactionRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.DeleteRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter for a single feed post and its comments. Responses are handled on the main thread,
 * and handlers check for a null view, since clearView may run before a response arrives.
 */
public class FeedPresenter implements FeedPresenterContract {

    /**
     * Set by setView. saveComment, loadComments, loadMoreComments and editReview call it before
     * any null check, so a view must be attached when they are called.
     */
    private FeedCallback view;
    /**
     * Post stored by setFeedModel. loadMoreComments and editReview read this field instead of
     * taking a parameter, and clearView resets it to null.
     */
    private FeedModel feedModel;
    /**
     * Paging cursor from the last comment response that had data while a view was attached; null
     * means no older page is known. loadComments replaces it with the first page's key, and
     * loadMoreComments sends it and then replaces it.
     */
    private FetchCommentsResponse.LastEvaluatedKey lastKey;
    /**
     * Must be the App instance, because the constructor and trackCommentAdded both cast it to App.
     */
    private Context context;
    @Inject
    ApiService feedService;
    @Inject
    CognitoCachingCredentialsProvider credentialsProvider;
    @Inject
    SocialLoginManager sessionManager;
    /** Set when a request is sent again after a token failure, and cleared by a response. */
    private boolean likeRetried;
    /**
     * Shared by loadComments and loadMoreComments, so a token retry used by either blocks another
     * retry until a comment response arrives.
     */
    private boolean commentsRetried;

    public FeedPresenter(Context context) {
        this.context = context;
        ((App) context).getAppComponent().inject(this);
    }

    @Override
    public void setView(FeedCallback view) {
        this.view = view;
    }

    @Override
    public void setFeedModel(FeedModel item) {
        // The view must already be set, since onResumed is called on it immediately.
        this.feedModel = item;
        view.onResumed();
    }

    @Override
    public void likeFeed(final FeedModel feedModel) {
        UserReactionRequest request = new UserReactionRequest();
        request.setMealId(feedModel.getMealId());
        // This is a toggle. A current "yum" reaction sends "" to remove it, and null or any other
        // reaction sends "yum". For example, userReaction "yum" gives "", and userReaction null
        // gives "yum".
        if (feedModel.getUserReaction() != null && feedModel.getUserReaction().equals("yum")) {
            request.setReactionType("");
        } else {
            request.setReactionType("yum");
        }
        // The user id is the post owner's id from the model; the signed-in user goes in the
        // reactor id.
        request.setUserId(feedModel.getUserId());
        request.setGoogleVisionStatus(feedModel.getGoogleVisionStatus());
        request.setReactorUserId((AppUtils.userId == null) ? "" : AppUtils.userId);

        feedService.sendUserReaction(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            // Any response re-arms the one token retry, whatever its status.
                            likeRetried = false;
                            if (r.getStatus().contentEquals("success")) {
                                if (view != null) {

                                }
                            }
                        },
                        t -> {
                            // Failures are told apart only by message text. A "token" failure
                            // re-inits the session and sends the same reaction once more when the
                            // login is ready; a second token failure is not retried.
                            if (t.getMessage() != null && t.getMessage().contains("token") && !likeRetried) {
                                // refresh the session and retry
                                likeRetried = true;
                                // The listener clears itself before resending, so it fires once.
                                // It resends the same model passed to this call, not the stored
                                // feedModel field.
                                sessionManager.listener = () -> {
                                    sessionManager.listener = null;
                                    likeFeed(feedModel);
                                };
                                sessionManager.init();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request") && view != null) {
                                view.onReportError("Please check your internet connection");

                            }
                        }
                );
    }

    @Override
    public void loadFeedDetail(FeedDetailRequest request) {
        // The caller's request object is changed in place to carry the signed-in id before it is
        // sent.
        request.setLoginUserId((AppUtils.userId != null) ? AppUtils.userId : "");
        feedService.fetchFeedDetail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A status other than "success" is dropped without any view call.
                    if (response.getStatus().contentEquals("success") && view != null) {
                        view.onFeedLoaded(response.getData());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A token failure is not retried here and shows nothing. Only a failure whose
                    // message has "HTTP request" and no "token" reports the connection message.
                    if (throwable.getMessage() != null && !throwable.getMessage().contains("token")
                            && throwable.getMessage().contains("HTTP request") && view != null) {
                        view.onReportError("Please check your internet connection");
                    }
                });
    }

    /**
     * The comment text is read from the view's getCommentText() and trimmed. Blank text returns before
     * any request is made or any view change happens.
     */
    @Override
    public void saveComment(final FeedModel feedModel) {
        final String commentText = view.getCommentText().trim();
        if (commentText == null || commentText.length() < 1) {
            return;
        }
        // The view is told before the request goes out; a failure hides the progress again.
        view.showProgress();
        // The commenter is the signed-in user, and the meal creator is the post owner taken from
        // the model.
        final SaveCommentRequest request = new SaveCommentRequest();
        request.setCommentText(commentText);
        request.setCommenterUserId((AppUtils.userId == null) ? "" : AppUtils.userId);
        request.setMealId(feedModel.getMealId());
        request.setMealCreatorUserId(feedModel.getUserId());

        feedService.saveComment(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {

                            // onCommentSent comes first. The new comment is then built locally
                            // from the sent text and the cached UserProfile rather than fetched
                            // again, with only the comment id taken from the response.
                            if (view != null) {
                                view.onCommentSent();
                            }
                            // Data is an inner class, so it is created through a
                            // FetchCommentsResponse instance.
                            FetchCommentsResponse fcr = new FetchCommentsResponse();
                            FetchCommentsResponse.Data data = fcr.new Data();
                            data.setCommentId(r.getData().getCommentId());
                            data.setCommentText(request.getCommentText());
                            data.setCommenterFirstName(UserProfile.getFirstName());
                            data.setCommenterImageUrl(UserProfile.getImageUrl());
                            data.setCommenterUserId((AppUtils.userId == null) ? "" : AppUtils.userId);
                            // The created time is in whole seconds; for example, 12,345 ms gives
                            // 12.
                            data.setCreatedAt(System.currentTimeMillis() / 1000);
                            data.setFollowing(false);
                            if (view != null) {
                                // Index 0 puts the new comment at the top, which matches the
                                // newest-first order used when loading comments.
                                view.onCommentAdded(0, data);
                            }
                            // The model passed in is changed in place. A null count is treated as
                            // 0, so the first comment gives 1, and a count of 4 becomes 5.
                            int added = ((feedModel.getCommentsCount() != null) ? feedModel.getCommentsCount() : 0) + 1;
                            feedModel.setCommentsCount(added);
                            if (view != null) {
                                view.onCommentCountChanged(feedModel);
                            }
                            // This runs whether or not a view is still attached.
                            trackCommentAdded(feedModel);

                        },
                        t -> {
                            // A connection failure reports the error without calling hideProgress;
                            // any other failure only hides the progress.
                            if (view != null && t.getMessage() != null && t.getMessage().contains("HTTP request")) {
                                view.onReportError("Please check your internet connection");
                            } else if (view != null) {
                                view.hideProgress();
                            }
                        }
                );
    }

    @Override
    public void followUser(final boolean following, final String userId,
                           final int reviewCount, final int followerCount,
                           final String firstName, final String lastName, final String imageUrl) {

        FollowRequest followRequest = new FollowRequest();
        // following is the current state. true sends "unfollow" and false sends "follow".
        followRequest.setAction((following) ? "unfollow" : "follow");
        followRequest.setFolloweeUserId(userId);
        followRequest.setUserId((AppUtils.userId == null) ? "" : AppUtils.userId);

        feedService.follow(followRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            // Only a "success" status reaches onFollowChanged, which receives the
                            // same values that were passed in. A null response or any other status
                            // just hides the progress.
                            if (r != null && r.getStatus().contentEquals("success") && view != null) {
                                view.onFollowChanged(following, userId, reviewCount,
                                        followerCount, firstName, lastName, imageUrl);
                            } else if (view != null) {
                                view.hideProgress();
                            }
                        },
                        t -> {
                            // A token failure re-inits the session but does not resend the follow
                            // request.
                            if (t.getMessage() != null && t.getMessage().contains("token")) {
                                sessionManager.init();
                                t.printStackTrace();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request")) {
                                if (this.view != null) {
                                    view.onReportError("Please check your internet connection");
                                }
                            }
                            // Every failure ends with hideProgress, after any error report.
                            if (this.view != null) {
                                view.hideProgress();
                            }
                        }
                );

    }

    /**
     * On success the deleted model goes to onPostDeleted; any other status triggers onDeleteFailed.
     */
    @Override
    public void deletePost(final FeedModel post) {
        // The identifying fields all come from the post, and the user id is the signed-in id.
        DeleteRequest request = new DeleteRequest();
        request.setImageId(post.getImageId());
        request.setMealId(post.getMealId());
        request.setMenuItemId(post.getMenuItemId());
        request.setGoogleVisionStatus(post.getGoogleVisionStatus());
        request.setUserId((AppUtils.userId == null) ? "" : AppUtils.userId);
        request.setImageUrl(post.getImageUrl());

        feedService.deletePost(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            if (r != null && r.getStatus().contentEquals("success") && view != null) {
                                view.onPostDeleted(post);
                            } else if (view != null) {
                                view.onDeleteFailed();
                            }
                        },
                        t -> {
                            // Token failures are printed and not retried here, unlike
                            // ProfilePresenter.deletePost; only a connection failure is shown to
                            // the user.
                            t.printStackTrace();
                            if (t.getMessage() != null && !t.getMessage().contains("token")
                                    && t.getMessage().contains("HTTP request") && view != null) {
                                view.onReportError("Please check your internet connection");
                            }
                        }
                );

    }

    /**
     * Event name, meal id and count are set on the shared AppUtils before notifyChanged, which is what
     * sends them. The count logged is the one already incremented.
     */
    private void trackCommentAdded(FeedModel feedModel) {
        // The cast throws if context is not App. The null check only covers a null context.
        App application = (App) context;
        if (application != null) {
            application.getAppUtils().setEventType("comment_added");
            application.getAppUtils().setMealId(feedModel.getMealId());
            application.getAppUtils().setCommentsCount(feedModel.getCommentsCount());
            application.getAppUtils().notifyChanged();
        }
    }

    @Override
    public void loadComments(final FeedModel feedModel) {
        // The view must be attached, and the progress shows before the request is sent.
        view.showProgress();
        final FetchCommentsRequest request = new FetchCommentsRequest();
        request.setMealId(feedModel.getMealId());
        request.setLoginUserId((AppUtils.userId == null) ? "" : AppUtils.userId);
        // Up to 10 comments are requested, newest first. No lastEvaluatedKey is set, so this
        // request starts from the first page.
        request.setLimit(10);
        request.setLatestFirst(true);

        feedService.fetchComments(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            commentsRetried = false;
                            // A successful response without data, or one arriving with no view
                            // attached, leaves lastKey and the progress indicator unchanged.
                            if (r != null && r.getStatus().equals("success")) {
                                if (r.getData() != null && this.view != null) {
                                    view.showComments(r.getData());
                                    view.dismissProgress();
                                    // lastKey changes only when data arrived and a view is
                                    // attached. setHasOlderComments(true) means the server returned a key,
                                    // so another page can be requested.
                                    lastKey = r.getLastEvaluatedKey();
                                    // For example, a response carrying a key enables loading older
                                    // comments, and a null key turns it off.
                                    if (lastKey != null) {
                                        view.setHasOlderComments(true);
                                    } else {
                                        view.setHasOlderComments(false);
                                    }
                                }
                            }
                        },
                        t -> {
                            // A token retry starts again from the first page, once, when the
                            // login is ready.
                            if (t.getMessage() != null && t.getMessage().contains("token") && !commentsRetried) {
                                commentsRetried = true;
                                sessionManager.listener = () -> {
                                    sessionManager.listener = null;
                                    // The resend is skipped if the view was cleared while the
                                    // session was refreshing.
                                    if (view != null) {
                                        loadComments(feedModel);
                                    }
                                };
                                sessionManager.init();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request") && view != null) {
                                view.onReportError("Please check your internet connection");
                            } else if (view != null) {
                                // Any failure not handled above ends here and only hides the
                                // progress, including a repeated token failure whose message lacks
                                // "HTTP request".
                                view.hideProgress();
                            }
                        }
                );
    }

    @Override
    public void loadMoreComments(final FetchCommentsResponse.Data firstComment) {
        view.showProgress();
        final FetchCommentsRequest request = new FetchCommentsRequest();
        request.setMealId(this.feedModel.getMealId());
        request.setLoginUserId((AppUtils.userId == null) ? "" : AppUtils.userId);
        request.setLimit(10);
        request.setLatestFirst(true);
        // The cursor from the last stored page is sent as it is, including when it is null.
        request.setLastEvaluatedKey(lastKey);

        feedService.fetchComments(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            commentsRetried = false;
                            if (r != null && r.getStatus().equals("success")) {
                                if (r.getData() != null && this.view != null) {
                                    // The older page goes to the same showComments call used for
                                    // the first page, and the cursor then moves forward to this
                                    // page's key.
                                    view.showComments(r.getData());
                                    view.dismissProgress();
                                    lastKey = r.getLastEvaluatedKey();
                                    if (lastKey != null) {
                                        view.setHasOlderComments(true);
                                    } else {
                                        view.setHasOlderComments(false);
                                    }
                                }
                            }
                        },
                        t -> {
                            if (t.getMessage() != null && t.getMessage().contains("token") && !commentsRetried) {
                                commentsRetried = true;
                                // The retry, once the login is ready, sends the same lastKey,
                                // since it changes only on success.
                                sessionManager.listener = () -> {
                                    sessionManager.listener = null;
                                    if (view != null) {
                                        // The resend is skipped if the view was cleared during the
                                        // session refresh.
                                        loadMoreComments(firstComment);
                                    }
                                };
                                sessionManager.init();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request") && view != null) {
                                view.onReportError("Please check your internet connection");
                            } else if (view != null) {
                                // This covers failures other than a first token failure or a
                                // connection failure; it only hides the progress.
                                view.hideProgress();
                            }
                        }
                );
    }

    @Override
    public void editReview() {

        // Connectivity is checked before any view change. With no network, only the error is shown
        // and no request is made.
        if (!AppUtils.isNetworkAvailable(context)) {

            view.onReportError("Please check your internet connection");

        } else {

            // The screen leaves edit mode before the request: the comment input shows, the edit
            // options hide, the keyboard closes and the progress starts.
            view.setAddCommentHidden(false);
            view.setEditOptionsHidden(true);
            view.hideKeyboard();
            view.showProgress();

            final EditReviewRequest request = new EditReviewRequest();
            request.setMealId(feedModel.getMealId());
            request.setMenuItemId(feedModel.getMenuItemId());
            // The model's rating must be non-null, because floatValue is called on it here and
            // again for the new rating.
            request.setOldRating(feedModel.getRating().floatValue());
            request.setOldReview(feedModel.getReview());
            request.setReviewId(feedModel.getReviewId());
            request.setRestaurantId(feedModel.getRestaurantId());
            request.setUserId(feedModel.getUserId());
            // The old and new ratings are the same value, so only the review text changes. That
            // text comes from the view's getSelfReview().
            request.setNewRating(feedModel.getRating().floatValue());
            // Reported is true only when the vision status contains "failure"; a null status gives
            // false.
            request.setReported(feedModel.getGoogleVisionStatus() != null &&
                    feedModel.getGoogleVisionStatus().contains("failure"));
            request.setNewReview(view.getSelfReview());
            request.setAction("edit");

            feedService.editReview(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            r -> {
                                // Only a "success" status saves the edit; any other fails as an error does.
                                if (r.getStatus().equals("success") && view != null) {
                                    // onReviewSaved receives exactly the text that was sent.
                                    view.onReviewSaved(request.getNewReview());
                                    view.dismissProgress();
                                } else if (view != null) {
                                    view.setAddCommentHidden(true);
                                    view.setEditOptionsHidden(false);
                                    view.onReportError("Something went wrong. Please try again");
                                }
                            },
                            t -> {
                                if (view != null) {
                                    // The edit stays open with Done and Cancel, so it can be sent again.
                                    view.setAddCommentHidden(true);
                                    view.setEditOptionsHidden(false);
                                    view.onReportError((t.getMessage() != null && t.getMessage().contains("HTTP request"))
                                            ? "Please check your internet connection" : "Something went wrong. Please try again");
                                }
                            }
                    );
        }

    }

    @Override
    public void clearView() {
        // The model is cleared only when a view was attached. Responses arriving later then skip
        // their view calls, and lastKey keeps its value.
        if (view != null) {
            view = null;
            feedModel = null;
        }
    }

}
