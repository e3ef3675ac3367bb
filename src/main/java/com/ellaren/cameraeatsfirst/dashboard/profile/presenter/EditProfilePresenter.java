/*
 * The contract between the profile edit screen and its presenter. setView and onDetach bracket the
 * presenter's use of the ProfileView, and onActivityResult passes results from other activities
 * into the presenter.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.content.Intent;

import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileView;

/**
 * Presenter contract for the profile edit screen: photo, save, and linking, unlinking and showing
 * or hiding the social accounts.
 */
public interface EditProfilePresenter {
    void setView(ProfileView view);

    void onImagePicked(String path);

    void onSave();

    void onInstagramLogin();

    void onTwitterLogin();

    void onFacebookLogin();

    /**
     * The screen forwards its own onActivityResult arguments here unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onInstagramLogout();

    void onTwitterLogout();

    void onFacebookLogout();

    void toggleFacebook();

    void toggleInstagram();

    void toggleTwitter();

    void onDetach();
}
