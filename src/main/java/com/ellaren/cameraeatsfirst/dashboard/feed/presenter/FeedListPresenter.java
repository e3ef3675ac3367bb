/*
 * Contract for a presenter that loads the reactors of a FeedModel and reports them to an attached
 * ReactorListCallback until clearView.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.presenter;

import com.ellaren.cameraeatsfirst.dashboard.feed.ReactorListCallback;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;

public interface FeedListPresenter {

    void setView(ReactorListCallback view);

    void fetchReactors(FeedModel model);

    void clearView();
}
