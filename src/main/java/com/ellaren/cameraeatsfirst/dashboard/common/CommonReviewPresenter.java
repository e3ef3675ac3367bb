/*
 * Copies a FeedModel into a SaveReviewsRequest and posts it through the injected ApiService. The
 * call runs on an io thread and its result comes back on the main thread to the attached
 * ReviewView. The view sits in a single field that attachView sets and detachView clears, and
 * every callback checks it for null, so the screen never receives a reply that arrives after
 * detach. The constructor fills its dependencies from the App's component, so the given context
 * must belong to an App.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import android.content.Context;
import android.util.Log;

import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveReviewsRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import javax.inject.Inject;

/**
 * Sends a feed's rating and review to the API. A "success" status is a save and a "failure" status
 * is a rating conflict.
 */
public class CommonReviewPresenter implements  ReviewContract{

  /**
   * Filled by the component's inject call in the constructor or by CommonReviewPresenterInjector.
   * It is package-private so that injector can write it.
   */
  @Inject
  ApiService reviewApi;

  /**
   * Null until attachView runs, and null again after detachView.
   */
  private ReviewView view;
  private Context context;

  /**
   * Used only in the error path of submitReview.
   */
  @Inject
  public SocialLoginManager cognitoManager;

  /**
   * Injection runs first, so reviewApi and cognitoManager are set before any other method can run.
   * Keeping the application context instead of the argument means a passed-in Activity is not
   * retained by this presenter.
   */
  public CommonReviewPresenter(Context context) {
    ((App) context.getApplicationContext()).getAppComponent().inject(this);
    this.context = context.getApplicationContext();
  }

  @Override
  public void attachView(ReviewView view) {
    this.view = view;
  }

  @Override
  public void submitReview(final FeedModel feed ) {

    boolean networkAvailable = AppUtils.isNetworkAvailable(context);

    // The offline check only stops the submit when a view is attached.
    if (!networkAvailable && view != null) {
      view.showError("Please check your internet connection");
      view.hideProgress();
      // Rating and review are cleared and the feed returned, so the form holds no unsent values.
      feed.setReview(null);
      feed.setRating(null);
      view.setFeed(feed);
      return;
    }

    SaveReviewsRequest request = new SaveReviewsRequest();
    request.setMealId(feed.getMealId());
    request.setRestaurantId(feed.getRestaurantId());
    request.setUserId(feed.getUserId());
    request.setLatitude(feed.getLatitude());
    request.setLongitude(feed.getLongitude());
    request.setLastUpdated(feed.getLastUpdated());
    request.setTimestamp(feed.getTimestamp());
    request.setMenuItemId(feed.getMenuItemId());
    // A null status is sent as "success".
    request.setGoogleVisionStatus(feed.getGoogleVisionStatus() == null ? "success" : feed.getGoogleVisionStatus());
    request.setRating(feed.getRating());
    // The review is trimmed and null stays null.
    request.setReview(feed.getReview() != null ? feed.getReview().trim() : null);

    // subscribeOn moves the network call onto the io scheduler, and observeOn brings the callbacks
    // back to the main thread, where the view may be touched. A reply that arrives after
    // detachView still runs these lambdas, but the view checks below turn it into a no-op apart
    // from the reviewId update.
    reviewApi.saveReviews(request)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(response -> {

            Log.d("Dashboard", "Review success" + response.getStatus());
            // Statuses other than "success" or "failure" produce no view callback.
            if (response.getStatus().equals("success")) {
              // The server's review id is written into the caller's own FeedModel before the view
              // gets it, so the view receives the same object now carrying its id. The write
              // happens even when no view is attached.
              feed.setReviewId(response.getData().getReviewId());
              if (view != null) {
                view.onReviewSaved(feed);
              }
            }
            else if (response.getStatus().equals("failure")) {
              if (view != null) {
                view.onRatingConflict("Dish has been already rated", feed);
              }
            }

        }, throwable -> {

            // On error cognitoManager.init() runs, the failure is logged and the view's progress is
            // hidden so the rating can be sent again.
            cognitoManager.init();
            if (view != null) {
              view.hideProgress();
            }
            throwable.printStackTrace();
            Log.d("Dashboard", "Review failed" + throwable.getMessage());

        });
  }

  @Override
  public void detachView() {
    // After detaching, callbacks are skipped by the null checks above.
    if (view != null) {
      view = null;
    }
  }
}
