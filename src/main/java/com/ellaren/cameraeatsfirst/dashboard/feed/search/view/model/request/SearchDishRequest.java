/*
 * Holds the dish search text and the user's coordinates for a request; the distance filter flag
 * starts as true and no setter changes it.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request;

import java.io.Serializable;

public class SearchDishRequest implements Serializable {
    String search_text;
    Double user_latitude;
    Double user_longitude;
    boolean remove_distance_filter = true;

  public void setSearchText(String search_text) {
    this.search_text = search_text;
  }

  public void setUserLatitude(Double user_latitude) {
    this.user_latitude = user_latitude;
  }

  public void setUserLongitude(Double user_longitude) {
    this.user_longitude = user_longitude;
  }
}
