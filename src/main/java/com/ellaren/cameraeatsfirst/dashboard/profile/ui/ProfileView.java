/*
 * Lets a profile presenter read the edited profile and whether a name was entered, and drive the
 * screen's loading, error and saved states.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserProfileData;

/**
 * View for editing the own profile. showLinkState shows whether a social network is linked and
 * showVisibility whether it is visible.
 */
public interface ProfileView {
    void showLinkState(String network, boolean linked);

    void showVisibility(String network, boolean visible);

    void showLoading();

    void hideLoading();

    void showError(String message);

    void onSaved();

    UserProfileData getUserProfile();

    boolean hasName();
}
