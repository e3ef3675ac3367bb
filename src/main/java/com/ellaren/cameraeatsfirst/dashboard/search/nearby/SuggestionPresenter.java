/*
 * Declares the calls the search screen makes: load cuisines, react to each query change, submit
 * the typed text, and act on a chosen suggestion.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchSuggestionItem;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.SearchResultListener;

/**
 * Presenter behind the search screen's suggestions.
 */
public interface SuggestionPresenter {
    void attachView(SearchResultListener view);

    void loadCuisines();

    void selectSuggestion(SearchSuggestionItem searchSuggestionItem);

    void onQueryChanged(CharSequence query);

    void searchByText(String searchText);
}
