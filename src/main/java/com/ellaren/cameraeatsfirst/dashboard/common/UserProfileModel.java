/*
 * Holds a user's name, id, image URL, following flag and social account info for profile screens.
 * It implements Parcelable so it can travel as an Intent extra, as UserProfileActivity reads it.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;

/**
 * Only userName, userId, imageUrl and following are parceled. After unparceling, the
 * social info fields are fresh empty instances.
 */
public class UserProfileModel implements Parcelable {

  private String userName;
  private String userId;
  /**
   * These are inner classes, so each default builds its own outer FetchUserResponse and Data. The
   * getters return non-null values unless a setter stores null.
   */
  private FetchUserResponse.Data.FacebookInfo facebookInfo = new FetchUserResponse().new Data().new FacebookInfo();
  private FetchUserResponse.Data.InstagramInfo instagramInfo = new FetchUserResponse().new Data().new InstagramInfo();
  private FetchUserResponse.Data.TwitterInfo twitterInfo = new FetchUserResponse().new Data().new TwitterInfo();
  private String imageUrl;

  public String getUserName() {
    return userName;
  }

  public String getUserId() {
    return userId;
  }


  private boolean following;


  public FetchUserResponse.Data.FacebookInfo getFacebookInfo() {
    return facebookInfo;
  }

  public void setFacebookInfo(FetchUserResponse.Data.FacebookInfo facebookInfo) {
    this.facebookInfo = facebookInfo;
  }

  public void setFollowing(boolean following) {
    this.following = following;
  }

  /**
   * Boxes the primitive, so the result is never null.
   */
  public Boolean getFollowing() {
    return following;
  }

  public FetchUserResponse.Data.InstagramInfo getInstagramInfo() {
    return instagramInfo;
  }

  public void setInstagramInfo(FetchUserResponse.Data.InstagramInfo instagramInfo) {
    this.instagramInfo = instagramInfo;
  }

  public FetchUserResponse.Data.TwitterInfo getTwitterInfo() {
    return twitterInfo;
  }

  public void setTwitterInfo(FetchUserResponse.Data.TwitterInfo twitterInfo) {
    this.twitterInfo = twitterInfo;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public UserProfileModel (String userName, String userId, String imageUrl,  boolean following) {
    this.userName = userName;
    this.userId = userId;
    this.imageUrl = imageUrl;
    this.following = following;
  }

  /**
   * Reads must follow writeToParcel's order: userName, userId, imageUrl, then the flag as an
   * int.
   */
  public UserProfileModel(Parcel in) {
    userName = in.readString();
    userId = in.readString();
    imageUrl = in.readString();
    // Any non-zero value reads as true; writeToParcel writes only 1 or 0.
    following = in.readInt() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(userName);
    dest.writeString(userId);
    dest.writeString(imageUrl);
    dest.writeInt(following ? 1 : 0);
  }

  /**
   * Parcel looks up this public static field by the name CREATOR. The raw Creator type means
   * createFromParcel is statically typed as Object.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public UserProfileModel parseFromParcel(Parcel in) {
      return new UserProfileModel(in);
    }

    @Override
    public UserProfileModel createFromParcel(Parcel parcel) {
      return parseFromParcel(parcel);
    }

    public UserProfileModel[] createArray(int size) {
      return new UserProfileModel[size];

    }
    @Override
    public Object[] newArray(int i) {
      // Returns a UserProfileModel array, which array covariance allows as an Object array.
      return createArray(i);
    }
  };
}
