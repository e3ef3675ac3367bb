/*
 * Receives people or dish result lists, each with the keyword that produced it, from the presenter
 * that ran the search.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view;

import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchDishResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;

import java.util.List;

public interface SearchResultsView {

    void showPeopleResults(List<SearchPeopleResponse.SearchPeopleModel> peopleModels, String searchKeyword);
    void showDishResults(List<SearchDishResponse.SearchDishModel> dishModels, String searchKeyword);

}
