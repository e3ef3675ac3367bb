/*
 * Sends the notification screen's requests through the injected ApiService on an IO thread and
 * delivers each result to the caller's callback on the Android main thread. Every request carries
 * AppUtils.userId, or an empty string when it is null. Three methods recover from a token error
 * the same way: they set their own retried flag, put a one-shot listener on the shared
 * SocialLoginManager and call its init, and the listener then reissues the call. Because
 * tokenManager.listener is a single field, a token error in one method while another method's
 * retry is pending overwrites that pending listener. saveEventParticipation has no retry.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.interactor;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FollowRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.MarkNotificationReadRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.NotificationRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveEventParticipationRequest;
import com.ellaren.cameraeatsfirst.login.model.SaveEventParticipationResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Interactor class containing the network calls for the notification screen
 */
public class NotificationInteractorImpl implements NotificationInteractor {

    /**
     * The cast requires the passed Context to be the App application object; any other Context
     * fails with ClassCastException before injection runs.
     */
    public NotificationInteractorImpl(final Context context) {
        ((App) context).getAppComponent().inject(this);
    }

    ApiService apiService;

    public CognitoCachingCredentialsProvider credentialsProvider;

    SocialLoginManager tokenManager;

    /**
     * Each operation has its own flag, which allows a single token retry. It is set just before
     * the retry is scheduled and cleared on the next success or error.
     */
    private boolean notificationsRetried = false;
    private boolean followRetried = false;
    private boolean markReadRetried = false;

    @Override
    public void loadNotifications(final NotificationsCallback callback) {
        NotificationRequest request = new NotificationRequest();
        // fetch_all is always true here; unread_count is never set by this class, so it stays
        // null.
        request.setFetchAll(true);
        request.setUserId(AppUtils.userId != null ? AppUtils.userId : "");
        apiService.fetchNotifications(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            notificationsRetried = false;
                            // Any status other than exactly "success" is reported as a failed
                            // load, with no retry.
                            if (response.getStatus().equals("success")) {
                                callback.onNotificationsLoaded(response.getData());
                            } else {
                                callback.onNotificationsFailed();
                            }
                        },
                        e -> {
                            // Errors are told apart only by their message text. "HTTP request"
                            // counts as a connectivity failure and "token" as a session problem;
                            // any other error, or a second token error, counts as a failed load.
                            boolean retry = !notificationsRetried;
                            // The flag is copied into retry and cleared before branching. For
                            // example, a first token error sees retry true, sets the flag again
                            // and reissues the load. A second token error then sees retry false,
                            // clears the flag and falls through to onNotificationsFailed.
                            notificationsRetried = false;
                            if (e.getMessage() != null && e.getMessage().contains("HTTP request")) {
                                callback.onError("Please check your internet connection");
                                // Through the presenter, setLoading(true) re-enables refresh so
                                // the user can pull again once the connection returns.
                                callback.setLoading(true);
                            } else if (retry && e.getMessage() != null && e.getMessage().contains("token")) {
                                // Re-initialise the token manager and retry once the new login is
                                // ready
                                notificationsRetried = true;
                                // The listener removes itself before reissuing, so one listener
                                // can trigger at most one reload.
                                tokenManager.listener = () -> {
                                    tokenManager.listener = null;
                                    loadNotifications(callback);
                                };
                                tokenManager.init();
                            } else {
                                callback.onNotificationsFailed();
                            }

                        }

                );
    }

    @Override
    public void followUser(final FollowCallback callback, final boolean unfollow, final String followeeUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl) {
        FollowRequest request = new FollowRequest();
        // Follow and unfollow share one endpoint, and only this action string tells them apart.
        request.setAction(unfollow ? "unfollow" : "follow");
        request.setFolloweeUserId(followeeUserId);
        request.setUserId(AppUtils.userId != null ? AppUtils.userId : "");
        apiService.follow(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            followRetried = false;

                            // A null response is treated as an error instead of being
                            // dereferenced, and only the exact text "success" counts as success.
                            if (response != null && response.getStatus().contentEquals("success")) {
                                // The display fields never go into the request; they are handed
                                // straight back to the callback with the result.
                                callback.onFollowed(unfollow, followeeUserId, reviewCount, followerCount, firstName, lastName, profileImageUrl);
                            } else {
                                callback.onFollowError();
                            }
                        },
                        e -> {
                            // A token error re-initialises the token manager and, once the new
                            // login is ready, repeats the request with identical arguments a
                            // single time. All other errors end in onFollowError.
                            boolean retry = !followRetried;
                            followRetried = false;
                            if (retry && e.getMessage() != null && e.getMessage().contains("token")) {
                                followRetried = true;
                                tokenManager.listener = () -> {
                                    tokenManager.listener = null;
                                    followUser(callback, unfollow, followeeUserId, reviewCount, followerCount, firstName, lastName, profileImageUrl);
                                };
                                tokenManager.init();
                            } else {
                                e.printStackTrace();
                                callback.onFollowError();
                            }
                        });
    }

    @Override
    public void markNotificationsRead(MarkNotificationReadRequest request) {
        // The result is ignored. Only a token error does anything: it retries the same request
        // object once the new login is ready, a single time.
        apiService.markNotificationRead(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // Success only resets the retry flag; the response body is never
                            // inspected.
                            markReadRetried = false;
                        },
                        e -> {
                            boolean retry = !markReadRetried;
                            markReadRetried = false;
                            // Other errors, and a second token error, end here with no further
                            // action and no report to the caller.
                            if (retry && e.getMessage() != null && e.getMessage().contains("token")) {
                                markReadRetried = true;
                                tokenManager.listener = () -> {
                                    tokenManager.listener = null;
                                    // The retry reuses the same request instance, so any change
                                    // the caller made to it after the first call is sent as well.
                                    markNotificationsRead(request);
                                };
                                tokenManager.init();
                            }

                        }
                );
    }

    @Override
    public void saveEventParticipation(boolean isInsiderAccepted, ParticipationCallback callback) {
        SaveEventParticipationRequest request = new SaveEventParticipationRequest();
        request.setUserId(AppUtils.userId != null ? AppUtils.userId : "");
        // Data is a non-static inner class, so it has to be created through an existing request
        // instance.
        SaveEventParticipationRequest.Data data = request.new Data();
        data.setInsiderAccepted(isInsiderAccepted);
        request.setData(data);
        apiService.saveEventParticipation(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<SaveEventParticipationResponse>() {
                            @Override
                            public void accept(SaveEventParticipationResponse saveEventParticipationResponse) throws Exception {
                                // Only an exact "success" status reaches the callback, and a null
                                // callback is tolerated; other statuses do nothing.
                                if (saveEventParticipationResponse.getStatus().equals("success")) {
                                    if (callback != null)
                                        callback.onParticipationSaved();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            // Errors are ignored, but the consumer must exist: without an error
                            // consumer, RxJava 2 routes failures to its global error handler.
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        }
                );
    }
}
