/*
 * Declares what a profile presenter tells its header screen. onFollowChanged carries the new
 * follow state together with the user's id, counts, names and image, so the screen can update
 * without reloading.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

/**
 * View for a profile header: the social icons, the posts, followers and following tab titles, the
 * tag line, and the outcome of a follow or unfollow.
 */
public interface ProfileEditView {
    void setTagLine(String tagLine);

    void setFacebookLinked(boolean linked);

    void setInstagramLinked(boolean linked);

    void setTwitterLinked(boolean linked);

    void setPostsTitle(String title);

    void setFollowersTitle(String title);

    void setFollowingTitle(String title);

    void onFollowChanged(boolean followed, String userId, int reviewCount, int followerCount,
                         String firstName, String lastName, String imageUrl);

    void onFollowFailed();

    void showError(String message);
}
