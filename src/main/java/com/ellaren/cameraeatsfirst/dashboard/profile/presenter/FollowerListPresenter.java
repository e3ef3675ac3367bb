/*
 * Drives a paged list of a profile's followers or followed users, plus a search over that list.
 * refresh resets the paging state and calls loadNextPage. loadNextPage sends the stored
 * lastEvaluatedKey and keeps the one each response returns, so pages have to be loaded in order.
 * search sends one request and replaces what is shown. Both check the network first and deliver
 * results on the main thread to the attached PeopleSearchView, which onDetach drops.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request.SearchPeopleRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.FollowerFollowingListRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.PeopleSearchView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowerListPresenter implements FollowerListContract {
  public ImageDetectionManager loader;
  ApiService service;
  public CognitoCachingCredentialsProvider credentialsProvider;
  /**
   * following picks the followed-users list over the followers list in both kinds of request.
   * ownProfile makes requests use the signed-in AppUtils.userId instead of userId.
   */
  private boolean following, ownProfile;
  /**
   * endReached blocks further page loads until refresh clears it. A null lastEvaluatedKey means
   * the next load is the first page.
   */
  private boolean endReached = false;
  private String userId;
  private List<SearchPeopleResponse.SearchPeopleModel> people = new ArrayList<>();
  private PeopleSearchView view;
  private SearchPeopleResponse.LastEvaluatedKey lastEvaluatedKey;
  private Context context;

  public FollowerListPresenter(Context context, PeopleSearchView view, String userId, boolean following, boolean ownProfile) {
    this.view = view;
    this.userId = userId;
    this.following = following;
    this.ownProfile = ownProfile;
    ((App) context.getApplicationContext()).getAppComponent().inject(this);
    // Only the application context is kept, and it is used for the network checks. The injection
    // on the line above supplies service and loader before any load.
    this.context = context.getApplicationContext();
  }

  @Override
  public void onDetach() {
    // After this the loadNextPage callbacks skip all view updates, since they check for a null
    // view.
    if (view != null)
      view = null;
  }

  @Override
  public void refresh() {
    // Non-empty search text turns a refresh into a new search and leaves the paging state
    // untouched.
    if (view.getSearchText() != null && view.getSearchText().length() > 0)
      search(view.getSearchText());
    else {
      endReached = false;
      lastEvaluatedKey = null;
      people = new ArrayList<>();
      view.setLastPageReached(false);
      loadNextPage();
    }
  }

  @Override
  public void loadNextPage() {
    view.setEmptyState(true);
    if (!AppUtils.isNetworkAvailable(context)) {
      view.showError("Please check you internet connection");
      view.stopLoading();
      return;
    }
    // The network check comes first, so an offline call at the end of the list still shows the
    // error.
    if (endReached) {
      return;
    }
    // Only before the first page is the loader's user data refreshed.
    if (lastEvaluatedKey == null) {
      loader.refreshUserData();
    }
    FollowerFollowingListRequest request = new FollowerFollowingListRequest();
    // fetchFollowers is the inverse of following: when following is false, followers are fetched.
    request.setFetchFollowers(!following);
    if (lastEvaluatedKey != null)
      request.setLastEvaluatedKey(lastEvaluatedKey);
    request.setLoginUserId(AppUtils.userId == null ? "" : AppUtils.userId);
    request.setProfileUserId(ownProfile ? AppUtils.userId : userId);
    service.fetchFollowerList(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          // A response is used only when its status is "success" and a view is attached; otherwise
          // it is dropped with no message.
          if (response != null && response.getStatus().contentEquals("success") && view != null) {
            // The first page replaces the shown list, and an empty first page shows the empty text.
            // Later pages are appended.
            if (lastEvaluatedKey == null) {
              if (response.getData().size() > 0) {
                view.showPeople(response.getData());
                view.showEmptyList(false);
              } else {
                view.onEmptyFirstPage();
                view.showEmptyList(true);
              }
            } else
              view.appendPeople(response.getData());
            // A missing key leaves the previous cursor in place, and the end check below stops
            // further loads in that case.
            if (response.getLastEvaluatedKey() != null) {
              lastEvaluatedKey = response.getLastEvaluatedKey();
            }
            // A short page or a missing key marks the end of the list.
            if ((response.getData() != null && response.getData().size() < 10) || response.getLastEvaluatedKey() == null) {
              // Example: a page of 10 rows with a key keeps paging, while 7 rows ends the list
              // even if a key comes back.
              endReached = true;
              view.setLastPageReached(true);
            } else {
              endReached = false;
              view.setLastPageReached(false);
            }
            // people collects every page, and refresh swaps it for an empty list.
            people.addAll(response.getData());
          }
        }, error -> {
          error.printStackTrace();
          if (view != null)
            view.onLoadError();
        });


  }

  @Override
  public void search(final String query) {
    // An empty query goes back to the plain paged list and hides the search results.
    if (query.length() < 1) {
      refresh();
      view.setSearchShown(false);
      view.setEmptyState(true);
      return;
    }
    if (!AppUtils.isNetworkAvailable(context)) {
      view.showError("Please check you internet connection");
      view.stopLoading();
      return;
    }
    SearchPeopleRequest request = new SearchPeopleRequest();
    request.setLoginUserId(AppUtils.userId != null ? AppUtils.userId : "");
    request.setProfileUserId(ownProfile ? AppUtils.userId : userId);
    // The tab string picks which list to search, matching the following flag.
    request.setTab(following ? "following" : "followers");
    request.setSearchText(query);
    service.searchPeople(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SearchPeopleResponse>() {
          @Override
          public void accept(SearchPeopleResponse response) throws Exception {
            if (response.getStatus().equals("success")) {
              // Results replace the shown list in a single request, and lastEvaluatedKey and
              // endReached are left as they are.
              if (response.getData().size() > 0) {
                view.showPeople(response.getData());
                view.setEmptyState(true);
              } else {
                view.showNoResults(query);
                view.setEmptyState(false);
              }
              view.setSearchShown(true);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
          }
        });
  }

}
