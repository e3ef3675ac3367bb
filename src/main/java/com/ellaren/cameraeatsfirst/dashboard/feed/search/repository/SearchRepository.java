/*
 * Contract for asynchronous people and dish searches. Each call takes a keyword and a listener,
 * and results arrive through that listener instead of a return value.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.repository;

import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchDishResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;

import java.util.List;

public interface SearchRepository {

    void searchPeople(String keyword, PeopleResultListener listener);
    void searchDishes(String keyword, DishResultListener listener);

    /**
     * The keyword is handed back with the results, so the receiver can label them with the text
     * that was searched.
     */
    interface PeopleResultListener {
        void onPeopleLoaded(List<SearchPeopleResponse.SearchPeopleModel> peopleModels, String searchKeyword);
    }

    interface DishResultListener {
        void onDishesLoaded(List<SearchDishResponse.SearchDishModel> dishModels, String searchKeyword);
    }

}
