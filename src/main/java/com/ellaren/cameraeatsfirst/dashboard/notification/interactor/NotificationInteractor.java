/*
 * Declares the notification screen's network contract. A caller starts a request and gets the
 * outcome later through one of three nested callback interfaces: NotificationsCallback for the
 * list load, FollowCallback for follow changes and ParticipationCallback for participation saves.
 * markNotificationsRead takes no callback, so its outcome never reaches the caller.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.interactor;

import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.MarkNotificationReadRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview.NotificationModel;

import java.util.List;

public interface NotificationInteractor {
    void loadNotifications(NotificationsCallback callback);

    interface NotificationsCallback {
        void onNotificationsLoaded(List<NotificationModel> notificationModelList);
        void onNotificationsFailed();
        void onError(String msg);
        /**
         * The implementation calls this with true after a connectivity error, and the presenter
         * maps that value directly onto enabling refresh.
         */
        void setLoading(boolean loading);
    }

    void markNotificationsRead(MarkNotificationReadRequest request);

    /**
     * The trailing arguments reach FollowCallback.onFollowed unchanged and in the same order.
     */
    void followUser(NotificationInteractor.FollowCallback callback, boolean unfollow, String followeeUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl);

    void saveEventParticipation(boolean isInsiderAccepted, ParticipationCallback callback);

    interface ParticipationCallback {
        void onParticipationSaved();
    }

    interface FollowCallback {
        void onFollowed(boolean unfollow, String followeeUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl);
        void onFollowError();
    }

}
