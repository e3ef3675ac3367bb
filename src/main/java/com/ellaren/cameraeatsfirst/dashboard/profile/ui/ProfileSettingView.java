/*
 * Declares the loading and navigate-to-login calls made during logout.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

/**
 * View for the profile settings screen while it logs out.
 */
public interface ProfileSettingView {
    void showLoading();

    void hideLoading();

    void navigateToLogin();
}
