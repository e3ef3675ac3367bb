/*
 * Builds a restaurant-grouped result from one page of search hits. parseMenuItems takes the map
 * built from earlier pages and adds each item to its restaurant's list in arrival order. It
 * reports the restaurants seen for the first time, whether another page is likely and how many
 * items the page had. Passing the returned map back in on the next page keeps the groups growing
 * across pages.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.utils;

import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Groups search results by restaurant, in the order they arrive, and merges them into the groups
 * already shown.
 */
public class MenuItemListParser {

    /**
     * A page this full means the server may hold more results.
     */
    public static final int PAGE_LIMIT = 50;

    public static ParsedResult parseMenuItems(LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> existing, List<ElasticSearchDBResponse.MenuItem> items) {
        ParsedResult result = new ParsedResult();
        // The given map is filled in place and returned, so the caller's own map changes; null
        // starts a new one.
        result.restaurantMenuMap = existing == null ? new LinkedHashMap<>() : existing;
        // Null items leave no keys, no further page and a count of zero, with the map untouched.
        if (items == null) {
            return result;
        }
        for (ElasticSearchDBResponse.MenuItem item : items) {
            String key = item.getRestaurantId();
            List<ElasticSearchDBResponse.MenuItem> group = result.restaurantMenuMap.get(key);
            if (group == null) {
                // Only restaurants new to the map become keys, so each gets one card and marker.
                group = new ArrayList<>();
                result.restaurantMenuMap.put(key, group);
                result.keys.add(key);
            }
            // An item for a restaurant already present joins that list, so page two extends cards
            // from page one; duplicate items are not removed.
            group.add(item);
        }
        // This counts items, not restaurants: 50 items across 3 restaurants gives true, and 49
        // gives false.
        result.loadMoreData = items.size() >= PAGE_LIMIT;
        // Only this page's size, not a running total: a map already holding 30 items plus a page
        // of 20 gives 20.
        result.dishCount = items.size();
        return result;
    }

    public static class ParsedResult {
        private LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> restaurantMenuMap;
        private List<String> keys = new ArrayList<>();
        private boolean loadMoreData;
        private int dishCount;

        public LinkedHashMap<String, List<ElasticSearchDBResponse.MenuItem>> getRestaurantMenuMap() {
            return restaurantMenuMap;
        }

        /**
         * The keys added by this call only.
         */
        public List<String> getKeys() {
            return keys;
        }

        public boolean hasMorePages() {
            return loadMoreData;
        }

        public int getDishCount() {
            return dishCount;
        }
    }
}
