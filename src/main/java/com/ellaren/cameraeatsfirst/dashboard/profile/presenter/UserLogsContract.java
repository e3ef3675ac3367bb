package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.graphics.Bitmap;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.UserLogsView;

/**
 * Presenter for a user's logged restaurants: loading and refreshing posts, adding, updating and
 * removing them, yums, opening a post or restaurant, and sharing a photo.
 */
public interface UserLogsContract {

  void setView(UserLogsView view);

  void loadPosts();

  void restoreState();

  void onRefresh();

  void addPost(int position, UserLogsResponse.RestaurantDetail detail);

  void toggleYum(UserLogsResponse.RestaurantDetail model);

  void updatePost(UserLogsResponse.RestaurantDetail model);

  void detachView();

  void setUserDetail(UserLogsResponse.UserDetail data);

  void deletePost(UserLogsResponse.RestaurantDetail data);

  void openRestaurant(UserLogsResponse.RestaurantDetail model);

  void openPost(UserLogsResponse.RestaurantDetail restaurantDetail);

  void removePost(String mealId);

  void sharePhoto(Bitmap data);
}
