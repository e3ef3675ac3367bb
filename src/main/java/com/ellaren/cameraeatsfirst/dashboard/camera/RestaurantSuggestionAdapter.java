/*
 * Backs a suggestion dropdown of restaurants: each row shows a restaurant's name and address, and
 * a chosen item is turned back into text as its name. The list given to the constructor is held in
 * restaurants, and the count, item and row lookups all read that field rather than ArrayAdapter's
 * own storage. Its filter ignores the typed text and always publishes the whole current list.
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
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchRestaurantsResponse;

import java.util.ArrayList;

public class RestaurantSuggestionAdapter extends ArrayAdapter {
    Context context;
    /**
     * Replaced by the constructor's list and, after filtering, by the filter results, which are
     * that same list; getCount, getItem and getView all index into it, so positions stay
     * consistent.
     */
    public ArrayList<FetchRestaurantsResponse.Data> restaurants = new ArrayList<>();
    PlaceSelectionListener callback;

    @Override
    public Object getItem(int position) {
        return getRestaurant(position);
    }

    public RestaurantSuggestionAdapter(Context context, ArrayList<FetchRestaurantsResponse.Data> places, PlaceSelectionListener callback) {
        super(context,R.layout.restaurant_suggestion_list_item,  places);
        this.context = context;
        this.restaurants = places;
        this.callback = callback;
    }

    public FetchRestaurantsResponse.Data getRestaurant(int index) {
        return restaurants.get(index);
    }

    @Override
    public int getCount() {
        return restaurants.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        if (convertView == null) {
            // Inflated with the parent for its layout params but not attached, since the list view
            // adds the row itself; a recycled convertView skips this.
            convertView = LayoutInflater.from(context).inflate(R.layout.restaurant_suggestion_list_item, parent, false);
        }
        FetchRestaurantsResponse.Data restaurant = getRestaurant(position);
        TextView nameTextView = convertView.findViewById(R.id.restaurant_suggestion_name);
        TextView addressTextView = convertView.findViewById(R.id.restaurant_suggestion_address);
        nameTextView.setText(restaurant.getName());
        addressTextView.setText(restaurant.getAddress());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is never consulted: every query yields the full list, so all
                // restaurants are suggested whatever is typed.
                FilterResults filterResults = new FilterResults();
                filterResults.values = restaurants;
                filterResults.count = restaurants.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // An empty or missing result invalidates the data instead of swapping the list, so
                // restaurants is left as it is.
                if (filterResults != null && filterResults.count > 0) {
                    restaurants = (ArrayList) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A chosen restaurant is rendered as its name; any other object gets Filter's
                // default text.
                if (resultValue instanceof FetchRestaurantsResponse.Data)
                    return ((FetchRestaurantsResponse.Data) resultValue).getName();
                else
                    return super.convertResultToString(resultValue);
            }
        };
    }

}
