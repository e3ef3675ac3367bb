/*
 * Keeps a mutable list of menu items and binds each one to an image and name row. Callers either
 * replace the whole list or append only the items not yet present, and every change redraws all
 * rows. When a row is bound, the code decides whether it is a restaurant card. That choice
 * controls both the text shown and which listener method a tap calls.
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
import java.util.List;

/**
 * Dishes of one restaurant in the map screen's top sheet. A restaurant card (a restaurant without
 * a dish) opens the restaurant, any other row opens the dish.
 */
public class SearchMenuAdapter extends RecyclerView.Adapter<SearchMenuAdapter.MenuViewHolder> {

    private final OnMenuItemClickListener listener;
    private final List<ElasticSearchDBResponse.MenuItem> items = new ArrayList<>();

    public SearchMenuAdapter(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live backing list, not a copy, so changes a caller makes to it are not shown
     * until the next replaceItems or appendUniqueItems calls notifyDataSetChanged.
     */
    public List<ElasticSearchDBResponse.MenuItem> getItems() {
        return items;
    }

    /**
     * An empty newItems simply clears the adapter; every row is redrawn, not only the changed
     * ones.
     */
    public void replaceItems(List<ElasticSearchDBResponse.MenuItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Adds the items not yet listed; MenuItem.equals compares menu item ids.
     */
    public void appendUniqueItems(List<ElasticSearchDBResponse.MenuItem> newItems) {
        for (ElasticSearchDBResponse.MenuItem item : newItems) {
            // contains is a linear scan that uses MenuItem.equals, so appending n items to m costs
            // about n times m comparisons. Duplicates inside newItems itself are also dropped,
            // because items added earlier in the loop are seen by later checks.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final ElasticSearchDBResponse.MenuItem item = items.get(position);
        // isRestaurantCard returns a Boolean object that may be null; null is treated the same as
        // false, so the row shows the dish name and opens the dish.
        final boolean restaurantCard = item.isRestaurantCard() != null && item.isRestaurantCard();
        // Rows ask buildResizedUrl for size 100, smaller than the 300 the restaurant carousel
        // requests.
        AppUtils.loadImage(holder.itemView.getContext(), AppUtils.buildResizedUrl(item.getImageUrl(), 100), holder.image);
        holder.name.setText(restaurantCard ? item.getRestaurantName() : item.getMenuItemName());
        // The click listener is set again on every bind and captures this bind's item and
        // restaurantCard flag, so a recycled row always reports the item now at its position.
        holder.itemView.setOnClickListener(v -> {
            if (restaurantCard) {
                listener.onRestaurantClick(item);
            } else {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        MenuViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.search_menu_image);
            name = itemView.findViewById(R.id.search_menu_name);
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(ElasticSearchDBResponse.MenuItem menuItem);

        void onRestaurantClick(ElasticSearchDBResponse.MenuItem menuItem);
    }
}
