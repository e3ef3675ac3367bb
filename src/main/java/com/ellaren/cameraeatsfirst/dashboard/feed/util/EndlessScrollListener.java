package com.ellaren.cameraeatsfirst.dashboard.feed.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Infinite Scroll Listener that handles scrolling in a linear layout manager type
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

  /**
   * This must be the same layout manager that is attached to the scrolled RecyclerView.
   */
  private LinearLayoutManager layoutManager;

  public EndlessScrollListener(LinearLayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    int visibleItemCount = layoutManager.getChildCount();
    int totalItemCount = layoutManager.getItemCount();
    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

    // For example, 10 visible items starting at position 37 of 50 gives 47 >= 47, which triggers a
    // load. A first position below zero means no item is visible, and no load is triggered.
    // onLoadMore can fire on every scroll event until isLoading returns true.
    if (!isLoading() && !isLastPage()) {
      // if we are within 3 items of the end of the list
      // then load the next page
      if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 3
              && firstVisibleItemPosition >= 0) {
        onLoadMore();
      }
    }
  }

  /**
   * the loading method implementation
   */
  protected abstract void onLoadMore();

  /**
   * returns whether the list is at the last page
   * @return true if the last page has been reached
   */
  public abstract boolean isLastPage();

  /**
   * returns whether the list is being loaded asynchronously
   * @return true while a page is being loaded
   */
  public abstract boolean isLoading();
}
