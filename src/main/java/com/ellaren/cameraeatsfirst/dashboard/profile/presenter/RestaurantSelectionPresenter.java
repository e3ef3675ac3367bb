package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.RestaurantSuggestionAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.SearchResultsView;

/**
 * Presenter contract for the restaurant selection screen. It takes a rating and a chosen place,
 * builds place suggestions, loads the edited post and its menu, and takes the picked restaurant and
 * dish.
 */
public interface RestaurantSelectionPresenter {
  void setView(SearchResultsView view);

  void setRating(float rating);

  void onPlaceSelected(com.google.android.gms.location.places.AutocompletePrediction place);

  void save();

  void loadRecentRestaurants();

  RestaurantSuggestionAdapter createPlacesAdapter(com.google.android.gms.common.api.GoogleApiClient googleApiClient);

  void onMealSelected(FetchMenuItemsResponse.Menu meal);

  void onRestaurantSelected(FetchRestaurantsResponse.Data restaurant);
  void setEditedPost(UserLogsResponse.RestaurantDetail post);

  void loadMenuItems(UserLogsResponse.RestaurantDetail post);
}
