package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

/**
 * View for a profile header. setBusy, setSaveEnabled and setLoading light the Facebook, Instagram
 * and Twitter icons; setEmail, setBio and setPhoto set the posts, followers and following tab
 * titles; setName sets the tag line.
 */
public interface ProfileEditView {
    void setName(String name);

    void setBusy(boolean b);

    void setSaveEnabled(boolean b);

    void setLoading(boolean b);

    void setEmail(String email);

    void setBio(String bio);

    void setPhoto(String photo);

    void showSaved(boolean followed, String displayName, int follower, int following,
                   String firstName, String lastName, String email);

    void clearFields();

    void showError(String message);
}
