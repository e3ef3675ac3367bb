package com.ellaren.cameraeatsfirst.dashboard.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaren.cameraeatsfirst.login.model.FetchUserResponse;

/**
 * Only userName, displayName, email and notificationsEnabled are parceled. After unparceling, the
 * social info fields are fresh empty instances.
 */
public class UserProfileModel implements Parcelable {

  private String userName;
  private String displayName;
  /**
   * Each starts as a new empty instance, so these getters return null only if a setter was given
   * null.
   */
  private FetchUserResponse.Data.FacebookInfo facebookInfo = new FetchUserResponse().new Data().new FacebookInfo();
  private FetchUserResponse.Data.InstagramInfo instagramInfo = new FetchUserResponse().new Data().new InstagramInfo();
  private FetchUserResponse.Data.TwitterInfo twitterInfo = new FetchUserResponse().new Data().new TwitterInfo();
  private String email;

  public String getUserName() {
    return userName;
  }

  public String getDisplayName() {
    return displayName;
  }


  private boolean notificationsEnabled;


  public FetchUserResponse.Data.FacebookInfo getFacebookInfo() {
    return facebookInfo;
  }

  public void setFacebookInfo(FetchUserResponse.Data.FacebookInfo facebookInfo) {
    this.facebookInfo = facebookInfo;
  }

  public void setNotificationsEnabled(boolean notificationsEnabled) {
    this.notificationsEnabled = notificationsEnabled;
  }

  public Boolean getNotificationsEnabled() {
    return notificationsEnabled;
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

  public String getEmail() {
    return email;
  }

  public UserProfileModel (String userName, String displayName, String email,  boolean notificationsEnabled) {
    this.userName = userName;
    this.displayName = displayName;
    this.email = email;
    this.notificationsEnabled = notificationsEnabled;
  }

  /**
   * Reads must follow writeToParcel's order: userName, displayName, email, then the flag as an
   * int.
   */
  public UserProfileModel(Parcel in) {
    userName = in.readString();
    displayName = in.readString();
    email = in.readString();
    // Any nonzero int reads back as true.
    notificationsEnabled = in.readInt() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(userName);
    dest.writeString(displayName);
    dest.writeString(email);
    // Written as 1 or 0 to match the nonzero check when read.
    dest.writeInt(notificationsEnabled ? 1 : 0);
  }

  /**
   * Raw Creator: createFromParcel and newArray delegate to the typed helpers above.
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
      return createArray(i);
    }
  };
}
