/*
 * Connects a search results view to a repository. Search calls drop an empty keyword and otherwise
 * pass this presenter as the callback. Each loaded list goes straight to the view with the keyword
 * that produced it. The presenter keeps no results of its own.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.search.repository.SearchRepository;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.SearchResultsView;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchDishResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;

import java.util.List;

public class SearchPresenter implements SearchRepository.DishResultListener, SearchRepository.PeopleResultListener {

    private SearchResultsView view;
    private SearchRepository repository;

    public SearchPresenter(SearchResultsView view, SearchRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void onPeopleLoaded(List<SearchPeopleResponse.SearchPeopleModel> peopleModels, String searchKeyword) {
        view.showPeopleResults(peopleModels, searchKeyword);
    }

    @Override
    public void onDishesLoaded(List<SearchDishResponse.SearchDishModel> dishModels, String searchKeyword) {
        view.showDishResults(dishModels, searchKeyword);
    }

    /**
     * An empty keyword returns before any request is made. Whitespace-only text still goes
     * through, and the keyword must not be null.
     */
    public void searchPeople(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        repository.searchPeople(keyword, this);
    }

    public void searchDishes(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        repository.searchDishes(keyword, this);
    }
}
