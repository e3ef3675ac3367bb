/*
 * Lets a screen show the users who reacted and toggle a loading indicator around that fetch.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListResponse;

import java.util.List;

public interface ReactorListCallback {

    void showReactors(List<FetchReactorListResponse.ReactorUser> users);

    void showReactorLoading();

    void hideReactorLoading();
}
