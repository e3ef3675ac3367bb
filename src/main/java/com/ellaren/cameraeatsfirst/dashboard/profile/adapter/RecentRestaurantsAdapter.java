/*
 * Drives a filterable restaurant dropdown from one list field. getView draws the rows from that
 * list and connects each row's click to the RestaurantSelectionListener. addRestaurants grows the
 * list and notifies the view. The Filter hands back the same list for any typed text, and
 * convertResultToString turns a picked item into its name. Every member works on that single
 * field, and only performFiltering runs off the main thread, on Filter's worker thread.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.adapter;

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
import java.util.List;

/**
 * Backs a restaurant suggestion dropdown from its own list. getCount and getItem are overridden so
 * the ArrayAdapter's internal list is never used.
 */
public class RecentRestaurantsAdapter extends ArrayAdapter
{
    /**
     * Null until setListener runs. The click handler reads this field at click time, so a listener
     * set later still works for rows already drawn.
     */
    private RestaurantSelectionListener listener;
    /**
     * Starts as an empty ArrayList and only grows through addRestaurants. publishResults reassigns
     * it to the same object. getCount, getItem and getView all index into it.
     */
    private List<FetchRestaurantsResponse.Data> restaurants;
    /**
     * Used by getView to inflate rows.
     */
    Context context;

    /**
     * Returns the Data object itself, so the filter's instanceof check in convertResultToString
     * matches items from this adapter.
     */
    @Override
    public Object getItem (int position)
    {
        return getRestaurant(position);
    }

    /**
     * Appends to the current list. Earlier suggestions are kept, not replaced.
     */
    public void addRestaurants(List<FetchRestaurantsResponse.Data> mRestaurants) {
        // A null argument throws from addAll. An empty list changes nothing but still triggers a
        // redraw.
        restaurants.addAll(mRestaurants);
        notifyDataSetChanged();
    }


    public RecentRestaurantsAdapter(Context context)
    {
        // The row layout passed to super is never used for drawing because getView inflates its
        // own rows. ArrayAdapter's internal list stays empty.
        super(context, R.layout.restaurant_suggestion_list_item);

        restaurants = new ArrayList<>();
        this.context = context;
    }

    public void setListener(RestaurantSelectionListener listener)
    {
        this.listener = listener;
    }


    @Override
    public int getCount()
    {
        // The count comes from this adapter's own list, so every position getView receives indexes
        // into restaurants.
        return restaurants.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to size-1.
     */
    public FetchRestaurantsResponse.Data getRestaurant(int index)
    {
        return restaurants.get(index);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is. The texts and the click listener are replaced below,
        // so every bind must set all three.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.restaurant_suggestion_list_item, parent, false);
        }

        // The click listener captures this row's restaurant, and each bind sets a fresh listener,
        // so a recycled row reports the restaurant it shows now.
        final FetchRestaurantsResponse.Data restaurant = getRestaurant(position);
        TextView restaurantName = (TextView)convertView.findViewById(R.id.restaurant_suggestion_name);
        TextView restaurantAddress = (TextView)convertView.findViewById(R.id.restaurant_suggestion_address);

        restaurantName.setText(restaurant.getName());
        restaurantAddress.setText(restaurant.getAddress());

        // The click goes straight to the listener, so setListener must be called before any row is
        // tapped.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onRestaurantSelected(restaurant);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter()
    {
        // The filter never narrows the results; it hands back the loaded list as it is. This keeps
        // every restaurant in the dropdown whatever text has been typed.
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();

                // no filtering: all loaded restaurants are returned
                filterResults.values = restaurants;
                filterResults.count = restaurants.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                if (results != null && results.count > 0)
                {
                    // The cast holds because restaurants is always the ArrayList created in the
                    // constructor, passed back by performFiltering. An empty result invalidates
                    // the dropdown instead.
                    restaurants = (ArrayList<FetchRestaurantsResponse.Data>) results.values;
                    // Redraws from the list just assigned. The filter itself adds no rows and
                    // removes none.
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue)
            {
                // Puts the chosen restaurant's name into the text field instead of the object's
                // toString.
                if (resultValue instanceof FetchRestaurantsResponse.Data) {
                    return ((FetchRestaurantsResponse.Data) resultValue).getName();
                } else {
                    // Anything other than a Data falls back to Filter's default conversion, which
                    // gives an empty string for null and toString otherwise.
                    return super.convertResultToString(resultValue);
                }
            }
        };
        return filter;
    }

    /**
     * Implemented by the screen hosting the dropdown. It receives the tapped row's Data object,
     * not its position.
     */
    public interface RestaurantSelectionListener
    {
        void onRestaurantSelected(FetchRestaurantsResponse.Data restaurant);
    }
}
