package com.ellaren.cameraeatsfirst.utils;

import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;

import java.io.Serializable;
import java.util.Observable;

/**
 * All profile data is static and shared across the process. Instances carry no profile values, so
 * serializing one stores none of them, because static fields are never serialized.
 */
public class UserProfile extends Observable implements Serializable {
    private static String userId;
    private static String userName;
    private static String email;
    private static String phone;
    private static String photoUrl;
    private static String bio;
    private static int postCount;
    private static int followerCount;
    private static int followingCount;
    private static String imageData;
    private UserProfile userProfile;

    /**
     * Each social-info object is created once when the class loads. The getters below return that
     * same shared object, so callers change it in place rather than replacing it.
     */
    private static FetchUserResponse.Data.FacebookInfo facebookInfo = new FetchUserResponse().new Data().new FacebookInfo();

    private static FetchUserResponse.Data.InstagramInfo instagramInfo = new FetchUserResponse().new Data().new InstagramInfo();

    private static FetchUserResponse.Data.TwitterInfo twitterInfo = new FetchUserResponse().new Data().new TwitterInfo();

    /**
     * Returns "" instead of null; getUserName does the same, but the other getters can return
     * null.
     */
    public static String getUserId() {
        return userId == null ? "" : userId;
    }

    public static void setUserId(String userId) {
        UserProfile.userId = userId;
    }

    public static String getUserName() {
        return userName == null ? "" : userName;
    }

    public static void setUserName(String userName) {
        UserProfile.userName = userName;
    }

    /**
     * Splits a full name at its first space: the first part goes to userId (first name) and the
     * rest to userName (last name).
     */
    public static void setName(String name) {
        int space = name.indexOf(' ');
        setUserId(space < 0 ? name : name.substring(0, space));
        setUserName(space < 0 ? "" : name.substring(space + 1));
    }

    public static void setImageData(String imageData) {
        UserProfile.imageData = imageData;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        UserProfile.email = email;
    }

    public static void setPhone(String phone) {
        UserProfile.phone = phone;
    }

    public static String getPhotoUrl() {
        return photoUrl;
    }

    public static void setPhotoUrl(String photoUrl) {
        UserProfile.photoUrl = photoUrl;
    }

    public static String getBio() {
        return bio;
    }

    public static void setBio(String bio) {
        UserProfile.bio = bio;
    }

    public static int getPostCount() {
        return postCount;
    }

    public static void setPostCount(int postCount) {
        UserProfile.postCount = postCount;
    }

    public static int getFollowerCount() {
        return followerCount;
    }

    public static void setFollowerCount(int followerCount) {
        UserProfile.followerCount = followerCount;
    }

    public static int getFollowingCount() {
        return followingCount;
    }

    public static void setFollowingCount(int followingCount) {
        UserProfile.followingCount = followingCount;
    }

    public static FetchUserResponse.Data.FacebookInfo getFacebookInfo() {
        return facebookInfo;
    }

    public static FetchUserResponse.Data.InstagramInfo getInstagramInfo() {
        return instagramInfo;
    }

    public static FetchUserResponse.Data.TwitterInfo getTwitterInfo() {
        return twitterInfo;
    }
}
