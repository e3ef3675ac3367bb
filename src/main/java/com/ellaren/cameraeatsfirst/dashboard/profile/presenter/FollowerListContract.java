/*
 * Operations for a paged people list: refresh, paging, search and detach.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

public interface FollowerListContract {
  void refresh();

  void loadNextPage();

  void onDetach();

  void search(String search);

}
