/*
 * Connects the notification view to the interactor. Methods facing the view forward to the
 * interactor with the presenter itself as the callback, and the three callback interfaces it
 * implements turn results back into view calls. A load ends in showNotifications, an error message
 * or refresh being re-enabled. A follow ends in onFollowResult or showLoadError. A successful
 * participation save is chained to a fresh notification load.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.presenter;

import com.ellaren.cameraeatsfirst.dashboard.notification.interactor.NotificationInteractor;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.MarkNotificationReadRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationView;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview.NotificationModel;

import java.util.List;

/**
 * Presenter class for Notification
 */
public class NotificationPresenter implements NotificationInteractor.ParticipationCallback, NotificationInteractor.FollowCallback, NotificationInteractor.NotificationsCallback {


    public NotificationPresenter(final NotificationView view, final NotificationInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }


    private NotificationView view;
    private NotificationInteractor interactor;

    public void loadNotifications() {
        interactor.loadNotifications(this);
    }

    public void followUser(final boolean unfollow, final String followeeUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl) {
        interactor.followUser(this, unfollow, followeeUserId, reviewCount, followerCount, firstName, lastName, profileImageUrl);
    }

    public void markNotificationsRead(MarkNotificationReadRequest request) {
        // No callback is passed, so the view never learns whether marking read succeeded.
        interactor.markNotificationsRead(request);
    }

    @Override
    public void onNotificationsLoaded(List<NotificationModel> notificationModelList) {
        view.showNotifications(notificationModelList);
    }

    /**
     * Ends the loading state and turns refresh back on, so the user can try again.
     */
    @Override
    public void onNotificationsFailed() {
        view.showErrorMessage("Error !! Please try again.");
        view.setRefreshEnabled(true);
    }

    @Override
    public void onError(String msg) {
        // The message is shown unchanged; the interactor sends its connectivity text through here.
        view.showErrorMessage(msg);
    }

    @Override
    public void setLoading(boolean loading) {
        // Maps directly onto setRefreshEnabled. The interactor calls this only with true, after a
        // connectivity error.
        view.setRefreshEnabled(loading);
    }

    @Override
    public void onFollowError() {
        // Follow failures use a separate display from load failures and carry no message text.
        view.showLoadError();
    }

    @Override
    public void onFollowed(boolean unfollow, String followeeUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl) {
        // The values the interactor echoed back are passed on unchanged, so the view can apply the
        // follow or unfollow to the right user.
        view.onFollowResult(unfollow, followeeUserId, reviewCount, followerCount, firstName, lastName, profileImageUrl);
    }

    public void saveEventParticipation(boolean isInsiderAccepted) {
        // Because the presenter is the callback, a save whose status is "success" comes back
        // through onParticipationSaved; failures produce no view call.
        interactor.saveEventParticipation(isInsiderAccepted, this);
    }

    @Override
    public void onParticipationSaved() {
        // Reload the notifications once participation has been saved
        interactor.loadNotifications(this);
    }
}
