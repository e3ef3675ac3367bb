/*
 * Shows one card per entry in keys. Each key is looked up in a separately supplied map, and the
 * card draws the first item's image and restaurant name with a dish count. The map and the key
 * list change independently: setMenuMap swaps the map reference, while addKeys and clearKeys edit
 * the key list that fixes card order and count. A tap hands the listener the whole item list for
 * that key.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Carousel of restaurants on the map screen: one card per key, showing that restaurant's first
 * result. The keys follow the order of the map markers.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {

    private final ResultsClickListener listener;
    /**
     * Replaced by reference in setMenuMap, not copied, so later changes to the caller's map appear
     * at the next bind.
     */
    private Map<String, List<ElasticSearchDBResponse.MenuItem>> menuMap = new LinkedHashMap<>();
    /**
     * Sets how many cards there are and in what order. A key may be listed here even if it is
     * absent from menuMap.
     */
    private final List<String> keys = new ArrayList<>();

    public SearchResultsAdapter(ResultsClickListener listener) {
        this.listener = listener;
    }

    public void setMenuMap(Map<String, List<ElasticSearchDBResponse.MenuItem>> menuMap) {
        this.menuMap = menuMap;
        notifyDataSetChanged();
    }

    public Map<String, List<ElasticSearchDBResponse.MenuItem>> getMenuMap() {
        return menuMap;
    }

    /**
     * Keys are appended without removing duplicates, so a key added twice produces two cards for
     * the same restaurant.
     */
    public void addKeys(List<String> newKeys) {
        keys.addAll(newKeys);
        notifyDataSetChanged();
    }

    public void clearKeys() {
        keys.clear();
        notifyDataSetChanged();
    }

    public List<String> getKeys() {
        return keys;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // A key missing from the map, or mapped to an empty list, leaves the card unbound, so the
        // recycled holder keeps the image, text and click listener it last had.
        final List<ElasticSearchDBResponse.MenuItem> items = menuMap.get(keys.get(position));
        if (items == null || items.isEmpty()) {
            return;
        }
        ElasticSearchDBResponse.MenuItem first = items.get(0);
        AppUtils.loadImage(holder.itemView.getContext(), AppUtils.buildResizedUrl(first.getImageUrl(), 300), holder.image);
        holder.restaurantName.setText(first.getRestaurantName());
        // For example, one item gives "1 Dish" and three give "3 Dishes"; zero never reaches this
        // line because of the check above.
        holder.dishCount.setText(items.size() == 1 ? "1 Dish" : items.size() + " Dishes");
        // Passes the list from the map itself, not a copy, so the listener sees every item for
        // that key.
        holder.itemView.setOnClickListener(v -> listener.onGroupClick(items));
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView restaurantName;
        TextView dishCount;

        ResultViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.search_result_image);
            restaurantName = itemView.findViewById(R.id.search_result_restaurant_name);
            dishCount = itemView.findViewById(R.id.search_result_dish_count);
        }
    }

    public interface ResultsClickListener {
        void onGroupClick(List<ElasticSearchDBResponse.MenuItem> menu);

        /**
         * Nothing in this adapter calls onPositionChanged; whoever scrolls the carousel must
         * report the position.
         */
        void onPositionChanged(int position);
    }
}
