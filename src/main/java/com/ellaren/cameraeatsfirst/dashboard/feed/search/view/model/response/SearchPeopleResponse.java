/*
 * Wraps a people search result: a status, a page key and the list of matched users. The model's
 * getters give defaults in place of missing values: isFollowing gives false for a null flag, and
 * getLastName gives an empty string. The setters let the adapter and other callers edit a model
 * after it has been read, for example when toggling follow state.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response;

import java.io.Serializable;
import java.util.List;

public class SearchPeopleResponse implements Serializable{
  String status;
  /**
   * This field is named the same as its own nested type, so any reference to it inside this class
   * must be read as the field.
   */
  private LastEvaluatedKey LastEvaluatedKey;

  public String getStatus() {
    return status;
  }

  public SearchPeopleResponse.LastEvaluatedKey getLastEvaluatedKey() {
    return LastEvaluatedKey;
  }

  List<SearchPeopleModel> data;
  public List<SearchPeopleModel> getData() {
    return data;
  }

  /**
   * Holds the follow id, follower user id and timestamp that are returned with a page; no getters
   * are shown for them.
   */
  public class LastEvaluatedKey implements Serializable{

    String follow_id;
    String follower_user_id;
    Integer timestamp;

  }

  public class SearchPeopleModel implements Serializable {
    String first_name;
    String last_name;
    String user_id;
    String image_url;
    Boolean is_following;
    /**
     * Starts at -1 and keeps that value until setReviewCount or a parsed value replaces it, so the
     * adapter would show "-1 reviews".
     */
    int review_count = -1;
    String bio;
    int follower_count;
    int followee_count;

    /**
     * A null flag is read as not following, so callers always get true or false, never null.
     */
    public Boolean isFollowing() {
      return is_following == null ? false : is_following;
    }

    public void setFirstName(String first_name) {
      this.first_name = first_name;
    }

    public void setLastName(String last_name) {
      this.last_name = last_name;
    }

    public void setUserId(String user_id) {
      this.user_id = user_id;
    }

    public void setImageUrl(String image_url) {
      this.image_url = image_url;
    }

    public void setFollowing(Boolean is_following) {
      this.is_following = is_following;
    }

    public void setReviewCount(int review_count) {
      this.review_count = review_count;
    }

    public int getFollowerCount() {
      return follower_count;
    }

    public void setFollowerCount(int follower_count) {
      this.follower_count = follower_count;
    }

    public String getFirstName() {
      return first_name;
    }

    public String getLastName() {
      return last_name != null ? last_name : "";
    }

    public String getUserId() {
      return user_id;
    }

    public String getImageUrl() {
      return image_url;
    }

    public int getReviewCount() {
      return review_count;
    }
  }
}
