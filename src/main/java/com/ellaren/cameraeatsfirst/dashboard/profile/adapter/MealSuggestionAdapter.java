/*
 * Backs a type-ahead list of menu item names. setAllItems supplies the full list. The Filter picks
 * the items whose names contain the typed text, and publishResults stores that pick in
 * filteredMenuItems, which getCount, getItem and getView all read. Tapping a row hands its Menu to
 * OnMealSelectedListener.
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
import com.ellaren.cameraeatsfirst.dashboard.camera.model.FetchMenuItemsResponse.Menu;

import java.util.ArrayList;
import java.util.List;

public class MealSuggestionAdapter extends ArrayAdapter {
    public ArrayList<Menu> allMenuItems = new ArrayList<>();
    /**
     * Starts empty, so nothing is listed until a filter has run once after setAllItems.
     */
    public ArrayList<Menu> filteredMenuItems = new ArrayList<>();
    Context context;
    private OnMealSelectedListener listener;

    @Override
    public Object getItem(int i) {
        return getMenuItem(i);
    }

    public MealSuggestionAdapter(Context ctx) {
        // ArrayAdapter's own item storage stays empty; getCount, getItem and getView are
        // overridden to use filteredMenuItems instead.
        super(ctx, R.layout.meal_suggestion_list_item);
        context = ctx;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not refresh the shown items; they
     * change only at the next filter run.
     */
    public void setAllItems(ArrayList<Menu> allItems) {
        allMenuItems = allItems;
    }

    public void setOnMealSelectedListener(OnMealSelectedListener l) {
        listener = l;
    }

    public Menu getMenuItem(int position) {
        return filteredMenuItems.get(position);
    }

    @Override
    public int getCount() {
        return filteredMenuItems != null ? filteredMenuItems.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // Reuses convertView when given, and the click listener is replaced on each call so it
        // points at this position's Menu.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.meal_suggestion_list_item, parent, false);
        } else {
            view = convertView;
        }

        final Menu menu = getMenuItem(position);

        TextView name = (TextView) view.findViewById(R.id.meal_suggestion_name);
        name.setText(menu.getMenuItemName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any row is tapped.
                listener.onMealSelected(menu);
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; constraint must be non-null for toString.
                String filterString = constraint.toString();
                // Empty text shows every item, as the same list object as allMenuItems. Otherwise
                // matching ignores case, so "piz" matches "Pizza". The result goes to
                // filteredMenuItems only in publishResults, on the UI thread.
                ArrayList<Menu> results;
                if (filterString.isEmpty()) {
                    results = allMenuItems;
                } else {
                    List<Menu> filteredList = new ArrayList<>();
                    for (Menu item : allMenuItems) {
                        if (item.getMenuItemName().toLowerCase().contains(filterString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    // The cast holds because filteredList was created as an ArrayList.
                    results = (ArrayList<Menu>) filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                filterResults.count = results.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After empty text this is the same object as allMenuItems, so a later setAllItems
                // does not change what is shown until the next filter run.
                filteredMenuItems = (ArrayList<Menu>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A chosen Menu is turned into its item name instead of its toString text.
                if (resultValue instanceof Menu) {
                    return ((Menu) resultValue).getMenuItemName();
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    public interface OnMealSelectedListener {
        void onMealSelected(Menu menuItem);
    }

}
