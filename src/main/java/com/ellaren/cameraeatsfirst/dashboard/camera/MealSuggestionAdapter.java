/*
 * ArrayAdapter for an autocomplete field that lists menu item names. It holds the full menu list
 * and a filtered list, and count, items and rows all come from the filtered list rather than the
 * superclass's own storage. The filter matches names on its worker thread and swaps in the result
 * on publish, so nothing is listed until the first filter pass completes. A chosen suggestion is
 * turned into its menu item name.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse;

import java.util.ArrayList;
import java.util.List;

public class MealSuggestionAdapter extends ArrayAdapter {
    /**
     * Replaced by the constructor argument, so it shares the caller's list.
     */
    public ArrayList<FetchMenuItemsResponse.Menu> allMenuItems = new ArrayList<>();
    /**
     * Starts empty, so getCount is 0 until publishResults assigns a result.
     */
    public ArrayList<FetchMenuItemsResponse.Menu> filteredMenuItems = new ArrayList<>();
    Context context;


    public MealSuggestionAdapter(Context context, ArrayList<FetchMenuItemsResponse.Menu> menuItems) {
        // Only the layout is passed to the superclass, so the overrides below supply the items.
        super(context, R.layout.meal_suggestion_list_item);
        this.context = context;
        this.allMenuItems = menuItems;
    }

    public FetchMenuItemsResponse.Menu getMenuItem(int position){
        return filteredMenuItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public int getCount() {
        return filteredMenuItems != null ? filteredMenuItems.size() : 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row view is reused; only a missing one is inflated.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.meal_suggestion_list_item, parent, false);
        }
        FetchMenuItemsResponse.Menu menuItem = getMenuItem(position);
        TextView name = convertView.findViewById(R.id.meal_suggestion_name);
        name.setText(menuItem.getMenuItemName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match; for example "piz" matches "Pizza Margherita".
                // An empty query returns all items. This runs on the filter's worker thread, so the
                // shown items change only in publishResults.
                String charString = constraint.toString();
                ArrayList<FetchMenuItemsResponse.Menu> matchingItems;
                if (charString.isEmpty()) {
                    // An empty query returns allMenuItems itself, not a copy.
                    matchingItems = allMenuItems;
                } else {
                    List<FetchMenuItemsResponse.Menu> filteredList = new ArrayList<>();
                    for (FetchMenuItemsResponse.Menu menuItem : allMenuItems) {
                        if (menuItem.getMenuItemName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(menuItem);
                        }
                    }

                    // The cast holds because filteredList is created as an ArrayList.
                    matchingItems = (ArrayList<FetchMenuItemsResponse.Menu>) filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matchingItems;
                filterResults.count = matchingItems.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredMenuItems = (ArrayList<FetchMenuItemsResponse.Menu>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof FetchMenuItemsResponse.Menu) {
                    FetchMenuItemsResponse.Menu menuItem = (FetchMenuItemsResponse.Menu) resultValue;
                    return menuItem.getMenuItemName();
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

}
