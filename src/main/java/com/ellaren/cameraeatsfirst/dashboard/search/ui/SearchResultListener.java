/*
 * Callbacks for the text search screen: suggestions to list, a loading state to toggle, a
 * restaurant detail to open from a FeedModel, and a finished search handed back with its query
 * text, result items and type code.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.ui;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.search.model.ElasticSearchDBResponse;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchSuggestionItem;

import java.util.List;

/**
 * Calls through which SuggestionPresenter drives the search screen.
 */
public interface SearchResultListener {
    void showSuggestions(List<SearchSuggestionItem> suggestions);

    void showLoading();

    void hideLoading();

    void openRestaurantDetail(FeedModel feed);

    /**
     * type is 0 for a cuisine or free-text search and 1 for a dish search.
     */
    void returnSearchResult(String text, List<ElasticSearchDBResponse.MenuItem> data, int type);
}
