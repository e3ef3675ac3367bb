/*
 * Holds the signed-in user's profile in static fields shared across the app: names, image link and
 * data, phone, website, bio, post, follower and following counts, and social account info. Because
 * every field that the methods touch is static, every caller and every instance sees one profile.
 * Counts default to 0 until set; ImageDetectionManager.fetchUserData fills them from the server.
 * The social info objects are created once when the class loads, and the getters return those same
 * objects, so changes made through them are shared.
 */
package com.ellaren.cameraeatsfirst.utils;

import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;

import java.io.Serializable;
import java.util.Observable;

public class UserProfile extends Observable implements Serializable {
    private static String firstName;
    private static String lastName;
    private static String imageUrl;
    private static String phone;
    private static String website;
    private static String bio;
    private static int postCount;
    private static int followerCount;
    private static int followingCount;
    private static String imageData;
    private UserProfile userProfile;

    /**
     * Each field is built through a chain of inner-class constructors, creating a separate
     * FetchUserResponse and Data as outer objects.
     */
    private static FetchUserResponse.Data.FacebookInfo facebookInfo = new FetchUserResponse().new Data().new FacebookInfo();

    private static FetchUserResponse.Data.InstagramInfo instagramInfo = new FetchUserResponse().new Data().new InstagramInfo();

    private static FetchUserResponse.Data.TwitterInfo twitterInfo = new FetchUserResponse().new Data().new TwitterInfo();

    /**
     * Returns "" instead of null; getLastName does the same, but the other getters can return
     * null.
     */
    public static String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public static void setFirstName(String firstName) {
        UserProfile.firstName = firstName;
    }

    public static String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public static void setLastName(String lastName) {
        UserProfile.lastName = lastName;
    }

    /**
     * Splits a full name at its first space: the first part becomes the first name and the rest
     * the last name.
     */
    public static void setName(String name) {
        // Example: "Ann Lee Smith" gives first name "Ann" and last name "Lee Smith". A name with
        // no space becomes the first name, with last name "". A leading space gives an empty first
        // name, and a null name throws.
        int space = name.indexOf(' ');
        setFirstName(space < 0 ? name : name.substring(0, space));
        setLastName(space < 0 ? "" : name.substring(space + 1));
    }

    public static void setImageData(String imageData) {
        UserProfile.imageData = imageData;
    }

    public static String getImageUrl() {
        return imageUrl;
    }

    public static void setImageUrl(String imageUrl) {
        UserProfile.imageUrl = imageUrl;
    }

    public static void setPhone(String phone) {
        UserProfile.phone = phone;
    }

    public static String getWebsite() {
        return website;
    }

    public static void setWebsite(String website) {
        UserProfile.website = website;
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
