/*
 * Handles actions on a list of feed posts for a FeedActionListener view: opening posts, following,
 * reactions, deletion, sharing an image after the storage permission is granted, and a timed poll
 * that checks for a newer feed item. Requests go through the ApiService given to the constructor,
 * are subscribed on the io scheduler and report on the main thread, with the signed-in
 * AppUtils.userId sent as "" when null. The poll compares against the stored feedModels, so
 * setFeedModels should hold the shown list before polling starts. Handlers call the view without
 * null checks, so setView must come first, and token failures in likeFeed and deletePost re-init
 * sessionManager and resend once.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.karumi.dexter.Dexter;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedActionListener;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FollowRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.UserReactionRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.DeleteRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.PermissionListener;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProfilePresenter implements PermissionListener.PermissionCallback {

    /**
     * Cast to App after a successful follow and also used to save the shared image to the gallery.
     */
    Context context;
    private FeedActionListener view;
    /**
     * The list the poll compares its newest item against. It is only read here, never replaced by
     * the poll.
     */
    private List<FeedModel> feedModels;
    ApiService feedService;
    /**
     * Built in the constructor from the context. Its listener field holds the pending retry, and a
     * new retry replaces any earlier one.
     */
    @Inject
    SocialLoginManager sessionManager;
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Kept from prepareShare until onAllGranted uses it; null there means nothing is shared.
     */
    private Bitmap shareBitmap;
    private PermissionListener permissionListener;
    /**
     * A daemon timer, so it does not keep the process alive on its own.
     */
    private Timer refreshTimer = new Timer(true);
    /**
     * Guards against scheduling a second polling task while one is active.
     */
    private boolean timerRunning = false;
    /** Set when a request is sent again after a token failure, and cleared by a response. */
    private boolean likeRetried;
    /**
     * Set when a delete is sent again after a token failure, and cleared by any delete response.
     */
    private boolean deleteRetried;

    public ProfilePresenter(Context context,
                            ApiService service,
                            CognitoCachingCredentialsProvider credentialProvider) {
        this.context = context;
        this.feedService = service;
        this.credentialsProvider = credentialProvider;
        this.sessionManager = new SocialLoginManager(context);
        // This presenter receives the permission results through its PermissionCallback methods.
        permissionListener = new PermissionListener(this);

    }

    public void setView(FeedActionListener view) {
        this.view = view;
    }

    public void setFeedModels(List<FeedModel> feedModels) {
        this.feedModels = feedModels;
    }

    /**
     * The signed-in user's own post with no rating goes to onRatePost; every other post goes to
     * openPostDetail. A null signed-in id compares as "".
     */
    public void openPost(FeedModel object) {
        if ((object.getUserId().contentEquals((AppUtils.userId == null) ? "" : AppUtils.userId))
                && (object.getRating() == null)) {
            view.onRatePost(object);
        } else {
            view.openPostDetail(object);
        }
    }

    public void followUser(final boolean following, final String userId,
                           final int reviewCount, final int followerCount,
                           final String firstName, final String lastName,
                           final String imageUrl) {

        FollowRequest followRequest = new FollowRequest();
        followRequest.setAction((following) ? "unfollow" : "follow");
        followRequest.setFolloweeUserId(userId);
        followRequest.setUserId((AppUtils.userId == null) ? "" : AppUtils.userId);

        feedService.follow(followRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            // On success the cached following count changes by one; for example,
                            // unfollowing with 5 gives 4, and following gives 6. An event text
                            // "user_logs_info" is then sent through AppHelpers.
                            if (r != null && r.getStatus().contentEquals("success")) {
                                view.onFollowChanged(following, userId, reviewCount,
                                        followerCount, firstName, lastName, imageUrl);
                                if (following) {
                                    UserProfile.setFollowingCount(UserProfile.getFollowingCount() - 1);
                                } else {
                                    UserProfile.setFollowingCount(UserProfile.getFollowingCount() + 1);
                                }
                                App app = ((App) context);
                                app.getAppHelpers().setText("user_logs_info");
                                app.getAppHelpers().notifyChanged();
                            } else {
                                view.onFollowFailed();
                            }
                        },
                        t -> {
                            // A token failure re-inits the session without resending. Every
                            // failure, of any kind, then calls onFollowFailed.
                            if (t.getMessage() != null && t.getMessage().contains("token")) {
                                sessionManager.init();
                                t.printStackTrace();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request")) {
                                view.showMessage("Please check your internet connection");
                            }
                            view.onFollowFailed();
                        }
                );

    }

    /**
     * The view must be a support Fragment, since its activity runs the Dexter check. The bitmap is
     * only shared later, from onAllGranted.
     */
    public void prepareShare(Bitmap bitmap) {
        this.shareBitmap = bitmap;
        if (permissionListener != null) {
            Dexter.withActivity(((Fragment) view).getActivity())
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(permissionListener).check();
        }

    }

    public void likeFeed(final FeedModel feedModel) {
        UserReactionRequest request = new UserReactionRequest();
        request.setMealId(feedModel.getMealId());
        request.setUserId(feedModel.getUserId());
        request.setGoogleVisionStatus("succcess");
        // Only a null reaction sends "yum"; any non-null reaction sends "", including "yum".
        // FeedPresenter.likeFeed, by contrast, checks the reaction for "yum".
        if (feedModel.getUserReaction() == null) {
            request.setReactionType("yum");
        } else {
            request.setReactionType("");
        }
        request.setReactorUserId((AppUtils.userId == null) ? "" : AppUtils.userId);

        feedService.sendUserReaction(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            // The response content is not read; it only re-arms the token retry.
                            likeRetried = false;
                        },
                        t -> {
                            if (t.getMessage() != null && t.getMessage().contains("token") && !likeRetried) {
                                // refresh the session, then retry once when the login is ready
                                likeRetried = true;
                                // The listener clears itself and resends the same model once the
                                // login is ready.
                                sessionManager.listener = () -> {
                                    sessionManager.listener = null;
                                    likeFeed(feedModel);
                                };
                                sessionManager.init();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request")) {
                                view.showMessage("Please check your internet connection");

                            }
                        }
                );
    }

    /**
     * A cmd of 0 starts polling and 1 stops it; other values do nothing. A start while
     * timerRunning is set is ignored.
     */
    public void setRefreshState(int cmd) {
        if (cmd == 0) {
            if (!timerRunning) {
                timerRunning = true;
                // polls the feed every 30 seconds
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the timer's thread. fetchFeed only subscribes there, and
                        // its results are observed on the main thread.
                        timerRunning = true;
                        Log.v("Timer", " " + Thread.currentThread().getName());

                        Log.v("Timer", " " + "ON");
                        try {
                            fetchFeed();
                        } catch (Exception e) {

                        }

                    }
                }, 30 * 1000, 30 * 1000);
            }
        } else if (cmd == 1) {
            // A cancelled Timer cannot schedule again, so a fresh daemon timer replaces it for the
            // next start.
            refreshTimer.cancel();
            refreshTimer = new Timer(true);
            Log.v("Timer", " " + "OFF");
            timerRunning = false;
        }
    }

    /**
     * Requests page 1 with a limit of 1 at the current AppConstants location, so only the newest
     * item comes back for comparison.
     */
    public void fetchFeed() {
        FeedRequest feedRequest = new FeedRequest();
        feedRequest.setLatitude(AppConstants.latitude);
        feedRequest.setLongitude(AppConstants.longitude);
        feedRequest.setPageNumber(1);
        feedRequest.setPageLimit(1);
        feedRequest.setUserId((AppUtils.userId == null) ? "" : AppUtils.userId);
        feedService.fetchFeed(feedRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        r -> {
                            if (r.getStatus().contentEquals("success")) {
                                // Other statuses are ignored. The fetched data is only compared,
                                // not stored.
                                notifyIfChanged(feedModels, r.getData());
                            }
                        },
                        t -> {
                            // A token failure re-inits the session but does not resend this poll;
                            // the next timer run sends a new request.
                            if (t.getMessage() != null && t.getMessage().contains("token")) {
                                if (sessionManager != null) {
                                    sessionManager.init();
                                }
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request")) {
                                view.showMessage("Please check your internet connection");
                            }
                        }
                );
    }

    /**
     * Empty lists are skipped, because get(0) on an empty list throws. If the newest item has
     * a vision status without "success", nothing is compared. Otherwise a difference by
     * FeedModel.equals calls onNewFeedsAvailable.
     */
    private void notifyIfChanged(List<FeedModel> current, List<FeedModel> data) {
        if (current != null && data != null && !current.isEmpty() && !data.isEmpty()) {
            if (data.get(0).getGoogleVisionStatus() != null) {
                if (!data.get(0).getGoogleVisionStatus().contains("success")) {
                    return;
                }
            }
            if (current.get(0) != null && data.get(0) != null) {
                if (!current.get(0).equals(data.get(0))) {
                    view.onNewFeedsAvailable();
                }
            }
        }
    }

    @Override
    public void onPermanentlyDenied() {
        // Reached when the storage permission is permanently denied, so the share cannot go ahead.
        view.onStoragePermissionDenied();
    }

    @Override
    public void onAllGranted() {
        // Returns quietly when prepareShare has not supplied a bitmap.
        if (shareBitmap == null) {
            return;
        }
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The image is saved first so that the chooser can attach its Uri as EXTRA_STREAM.
            Uri imageUri = AppUtils.saveBitmapToGallery(context, shareBitmap);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            try {
                view.launchIntent(Intent.createChooser(shareIntent, "My Profile ..."));
            } catch (android.content.ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On success the model goes to onPostDeleted, and any other status calls onDeleteFailed. A token failure
     * re-inits the session and repeats the whole delete once, when the login is ready.
     */
    public void deletePost(final FeedModel post) {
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
                            // Any response re-arms the one token retry, whatever its status.
                            deleteRetried = false;
                            if (r != null && r.getStatus().contentEquals("success")) {
                                view.onPostDeleted(post);
                            } else {
                                view.onDeleteFailed();
                            }
                        },
                        t -> {
                            t.printStackTrace();
                            if (t.getMessage() != null && t.getMessage().contains("token") && !deleteRetried) {
                                deleteRetried = true;
                                sessionManager.listener = () -> {
                                    sessionManager.listener = null;
                                    deletePost(post);
                                };
                                sessionManager.init();
                            } else if (t.getMessage() != null && t.getMessage().contains("HTTP request")) {
                                // A connection failure shows the message, while a repeated token
                                // failure falls through with only the printed trace.
                                view.showMessage("Please check your internet connection");
                            }
                        }
                );

    }


}
