/*
 * Drives the dish detail screen. showPost displays the dish and then loads its reviews, and the
 * other methods send a review vote, open the restaurant or change a follow. Each request runs on
 * an IO thread and reports back on the main thread. Reviews and votes retry once after a token
 * failure by setting a listener on the shared Cognito manager and calling init, with one flag per
 * request that a response clears. The follow call refreshes the session but does not retry. Error
 * text is chosen by searching the exception message for "token" or "HTTP request".
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.DishDetailCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FollowRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.HelpfulReviewRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

/**
 * Presenter for the dish detail screen: it shows a dish and its reviews, records review votes,
 * opens the restaurant and toggles follows. Set the view before calling showPost, openRestaurant or
 * followUser.
 */
public class ReviewPresenter implements RestaurantPostsPresenter {

    CognitoCachingCredentialsProvider credentialsProvider;
    ApiService apiService;
    SocialLoginManager cognitoManager;

    DishDetailCallback view;

    Context context;

    /** Set when a request is sent again after a token failure, and cleared by a response. */
    boolean reviewsRetried;
    /**
     * Separate flags let a reviews retry and a vote retry happen independently.
     */
    boolean voteRetried;

    /**
     * The context must be the App instance for the cast; it is kept for the app helpers used after
     * a follow.
     */
    public ReviewPresenter(Context context){
        ((App)context).getAppComponent().inject(this);
        this.context = context;
    }

    @Override
    public void setRestaurantPostsView(DishDetailCallback listener) {
        this.view = listener;
    }

    @Override
    public void showPost(FetchRestaurantPostsResponse.Item item) {
        view.showDish(item);
        // The dish is shown first and then the reviews are requested, so the dish is visible while
        // the reviews load.
        loadReviews(item);
    }

    public void loadReviews(FetchRestaurantPostsResponse.Item item){
        ListReviewsRequest request = new ListReviewsRequest();
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request.setMenuItemId(item.getMenuItemId());
        // Asks for at most 20 reviews; a missing user id is sent as an empty string.
        request.setLimit(20);

        // Coordinates are sent only when both are non-blank; Float.valueOf throws
        // NumberFormatException on a non-numeric value such as "n/a", before any request is made.
        if(item.getLatitude() != null && item.getLongitude() != null && !item.getLatitude().isEmpty() && !item.getLongitude().isEmpty()){
            request.setLatitude(Float.valueOf(item.getLatitude()));
            request.setLongitude(Float.valueOf(item.getLongitude()));
        }

        apiService.listReviews(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListReviewsResponse>() {
                    @Override
                    public void accept(ListReviewsResponse listReviewsResponse) throws Exception {
                        reviewsRetried = false;
                        if(listReviewsResponse.getStatus().contentEquals("success")){
                            if(view != null){
                                // The distribution is shown before the list; a null view skips
                                // both.
                                view.showRatingDistribution(listReviewsResponse.getRatingDistribution());
                                view.showReviews(Arrays.asList(listReviewsResponse.getData()));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Expired token: refresh the Cognito session and retry once when the login is
                        // ready. Any other failure ends loading with a message.
                        if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !reviewsRetried){
                            reviewsRetried = true;
                            // Replaces any listener already on the manager and clears itself
                            // before reloading, so the refresh runs this retry once.
                            cognitoManager.listener = () -> {
                                cognitoManager.listener = null;
                                loadReviews(item);
                            };
                            cognitoManager.init();
                        } else if(view != null){
                            // Reached for any failure that is not a token failure, and for a
                            // second token failure before a response; "HTTP request" in the
                            // message picks the connectivity text, and anything else picks the
                            // generic text.
                            view.onLoadingFinished();
                            view.onReportError(throwable.getMessage() != null && throwable.getMessage().contains("HTTP request")
                                    ? "Please check your internet connection" : "Something went wrong. Please try again");
                        }
                    }
                });

    }

    /**
     * Records a vote on the review: true sends "helpful" and false sends "not helpful". A null
     * helpful throws NullPointerException when it is unboxed.
     */
    @Override
    public void markReviewHelpful(ListReviewsResponse.Data data, Boolean helpful) {
        HelpfulReviewRequest reviewRequest = new HelpfulReviewRequest();
        reviewRequest.setAction(helpful ? "helpful" : "not helpful");
        reviewRequest.setMealId(data.getMealId());
        reviewRequest.setMenuItemId(data.getMenuItemId());
        reviewRequest.setRestaurantId(data.getRestaurantId());
        reviewRequest.setReviewId(data.getReviewId());
        reviewRequest.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);

        apiService.markReviewHelpful(reviewRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response clears the flag, so a later token failure can retry again.
                    voteRetried = false;
                    if(response.getStatus().contentEquals("success"))
                        if(view != null){

                        }
                }, throwable -> {
                    // The retry repeats the same review and vote. Other failures report only
                    // connectivity errors; the rest pass without a message.
                    if(throwable.getMessage() != null && throwable.getMessage().contains("token") && !voteRetried){
                        voteRetried = true;
                        cognitoManager.listener = () -> {
                            cognitoManager.listener = null;
                            markReviewHelpful(data, helpful);
                        };
                        cognitoManager.init();
                    } else

                    if(throwable.getMessage() != null && throwable.getMessage().contains("HTTP request") && view != null)
                        view.onReportError("Please check your internet connection");

                });
    }
    @Override
    public void openRestaurant(FetchRestaurantPostsResponse.Item item) {
        // Wraps the post in a FeedModel, the type the restaurant screen takes.
        FeedModel model = new FeedModel(item);
        view.openRestaurantDetail(model);
    }

    @Override
    public void followUser(boolean following, String followeeUserId, int followers, int followees, String firstName, String lastName, String imageUrl) {

        FollowRequest request = new FollowRequest();
        // following is the current state, so true sends "unfollow" and false sends "follow".
        request.setAction(following ? "unfollow" : "follow");
        request.setFolloweeUserId(followeeUserId);
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        apiService.follow(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null response or a non-success status ends loading with the generic
                    // message.
                    if(response != null && response.getStatus().contentEquals("success")){
                        view.onFollowChanged(following, followeeUserId, followers, followees, firstName, lastName, imageUrl);
                        // The local following count moves opposite to the current state: with a
                        // count of 5, an unfollow (following true) stores 4 and a follow stores 6.
                        if(following) UserProfile.setFollowingCount(UserProfile.getFollowingCount() - 1);
                        else UserProfile.setFollowingCount(UserProfile.getFollowingCount() + 1);
                        ((App)context).getAppHelpers().setText("user_logs_info");
                        ((App)context).getAppHelpers().notifyChanged();

                    } else {
                        view.onLoadingFinished();
                        view.onReportError("Something went wrong. Please try again");
                    }

                }, throwable -> {
                    // Expired token: refresh the Cognito session without retrying
                    if(throwable.getMessage() != null && throwable.getMessage().contains("token")){
                        // A token failure refreshes the session but does not resend the follow
                        // request.
                        cognitoManager.init();
                        throwable.printStackTrace();
                    } else if(throwable.getMessage() != null && throwable.getMessage().contains("HTTP request")){
                        view.onReportError("Please check your internet connection");

                    }
                    // Runs after every error, whatever its message.
                    view.onLoadingFinished();
                });
    }
}
