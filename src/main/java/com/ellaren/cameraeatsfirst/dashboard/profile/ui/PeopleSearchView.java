package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;

import java.util.List;

/**
 * View for a followers or following list with a search box.
 */
public interface PeopleSearchView {
    String getSearchText();

    void setSearchEnabled(boolean enabled);

    void setEmptyState(boolean empty);

    void showError(String message);

    void clearResults();

    void showPeople(List<SearchPeopleResponse.SearchPeopleModel> people);

    void appendPeople(List<SearchPeopleResponse.SearchPeopleModel> people);

    void setLoadingMore(boolean loading);

    void showKeyboard();

    void onRetry();

    void setRefreshing(boolean refreshing);

    void showQuery(String query);
}
