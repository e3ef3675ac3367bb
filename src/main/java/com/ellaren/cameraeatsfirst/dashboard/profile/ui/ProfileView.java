package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserProfileData;

/**
 * View for editing the own profile. showMessage shows whether a social network is linked and
 * setFollowState whether it is visible.
 */
public interface ProfileView {
    void showMessage(String message, boolean linked);

    void setFollowState(String network, boolean following);

    void showLoading();

    void hideLoading();

    void showError(String message);

    void onSaved();

    UserProfileData getUserProfile();

    boolean hasName();
}
