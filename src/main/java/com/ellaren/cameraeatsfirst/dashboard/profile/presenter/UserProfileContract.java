package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileEditView;

/**
 * Contract for showing a profile and its counts. toggleFollow receives the state before the toggle
 * and the followed user's id, counts, name and image.
 */
public interface UserProfileContract {
  void setView(ProfileEditView profileEditView);

  void toggleFollow(boolean wasFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String imageUrl);

  void showProfile(UserProfileModel profile);

  void loadCounts(UserProfileModel profile);
}
