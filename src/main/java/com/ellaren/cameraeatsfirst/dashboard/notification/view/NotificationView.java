/*
 * Callbacks that the notification presenter uses to hand the screen a loaded list, a load failure,
 * a message, the pull-to-refresh state and a completed follow change; NotificationFragment
 * implements them.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view;

import com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview.NotificationModel;

import java.util.List;

public interface NotificationView {
    void showNotifications(List<NotificationModel> notifications);

    void showLoadError();

    void showErrorMessage(String message);

    void setRefreshEnabled(boolean refreshEnabled);

    void onFollowResult(boolean isFollowed, String feedUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl);
}
