/*
 * Declares what a people-list presenter asks of its screen: read the current search text, show or
 * add a page of people, and report the last-page, empty, no-result and error states, and whether
 * the search box is shown.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;

import java.util.List;

/**
 * View for a followers or following list with a search box.
 */
public interface PeopleSearchView {
    String getSearchText();

    void setLastPageReached(boolean reached);

    void setEmptyState(boolean empty);

    void showError(String message);

    void stopLoading();

    void showPeople(List<SearchPeopleResponse.SearchPeopleModel> people);

    void appendPeople(List<SearchPeopleResponse.SearchPeopleModel> people);

    void showEmptyList(boolean empty);

    void onEmptyFirstPage();

    void onLoadError();

    void setSearchShown(boolean shown);

    void showNoResults(String query);
}
