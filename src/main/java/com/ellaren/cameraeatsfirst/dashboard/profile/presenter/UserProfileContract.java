package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileEditView;

/**
 * Contract for showing and saving a profile. updateProfile receives the following and follower
 * counts and whether the profile is the user's own.
 */
public interface UserProfileContract {
  void setView(ProfileEditView profileEditView);

  void updateProfile(boolean ownProfile, String username, int following, int followers, String website, String bio, String details);

  void showProfile(UserProfileModel profile);

  void saveProfile(UserProfileModel profile);
}
