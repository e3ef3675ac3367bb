/*
 * Loads and shows one user's profile and handles follow and unfollow from it. The constructor at
 * once requests the signed-in user's post and follower counts into the static UserProfile store;
 * those callbacks never use the view. showProfile() and loadCounts() fill the view for the given
 * profile. followersCount and followingCount hold the shown counts so that follow actions can
 * adjust them locally. Token errors re-initialise the login session, with one retry only for the
 * profile and post-count requests.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FollowRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FetchFollowersCountResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileEditView;
import com.ellaren.cameraeatsfirst.login.model.FetchUserRequest;
import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;
import com.ellaren.cameraeatsfirst.login.model.UserLogsInfoResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class ProfileItem implements UserProfileContract {
    /**
     * Set by setView(). Success callbacks use it without a null check, so it must be set before
     * showProfile() or loadCounts() results arrive.
     */
    ProfileEditView view;
    /**
     * Counts last loaded by loadCounts(). Both start at 0 and change by one on each follow action.
     */
    int followersCount;
    int followingCount;
    /**
     * The profile last given to showProfile(). toggleFollow() uses it to decide which count to
     * adjust.
     */
    UserProfileModel userProfile;
    Context context;
    /**
     * One-retry guards for token errors, cleared when the matching request succeeds.
     */
    boolean profileRetried;
    boolean countsRetried;

    @Inject ApiService api;
    @Inject SocialLoginManager cognitoManager;
    @Inject CognitoCachingCredentialsProvider credentialsProvider;

    /**
     * The context must be the App object, since it is cast here and again in later callbacks.
     */
    public ProfileItem(Context context) {
        this.context = context;
        App app = (App) context;
        app.getAppComponent().inject(this);
        // Runs after injection, because it uses api straight away.
        loadInitialStats();
    }

    @Override
    public void setView(ProfileEditView view){
        this.view = view;
    }

    @Override
    public void showProfile(UserProfileModel model){
        // A null model is ignored, and no request is sent.
        if(model == null) return;
        userProfile = model;
        FetchUserRequest request = new FetchUserRequest();
        request.setIdentityId(model.getUserId());

        api.fetchUser(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchUserResponse>() {
                    @Override
                    public void accept(FetchUserResponse fetchUserResponse) throws Exception {
                        profileRetried = false;
                        // Only a "success" status with data updates the view. A missing social
                        // section leaves that link flag in the view unchanged.
                        if(fetchUserResponse.getStatus().equals("success") && fetchUserResponse.getData() != null){
                            if(fetchUserResponse.getData().getSystemUserInfo() != null && fetchUserResponse.getData().getSystemUserInfo().getBio() != null) {
                                view.setTagLine(fetchUserResponse.getData().getSystemUserInfo().getBio());
                            }
                            if(fetchUserResponse.getData().getFacebook() != null) {
                                // The passed model is updated in place with the social account
                                // data.
                                model.setFacebookInfo(fetchUserResponse.getData().getFacebook());
                                if (fetchUserResponse.getData().getFacebook().getUserName() != null) {
                                    view.setFacebookLinked(true);
                                } else {
                                    view.setFacebookLinked(false);
                                }
                            }
                            if(fetchUserResponse.getData().getInstagram() != null) {
                                model.setInstagramInfo(fetchUserResponse.getData().getInstagram());
                                if (fetchUserResponse.getData().getInstagram().getUserName() != null) {
                                    view.setInstagramLinked(true);
                                } else {
                                    view.setInstagramLinked(false);
                                }
                            }
                            if(fetchUserResponse.getData().getTwitter() != null) {
                                model.setTwitterInfo(fetchUserResponse.getData().getTwitter());
                                // An account counts as connected when it has a user name.
                                if (fetchUserResponse.getData().getTwitter().getUserName() != null) {
                                    view.setTwitterLinked(true);
                                } else {
                                    view.setTwitterLinked(false);
                                }
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A token error re-initialises the session and calls showProfile() again,
                        // once: a second token error in a row is dropped like any other error.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !profileRetried) {
                            profileRetried = true;
                            cognitoManager.init();
                            showProfile(model);
                        }
                    }
                });
    }

    @Override
    public void loadCounts(final UserProfileModel model) {
        if(model == null) return;

        UserLogsRequest request = new UserLogsRequest();
        request.setCognitoUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request.setUserId(model.getUserId());
        request.setPostCount(true);
        api.fetchUserLogsInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserLogsInfoResponse>() {
                    @Override
                    public void accept(UserLogsInfoResponse fetchUserResponse) throws Exception {
                        countsRetried = false;
                        Integer postCount = fetchUserResponse.getData().getPostCount();
                        // The count sits on its own line above the label. For example, 12 posts
                        // shows "12\n Posts".
                        view.setPostsTitle(postCount.toString() + "\n Posts");
                    }
            }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (throwable.getMessage() != null && throwable.getMessage().contains("token") && !countsRetried) {
                                countsRetried = true;
                                cognitoManager.init();
                                // Retrying the whole method, once, also resends the
                                // follower-count request below.
                                loadCounts(model);
                            }
                        }
                    });

        FetchFollowersCountRequest request1 = new FetchFollowersCountRequest();
        request1.setFetchCount(true);
        request1.setLoginUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request1.setProfileUserId(model.getUserId());

        api.fetchFollowersCount(request1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchFollowersCountResponse>() {
                    @Override
                    public void accept(FetchFollowersCountResponse fetchUserResponse) throws Exception {
                        // Stored so that adjustFollowers() and adjustFollowing() start from the
                        // loaded values.
                        Integer followersCount = fetchUserResponse.getData().getFollowersCount();
                        ProfileItem.this.followersCount = followersCount;
                        Integer followingCount = fetchUserResponse.getData().getFollowingCount();
                        ProfileItem.this.followingCount = followingCount;
                        view.setFollowersTitle(followersCount.toString() + "\n Followers");
                        view.setFollowingTitle(followingCount.toString() + "\n Following");
                    }
                }, new Consumer<Throwable>() {
                    // Errors from the follower-count request are ignored, with no retry.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    /**
     * Local change of one without a refetch: 10 followers plus an unfollow shows "9\n Followers".
     * The count starts at 0 if loadCounts() has not yet loaded it.
     */
    public void adjustFollowers(boolean isUnFollow) {
        if(isUnFollow){
            --followersCount;
            view.setFollowersTitle(new Integer(followersCount).toString() + "\n Followers");
        }else{
            ++followersCount;
            view.setFollowersTitle(new Integer(followersCount).toString() + "\n Followers");
        }
    }

    /**
     * Works like adjustFollowers() for the following count. For example, 5 followed plus one
     * follow shows "6\n Following".
     */
    public void adjustFollowing(boolean isUnFollow) {
        if(isUnFollow){
            --followingCount;
            view.setFollowingTitle(new Integer(followingCount).toString() + "\n Following");
        }else{
            ++followingCount;
            view.setFollowingTitle(new Integer(followingCount).toString() + "\n Following");
        }
    }

    @Override
    public void toggleFollow(final boolean isUnFollow,
                              final String displayName,
                              final int reviewCount,
                              final int followerCount,
                              final String firstName,
                              final String lastName,
                              final String imageUrl) {

        // displayName is sent as the followee's user id. The other arguments only pass through to
        // onFollowChanged().
        FollowRequest request = new FollowRequest();
        request.setAction(isUnFollow ? "unfollow" : "follow");
        request.setFolloweeUserId(displayName);
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        api.follow(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if (response != null && response.getStatus().contentEquals("success")) {
                                view.onFollowChanged(isUnFollow, displayName, reviewCount, followerCount, firstName, lastName, imageUrl);
                                // If the shown profile is the followee, its follower count
                                // changes. Otherwise, if the shown profile is the signed-in user's
                                // own, its following count changes.
                                if(userProfile != null) {
                                    if (displayName.equals(userProfile.getUserId())) {
                                        adjustFollowers(isUnFollow);
                                    } else if (userProfile.getUserId()
                                            .equals(AppUtils.userId == null ? "" : AppUtils.userId)) {
                                        adjustFollowing(isUnFollow);
                                    }
                                }
                                // The signed-in user's global following count moves by one either
                                // way. App helpers are then notified with "user_logs_info".
                                if (isUnFollow) {
                                    UserProfile.setFollowingCount(UserProfile.getFollowingCount()-1);
                                }else{
                                    UserProfile.setFollowingCount(UserProfile.getFollowingCount()+1);
                                }
                                ((App)context).getAppHelpers().setText("user_logs_info");
                                ((App)context).getAppHelpers().notifyChanged();
                            } else {
                                view.onFollowFailed();
                            }
                        },
                        error -> {
                            // Token errors re-initialise the session with no retry, and "HTTP
                            // request" errors show a connection message. Every error reports a
                            // failed follow when a view is set.
                            if (error.getMessage() != null && error.getMessage().contains("token")) {
                                cognitoManager.init();
                            }else if(error.getMessage() != null && error.getMessage().contains("HTTP request") && view != null){
                                view.showError("Please check your internet connection");
                            }
                            if (view != null) {
                                view.onFollowFailed();
                            }
                            error.printStackTrace();
                        }
                );
    }

    /**
     * The same two requests as loadCounts(), but for the signed-in user, with results stored in
     * UserProfile. Both error handlers ignore failures.
     */
    private void loadInitialStats(){
        UserLogsRequest request = new UserLogsRequest();
        request.setCognitoUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request.setPostCount(true);
        api.fetchUserLogsInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserLogsInfoResponse>() {
            @Override
            public void accept(UserLogsInfoResponse fetchUserResponse) throws Exception {
                // Stored globally, then listeners are notified with "user_logs_info".
                UserProfile.setPostCount(fetchUserResponse.getData().getPostCount());
                ((App)context).getAppHelpers().setText("user_logs_info");
                ((App)context).getAppHelpers().notifyChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

        FetchFollowersCountRequest request1 = new FetchFollowersCountRequest();
        request1.setFetchCount(true);
        request1.setLoginUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        request1.setProfileUserId(AppUtils.userId == null ? "" : AppUtils.userId);

        api.fetchFollowersCount(request1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchFollowersCountResponse>() {
                    @Override
                    public void accept(FetchFollowersCountResponse fetchUserResponse) throws Exception {
                        // Both counts go to the global store before a single notification.
                        UserProfile.setFollowerCount(fetchUserResponse.getData().getFollowersCount());
                        UserProfile.setFollowingCount(fetchUserResponse.getData().getFollowingCount());
                        ((App)context).getAppHelpers().setText("user_logs_info");
                        ((App)context).getAppHelpers().notifyChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

}
