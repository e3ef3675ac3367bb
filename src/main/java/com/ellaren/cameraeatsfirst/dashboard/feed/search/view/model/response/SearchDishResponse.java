/*
 * Wraps a dish search result: a status string and a list of dish groups. Each group has a name, a
 * count and the menu item ids that belong to it.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchDishResponse implements Serializable{

  String status;
  List<SearchDishModel> data;

  public String getStatus() {
    return status;
  }

  public List<SearchDishModel> getData() {
    return data;
  }

  public class SearchDishModel implements Serializable{
    String dish_name;
    int count;
    /**
     * The adapter merges these lists and passes them on when a dish row is tapped.
     */
    ArrayList<String> menu_item_ids;

    public ArrayList<String> getMenuItemIds() {
      return menu_item_ids;
    }

    public int getCount() {
      return count;
    }

    public String getDishName() {
      return dish_name;
    }
  }
}
