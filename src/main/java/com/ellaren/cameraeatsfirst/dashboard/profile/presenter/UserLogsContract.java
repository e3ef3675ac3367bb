package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.graphics.Bitmap;

import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.UserLogsView;

/**
 * View callbacks for a user's logged restaurants: loading state, list changes by position or item,
 * sharing, and showing the user, avatar and messages.
 */
public interface UserLogsContract {

  void setView(UserLogsView view);

  void showLoading();

  void hideLoading();

  void onRefresh();

  void updateRestaurantAt(int position, UserLogsResponse.RestaurantDetail detail);

  void onRestaurantClick(UserLogsResponse.RestaurantDetail model);

  void shareRestaurant(UserLogsResponse.RestaurantDetail model);

  void showEmpty();

  void showUser(UserLogsResponse.UserDetail data);

  void showRestaurant(UserLogsResponse.RestaurantDetail data);

  void removeRestaurant(UserLogsResponse.RestaurantDetail model);

  void addRestaurant(UserLogsResponse.RestaurantDetail restaurantDetail);

  void showMessage(String message);

  void showAvatar(Bitmap data);
}
