/*
 * Shows a paged list of food posts in a RecyclerView with pull-to-refresh, in one of four modes:
 * the main feed, the feed of followed users, and searches filtered by people or by dish ids.
 * loadPage builds a FeedRequest for the current page and mode and sends it through the injected
 * ApiService on an io thread. Each successful reply comes back on the main thread to showFeeds,
 * which builds a new FeedAdapter on page 1 and appends later pages to it. Taps on posts go to the
 * presenter, to the hosting FeedHost activity or to detail activities. Changes made elsewhere in
 * the app reach the list through update, which the shared AppUtils object calls after its event
 * type and fields have been set.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.FacebookSdk;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.ReactorUsersActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDishDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedRequest;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.EndlessScrollListener;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditPostActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as its own pull-to-refresh listener and adapter callback, passes itself to the presenter
 * as its view, and observes the app-wide AppUtils object. The mode flags are fixed when the
 * instance is built and kept across recreation. The paging state lives in page, endReached,
 * loadingMore and successCount.
 */
public class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
    FeedAdapter.FeedActionListener, FeedActionListener, Observer {
    /**
     * Filled by the injection in onCreateView, and it must be set before setView is called there.
     * It handles opening, liking, deleting, following and sharing posts.
     */
    public ProfilePresenter presenter;
    public CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Used only after a request fails with a message that mentions a token: its listener re-issues
     * that request once init has made login ready.
     */
    SocialLoginManager sessionManager;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private View newFeedNotice;


    /**
     * Kept after the first inflation, so a later onCreateView returns the same view tree with its
     * listeners still bound.
     */
    private View rootView;
    private ProgressBar progressBar;
    private FeedHost host;

    /**
     * True for the feed of followed users. It selects fetchFollowFeed, drops the reported-meal
     * flag, and makes follow_unfollow events remove posts or reload the list.
     */
    private boolean isFollowing;
    private TextView followMessage;
    private App app;
    /**
     * Holds user ids in a people search and menu item ids in a dish search; loadPage sends the
     * list as the matching filter.
     */
    private List<String> searchUserIds;
    private ImageView backArrow;
    private LinearLayout searchArea;
    private TextView searchTextView;
    private String searchText;
    private LinearLayout messageLayout;
    private LinearLayout headerLayout;
    private TextView peopleSecondaryText;
    private TextView peoplePrimaryText;
    private ProgressDialog progressDialog;
    private final String fragmentTag = "rating_fragment";
    /**
     * One-based page number sent with each request. onLoadMore raises it before loading,
     * stopLoadingMore lowers it after a failed next-page load, and resetAndReload sets it back to
     * 1.
     */
    private int page = 1;
    private String logTag = "FeedFragment";
    private double latitude;
    private double longitude;

    private boolean showHeader = true;
    /**
     * Set when a follow change made elsewhere reaches the following feed. onResume,
     * setUserVisibleHint and refreshIfPending then reload the list and clear the flag.
     */
    private boolean refreshPending = false;
    /**
     * Set by onFollowChanged just before it notifies observers, so update can tell a change made
     * from this fragment from one made elsewhere.
     */
    private boolean followPending = false;
    ApiService feedService;
    /**
     * Page size asked of the server. showFeeds treats any reply shorter than 10 posts as the last
     * page, so the two values must match.
     */
    private int pageSize = 10;
    /**
     * Once true, onLoadMore asks for no further page until resetAndReload clears it.
     */
    private boolean endReached = false;
    /**
     * True from the start of a scroll-triggered next-page load until showFeeds or stopLoadingMore
     * ends it.
     */
    private boolean loadingMore = false;
    /**
     * Counts successful replies since the last reset. In showFeeds, the first success after a
     * reset leaves the next-page state untouched.
     */
    private int successCount = 0;
    private boolean initialized = false;


    /**
     * Either search flag turns on the back arrow, the search header text, and the list and
     * no-results switching done by showLoadingState and showEmptyState.
     */
    private boolean isPeopleSearch = false;
    private boolean isDishSearch = false;

    /**
     * Android recreates fragments through this empty constructor, which is why onCreateView reads
     * the mode flags back from saved state.
     */
    public FeedFragment() {

    }

    /**
     * These flags are set directly on the instance, not through fragment arguments;
     * onSaveInstanceState keeps them, and the search fields below, for a recreated fragment.
     */
    public static FeedFragment newInstance(boolean isHeaderVisible, boolean isFollowing) {
        FeedFragment frag = new FeedFragment();
        frag.showHeader = isHeaderVisible;
        frag.isFollowing = isFollowing;
        return frag;
    }

    /**
     * Builds a search list. When isPeople is true, userIds is sent as the user filter; otherwise,
     * when isDish is true, it is sent as the menu item filter. searchText appears in the header
     * and in the no-results message.
     */
    public static FeedFragment newSearchInstance(String searchText, List<String> userIds, boolean isDish, boolean isPeople) {
        FeedFragment frag = new FeedFragment();
        frag.searchUserIds = userIds;
        frag.isPeopleSearch = isPeople;
        frag.isDishSearch = isDish;
        frag.searchText = searchText;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            // A second call reuses the first view, so the state restore and bindings below run
            // only once per instance.
            return rootView;
        }

        // Restores the mode flags written by onSaveInstanceState, because newInstance and
        // newSearchInstance set them only on the first instance.
        if (savedInstanceState != null) {
            isFollowing = savedInstanceState.getBoolean("isfollowing");
            showHeader = savedInstanceState.getBoolean("showHeader");
            isPeopleSearch = savedInstanceState.getBoolean("isPeopleSearch");
            isDishSearch = savedInstanceState.getBoolean("isDishSearch");
            searchText = savedInstanceState.getString("searchText");
            searchUserIds = savedInstanceState.getStringArrayList("searchUserIds");
        }

        rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        ((App) FacebookSdk.getApplicationContext()).getAppComponent().inject(this);
        // presenter comes from the app component injection made just before this call, so this
        // call must come after it.
        presenter.setView(this);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        newFeedNotice = rootView.findViewById(R.id.feed_fragment_newfeed_notification);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.recycler_feed);
        searchArea = rootView.findViewById(R.id.search_view_header_search_area);
        backArrow = rootView.findViewById(R.id.header_back_arrow);
        followMessage = rootView.findViewById(R.id.feed_follow_unfollow_msg);
        searchTextView = rootView.findViewById(R.id.search_view_header_search_text);
        messageLayout = rootView.findViewById(R.id.fragment_feed_message_layout);
        peopleSecondaryText = rootView.findViewById(R.id.fragment_feed_people_secondary_text);
        peoplePrimaryText = rootView.findViewById(R.id.fragment_feed_people_primary_text);
        headerLayout = rootView.findViewById(R.id.fragment_feed_header_layout);

        progressDialog = ProgressDialog.newInstance();

        headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        backArrow.setVisibility(isPeopleSearch || isDishSearch ? View.VISIBLE : View.GONE);

        // The search header and back arrow call the host only in search modes. In other modes,
        // taps on the header area go to an empty listener.
        if (isDishSearch || isPeopleSearch) {
            searchTextView.setText(searchText);
            searchArea.setOnClickListener(v -> host.onSearchClicked());
            backArrow.setOnClickListener(v -> host.onBackClicked());
        } else {
            searchArea.setOnClickListener(v -> {
            });
        }

        progressBar.setVisibility(View.GONE);
        newFeedNotice.setVisibility(View.GONE);
        followMessage.setVisibility(View.GONE);


        // Tapping the new-posts notice reloads from page 1, and resetAndReload hides the notice.
        newFeedNotice.setOnClickListener(v -> {
            AppUtils.recordTimedEvent("OnTapNewPostsFromFeedSection");
            onRefresh();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // An adapter is attached here only if one already exists; otherwise showFeeds creates and
        // sets one when page 1 arrives.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                // Raises page before loading, so loadPage asks for the next page. For example,
                // after page 1 the request goes out for page 2, and a failure brings page back to
                // 1 through stopLoadingMore, so the next scroll asks for page 2 again.
                if (!endReached) {
                    AppUtils.recordTimedEvent("FollowingUserListNextPage");
                    loadingMore = true;
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    loadPage();
                }
            }

            @Override
            public boolean isLoading() {
                return endReached;
            }

            @Override
            public boolean isLastPage() {
                return loadingMore;
            }
        });

        if (!initialized) {
            initialized = true;
        }

        swipeRefresh.setOnRefreshListener(this);

        // Registers for app-wide change events, as onCreate also does; onDestroy removes the
        // registration.
        if (getActivity() != null && getActivity().getApplication() != null) {
            app = (App) getActivity().getApplication();
            app.getAppUtils().addObserver(this);
        }

        // A missing shared location becomes 0 here, while loadPage reads AppConstants directly
        // when it builds the request.
        latitude = AppConstants.latitude != null ? AppConstants.latitude : 0;
        longitude = AppConstants.longitude != null ? AppConstants.longitude : 0;


        return rootView;
    }

    /**
     * Applies a successful reply. It updates the empty message and paging flags, replaces the
     * adapter on page 1, and then appends the posts.
     */
    public void showFeeds(String status, final List<FeedModel> feeds) {
        progressBar.setVisibility(View.GONE);
        followMessage.setVisibility(View.GONE);

        // The follow message appears in every mode when both this reply and the current list are
        // empty.
        if (feeds.size() == 0 && (adapter == null || (adapter != null && adapter.getFeedSize() == 0))) {
            followMessage.setText("You aren't following anyone");
            followMessage.setVisibility(View.VISIBLE);
        }

        Log.d(logTag, "on get data success..." + feeds.size());

        // A short page ends paging. With pageSize 10, a reply of 7 posts sets endReached, so
        // onLoadMore makes no further request.
        if (feeds.size() < 10 && feeds.size() >= 0) {
            endReached = true;
            if (adapter != null) {
                adapter.hideLoading();
            }
        }
        // Skipped for the first success after a reset. resetAndReload sets successCount to 0 and
        // the fetch raises it to 1 before this call, so only later replies, at counts 2 and up,
        // call hideLoading here and clear loadingMore.
        if (successCount != 1) {
            if (adapter != null) {
                adapter.hideLoading();
            }
            loadingMore = false;
        }
        // Page 1 always starts a new adapter, dropping any earlier list, and hands the same posts
        // to the presenter. In the main feed, the presenter's refresh state also goes back to 0.
        if (page == 1) {
            adapter = new FeedAdapter(FacebookSdk.getApplicationContext(), this);
            recyclerView.setAdapter(adapter);

            presenter.setFeedModels(feeds);
            if (!isDishSearch && !isPeopleSearch && !isFollowing) {
                presenter.setRefreshState(0);
            }
        }

        // Later pages only append, so they rely on page 1 having built the adapter.
        adapter.appendFeeds(feeds);
        adapter.showLoading();
    }

    /**
     * Builds the request for the current page and mode and sends it to the matching endpoint.
     * Callers set page before calling.
     */
    private void loadPage() {
        FeedRequest feedRequest = new FeedRequest();

        feedRequest.setLatitude(AppConstants.latitude);
        feedRequest.setLongitude(AppConstants.longitude);
        feedRequest.setPageNumber(page);
        feedRequest.setPageLimit(pageSize);
        // A missing user id is sent as an empty string.
        feedRequest.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);

        if ("pro".equals("qa")) {
            if (AppUtils.userId == null || AppUtils.userId.equals("")) {
                Toast.makeText(getActivity(), "token empty", Toast.LENGTH_LONG).show();
            }
        }

        // If both search flags are set, the people filter wins. Only the main feed asks for
        // reported meals.
        if (isPeopleSearch) {
            feedRequest.setFilterUserIds(searchUserIds);
        } else if (isDishSearch) {
            feedRequest.setFilterMenuItemIds(searchUserIds);
        } else {
            if (!isFollowing) {
                feedRequest.setGetReportedMeal(true);
            }
        }

        // The following feed goes through fetchFollowFeed, and every other mode through fetchFeed.
        if (isFollowing) {
            AppUtils.recordTimedEvent("FollowingUserList");
            fetchFollowingFeed(feedRequest);

        } else {
            fetchFeed(feedRequest);
        }
    }

    /**
     * Starts the spinner, calls fetchFeed, and handles the reply on the main thread. On a token
     * error it waits for a fresh login and then calls itself with the same request, so the page
     * and filters stay the same.
     */
    private void fetchFeed(FeedRequest feedRequest) {
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }

        showLoadingState();
        feedService.fetchFeed(feedRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    response -> {
                        final List<FeedModel> apiValue = response.getData();

                        // An empty result shows the empty state when nothing is listed yet, on the
                        // very first load too.
                        if (apiValue.size() > 0) {
                            showLoadingState();
                        } else {
                            if (adapter == null || adapter.getFeedSize() == 0) {
                                showEmptyState();
                            }
                        }
                        final String apiStatus = response.getStatus();

                        Log.d(logTag, "data received...");
                        // Any status other than "success" leaves the list unchanged, stops the
                        // spinner and ends a next-page load.
                        if (apiStatus.equals("success")) {
                            successCount++;
                            showFeeds(apiStatus, apiValue);
                        } else {
                            stopLoadingMore();
                        }
                        swipeRefresh.setRefreshing(false);
                    },
                    throwable -> {
                        // A failure whose message mentions a token is handled by logging in again.
                        // The spinner keeps running until the retried request ends.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            sessionManager.listener = new SocialLoginManager.LoginListener() {
                                @Override
                                public void onLoginReady() {
                                    fetchFeed(feedRequest);
                                    sessionManager.listener = null;
                                }
                            };
                            sessionManager.init();
                        } else {
                            // Other failures stop the spinner and step back a failed next page.
                            // Search modes then show the no-results view, and other modes show a
                            // toast.
                            swipeRefresh.setRefreshing(false);
                            stopLoadingMore();
                            if (isDishSearch || isPeopleSearch) {
                                showEmptyState();
                            } else {
                                showFetchError();
                            }
                        }
                    }
            );
    }

    /**
     * Follows the same flow as fetchFeed for the following feed, except that an empty reply calls
     * showEmptyState even when posts are already listed. That call has an effect only in search
     * modes.
     */
    private void fetchFollowingFeed(FeedRequest feedRequest) {
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }

        showLoadingState();
        feedService.fetchFollowFeed(feedRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    response -> {
                        final List<FeedModel> apiValue = response.getData();

                        if (apiValue.size() > 0) {
                            showLoadingState();
                        } else {
                            showEmptyState();
                        }
                        final String apiStatus = response.getStatus();

                        Log.d(logTag, "data received...");
                        if (apiStatus.equals("success")) {
                            successCount++;
                            showFeeds(apiStatus, apiValue);
                        } else {
                            stopLoadingMore();
                        }
                        swipeRefresh.setRefreshing(false);
                    },
                    throwable -> {
                        swipeRefresh.setRefreshing(false);
                        // Here the spinner is stopped first. As in fetchFeed, the request is
                        // re-issued once login is ready, and the listener is then cleared.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("token")) {
                            sessionManager.listener = new SocialLoginManager.LoginListener() {
                                @Override
                                public void onLoginReady() {
                                    fetchFollowingFeed(feedRequest);
                                    sessionManager.listener = null;
                                }
                            };
                            sessionManager.init();
                        } else {
                            stopLoadingMore();
                            if (isDishSearch || isPeopleSearch) {
                                showEmptyState();
                            } else {
                                showFetchError();
                            }
                        }
                    }
            );
    }

    /**
     * Ends a next-page load that failed: hides its progress bar and steps the page back, so the
     * next scroll asks for the same page again.
     */
    private void stopLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
            page--;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only search modes switch between the list and the no-results view, so the call returns at
     * once in other modes or when detached. The change is posted to the main looper, so it runs
     * after the current callback returns.
     */
    private void showLoadingState() {
        if (!(isDishSearch || isPeopleSearch) || getContext() == null) {
            return;
        }
        new Handler(getContext().getMainLooper()).post(() -> {
            messageLayout.setVisibility(View.GONE);
            followMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Replaces the list with the no-results view. For example, a dish search for soup shows No
     * results for "soup" and Tap on different dish to view user posts.
     */
    private void showEmptyState() {
        if (!(isDishSearch || isPeopleSearch) || getContext() == null) {
            return;
        }
        new Handler(getContext().getMainLooper()).post(() -> {
            messageLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            followMessage.setVisibility(View.GONE);
            peoplePrimaryText.setText("No results for \"" + searchText + "\"");
            peopleSecondaryText.setText("Tap on different " + (isPeopleSearch ? "people" : "dish") + " to view user posts");
        });
    }

    /**
     * Reads the shared location and registers with AppUtils before any view exists, so events can
     * reach update from this point on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latitude = AppConstants.latitude != null ? AppConstants.latitude : 0;
        longitude = AppConstants.longitude != null ? AppConstants.longitude : 0;

        if (getActivity() != null && getActivity().getApplication() != null) {
            app = (App) getActivity().getApplication();
            app.getAppUtils().addObserver(this);
        }
    }

    /**
     * Skipped when the fragment is detached, since a toast needs a context.
     */
    public void showFetchError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), "Unable to fetch feeds", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads only when both location permissions are granted. Without an adapter, the first page is
     * requested through swipeRefresh.post, which runs from the view's message queue. The main feed
     * sets the presenter's refresh state to 0, and the following feed applies a reload that update
     * left pending.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onResume() {
        super.onResume();

        if (hasLocationPermission()) {
            if (adapter == null) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("REFRESHH ", "adapter is null");
                        swipeRefresh.setRefreshing(true);
                        loadPage();
                    }
                });
            }

            if (!isDishSearch && !isPeopleSearch && !isFollowing) {
                presenter.setRefreshState(0);
            }

            if (refreshPending && isFollowing) {
                refreshPending = false;
                resetAndReload();
            }
        }
    }

    /**
     * Checks for a pending reload of the following feed on every call, whatever the new visibility
     * value is.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (refreshPending && isFollowing) {
            refreshPending = false;
            resetAndReload();
        }
    }

    /**
     * Lets the host apply a reload of the following feed that update left pending. It does nothing
     * in other modes or when no reload is pending.
     */
    public void refreshIfPending() {
        if (refreshPending && isFollowing) {
            refreshPending = false;
            resetAndReload();
        }
    }

    /**
     * feedId is the meal id carried by a post_delete event.
     */
    private void removeFeed(String feedId) {
        if (adapter != null) {
            adapter.removeFeedById(feedId);
        }

    }

    /**
     * Both fine and coarse location must be granted; either one alone counts as no permission, and
     * onResume then loads nothing.
     */
    private boolean hasLocationPermission() {
        int fineLocPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isFineLocation = fineLocPermission == PackageManager.PERMISSION_GRANTED;

        int coarseLocPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isCoarseLocation = coarseLocPermission == PackageManager.PERMISSION_GRANTED;

        return isFineLocation && isCoarseLocation;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement FeedHost, or this cast throws ClassCastException.
        // host is later used for search, back, profile, report and rating actions.
        host = (FeedHost) getActivity();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Called by the pull gesture and by the new-posts notice, and both paths reload from page 1.
     */
    @Override
    public void onRefresh() {
        Log.v("REFRESHH", " called");
        AppUtils.recordTimedEvent("onPullToRefresh");
        resetAndReload();
    }

    /**
     * Clears the paging state and requests page 1. The old posts stay on screen until showFeeds
     * replaces the adapter. In the main feed, the presenter's refresh state is set to 1 until page
     * 1 arrives.
     */
    private void resetAndReload() {
        endReached = false;
        newFeedNotice.setVisibility(View.GONE);
        followMessage.setVisibility(View.GONE);
        if (!isDishSearch && !isPeopleSearch && !isFollowing) {

            presenter.setRefreshState(1);
        }
        successCount = 0;

        page = 1;
        loadPage();
    }


    @Override
    public void onStop() {
        super.onStop();
        // In the main feed, the presenter's refresh state is 1 while the fragment is stopped;
        // onResume sets it back to 0.
        if (!isDishSearch && !isPeopleSearch && !isFollowing) {
            presenter.setRefreshState(1);
        }
    }

    @Override
    public void onFeedClick(FeedModel model) {
        presenter.openPost(model);
    }

    @Override
    public void onCommentCountClick(FeedModel model) {
        openPostDetail(model);
    }

    @Override
    public void openPostDetail(FeedModel model) {
        // Started for a result, so the post the detail screen returns can replace the listed copy
        // in onActivityResult.
        Intent intent = new Intent(getContext(), FeedDetailActivity.class);
        intent.putExtra("feed", model);
        startActivityForResult(intent, 7);
    }

    @Override
    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onStoragePermissionDenied() {
        AppUtils.showStoragePermissionDialog(getActivity());
    }

    @Override
    public void onFollowChanged(boolean wasFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String avatarUrl) {
        // Called after a follow or unfollow has gone through. It hides the progress dialog,
        // records the change in AppUtils, and notifies every observer, this fragment included.
        hideDeleteProgress();
        followPending = true;
        if (app != null) {
            app.getAppUtils().setEventType("follow_unfollow");
            // wasFollowing is the state before the action, so the negation stored here is the
            // state after it. The toast wording follows the same rule.
            app.getAppUtils().setFollowing(!wasFollowing);
            app.getAppUtils().setUserFollowingId(userId);
            app.getAppUtils().setReviewCount(reviewCount);
            app.getAppUtils().setFollowerCount(followerCount);
            app.getAppUtils().setFirstName(firstName);
            app.getAppUtils().setLastName(lastName);
            app.getAppUtils().setProfileImageUrl(avatarUrl);

            app.getAppUtils().notifyChanged();

        }

        // A last name that is null, or equal to the text null, is left out of the toast.
        Toast.makeText(getContext()
            , (!wasFollowing ? "You are now following " + firstName + " " + (lastName != null && !lastName.equals("null") ? lastName : "") :
                    "You have unfollowed " + firstName + " " + (lastName != null && !lastName.equals("null") ? lastName : ""))
            , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 is shared by openPostDetail and onCommentClick. The post returned from the
        // detail screen replaces the listed copy.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null) {
            FeedModel model = (FeedModel) data.getSerializableExtra("feed");
            adapter.updateFeed(model);
        }
    }

    @Override
    public void onReactorsClick(FeedModel model) {
        Intent intent = new Intent(getContext(), ReactorUsersActivity.class);
        intent.putExtra("feed", model);
        startActivity(intent);
    }

    @Override
    public void onRestaurantClick(FeedModel feedModel) {
        Intent intent = new Intent(getActivity(), RestaurantDetailActivity.class);
        intent.putExtra("feed", feedModel);
        startActivity(intent);
    }

    @Override
    public void onReactClick(FeedModel model) {
        // Without a network, only a message is shown and nothing is sent.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showMessage("Please check your internet connection");
            return;
        }
        String messageFor = "notification_yum";
        // The presenter sends the like, and a notification_yum event carries the new reaction to
        // every observer. A current yum is broadcast as an empty reaction and any other value as
        // yum, so each tap toggles the reaction.
        presenter.likeFeed(model);
        app.getAppUtils().setEventType(messageFor);
        app.getAppUtils().setReactors(model.getReactorDetails());
        app.getAppUtils().setUserReaction((model.getUserReaction() != null && model.getUserReaction().equals("yum")) ? "" : "yum");
        app.getAppUtils().setMealId(model.getMealId());
        app.getAppUtils().notifyChanged();
    }

    @Override
    public void onProfileClick(UserProfileModel model) {
        host.openUserProfile(model);
    }

    @Override
    public void onReportClick(FeedModel model) {
        host.openReport(model);
    }

    @Override
    public void onEditClick(FeedModel model) {
        // RestaurantDetail is an inner class, so an outer UserLogsResponse instance is created
        // only to construct it from the post.
        UserLogsResponse userLogsResponse = new UserLogsResponse();
        UserLogsResponse.RestaurantDetail restaurantDetail = userLogsResponse.new RestaurantDetail(model);
        Intent intent = new Intent(getContext(), EditPostActivity.class);
        intent.putExtra("edit_post", true);
        intent.putExtra("post", restaurantDetail);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(final FeedModel model) {
        // Deletes only after the user confirms. The progress dialog shown on confirm is hidden by
        // onPostDeleted or onDeleteFailed.
        new MaterialDialog.Builder(getActivity())
            .title(R.string.are_you_sure)
            .content("This will permanently delete the post")
            .positiveText("DELETE")
            .negativeText("CANCEL")
            .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
            .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
            .onPositive((dialog, which) -> {
                dialog.dismiss();
                showDeleteProgress();
                if (presenter != null) {
                    presenter.deletePost(model);
                }

            })
            .onNegative((dialog, which) -> dialog.dismiss())
            .show();
    }


    @Override
    public void onPostDeleted(FeedModel model) {
        // Broadcasts post_delete with the meal id, so update removes the post here and in other
        // observers.
        hideDeleteProgress();
        showDeleteSuccess();
        app.getAppUtils().setEventType("post_delete");
        app.getAppUtils().setMealId(model.getMealId());
        app.getAppUtils().notifyChanged();

        // The user's post count is lowered only when the vision status is null or contains
        // success. The app helpers are then told to refresh user_logs_info.
        if (model.getGoogleVisionStatus() == null || model.getGoogleVisionStatus().contains("success")) {
            UserProfile.setPostCount(UserProfile.getPostCount() - 1);

            App app1 = (App) FacebookSdk.getApplicationContext();
            app1.getAppHelpers().setText("user_logs_info");
            app1.getAppHelpers().notifyChanged();
        }
    }

    @Override
    public void onDeleteFailed() {
        hideDeleteProgress();
        showDeleteError();
    }

    private void showDeleteSuccess() {
        new MaterialDialog.Builder(getActivity())
            .title("")
            .content("Your post has been deleted")
            .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
            .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
            .titleGravity(GravityEnum.CENTER)
            .positiveText("OK")
            .onPositive((dialog, which) -> dialog.dismiss())
            .show();
    }

    private void showDeleteError() {
        new MaterialDialog.Builder(getActivity())
            .titleGravity(GravityEnum.CENTER)
            .content("Unable to delete the post")
            .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
            .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
            .contentGravity(GravityEnum.CENTER)
            .buttonsGravity(GravityEnum.CENTER)
            .positiveText("OK")
            .onPositive((dialog, which) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onBitmapReady(Bitmap bitmap) {
        presenter.prepareShare(bitmap);
    }

    @Override
    public void onCommentClick(FeedModel model) {
        // Uses the same request code as openPostDetail, with an extra write_comment flag set to
        // true.
        Intent intent = new Intent(getContext(), FeedDetailActivity.class);
        intent.putExtra("feed", model);
        intent.putExtra("write_comment", true);
        startActivityForResult(intent, 7);
    }

    @Override
    public void onRatePost(FeedModel model) {
        host.openRating(model);
    }

    @Override
    public void onFollowClick(boolean isFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String avatarUrl) {
        // An unfollow asks for confirmation first, while a follow proceeds at once. Both show the
        // progress dialog, which onFollowChanged or onFollowFailed hides.
        if (isFollowing) {
            new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.are_you_sure_unfollow) + " " + (firstName == null ? "" : firstName) + " "
                    + (lastName == null ? "" : lastName) + " ?")
                .titleGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .positiveText(R.string.yes_unfollow)
                .negativeText(R.string.no_go_back)
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    showDeleteProgress();
                    presenter.followUser(isFollowing, userId, reviewCount, followerCount, firstName, lastName, avatarUrl);
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
        } else {
            showDeleteProgress();
            presenter.followUser(isFollowing, userId, reviewCount, followerCount, firstName, lastName, avatarUrl);
        }
    }

    @Override
    public void onMenuDetailClick(final FeedModel model) {
        FetchRestaurantPostsResponse fetchRestaurantPostsResponse = new FetchRestaurantPostsResponse();
        // Item is an inner class, so an outer FetchRestaurantPostsResponse instance is created
        // only to build it from the post.
        FetchRestaurantPostsResponse.Item item = fetchRestaurantPostsResponse.new Item(model);
        Intent intent = new Intent(getContext(), RestaurantDishDetailActivity.class);
        intent.putExtra("dish", item);
        startActivity(intent);
    }

    @Override
    public void onFollowFailed() {
        // Only hides the dialog; the follow state shown in the list is left as it was.
        hideDeleteProgress();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }


    public void insertFeedAtTop(FeedModel model) {
        // Before page 1 has come, as after the dashboard is recreated, there is no list yet; the
        // saved post then comes with page 1.
        if (adapter == null) {
            return;
        }
        // Adds the post at position 0 and gives the presenter the adapter's list, so both hold the
        // same posts, then scrolls to the top.
        this.adapter.insertFeed(0, model);
        presenter.setFeedModels(adapter.feedItems);
        recyclerView.smoothScrollToPosition(0);
    }


    public void updateFeed(FeedModel model) {
        if (adapter != null) {
            adapter.updateFeed(model);
        }
        // The host is told of the rating even when no list exists yet.
        host.onFeedRated(model);
    }

    @Override
    public void onNewFeedsAvailable() {
        // The notice stays visible until resetAndReload hides it.
        newFeedNotice.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (app != null) {
            // Removes the registration made in onCreate and onCreateView, so AppUtils stops
            // calling update on this fragment.
            app.getAppUtils().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reads the event type and its fields from the shared AppUtils, which the sender fills
        // before notifyChanged, and applies the change to the list. Unknown types are ignored.
        // Most changes are skipped while no adapter exists, but follow_unfollow in the following
        // feed still reloads or marks a reload as pending.
        if (app != null) {
            if (app.getAppUtils().getEventType().equals("post_delete")) {
                // For post_delete, the meal id names the post to drop.
                removeFeed(app.getAppUtils().getMealId());
            } else {
                if (app.getAppUtils().getEventType().equals("edit_post")) {
                    if (this.adapter != null) {
                        this.adapter.applyEdit(app.getAppUtils().getEditPost());

                    }
                } else {
                    if (app.getAppUtils().getEventType().equals("notification_yum")) {
                        if (this.adapter != null) {
                            this.adapter.updateReactions(app.getAppUtils().getMealId(), app.getAppUtils().getUserReaction(), app.getAppUtils().getReactors());

                        }
                    } else {
                        if (app.getAppUtils().getEventType().equals("notification_rated")) {
                            if (this.adapter != null) {
                                this.adapter.updateRating(app.getAppUtils().getReviewId(), app.getAppUtils().getMealId(), app.getAppUtils().getRating(), app.getAppUtils().getReviewText());

                            }
                        } else {
                            if (app.getAppUtils().getEventType().equals("comment_added")) {
                                if (this.adapter != null) {
                                    this.adapter.updateCommentCount(app.getAppUtils().getMealId(), app.getAppUtils().getCommentsCount());

                                }
                            } else {
                                if (app.getAppUtils().getEventType().equals("follow_unfollow")) {
                                    // In the following feed, a follow change decides whether the
                                    // list reloads now or after the next resume or visibility
                                    // change.
                                    if (isFollowing) {
                                        if (!app.getAppUtils().isFollowing() && adapter != null) {
                                            //removed relevant feeds out of list since user no longer follows them
                                            adapter.removeFeedsByUser(app.getAppUtils().getUserFollowingId());
                                        }

                                        // onFollowChanged sets followPending before notifyChanged,
                                        // so this branch sees it during that same notification.
                                        if (followPending) {
                                            // the follow change was made from this fragment
                                            resetAndReload();
                                            followPending = false;
                                            refreshPending = false;
                                        } else {
                                            refreshPending = true;
                                        }

                                    } else {
                                        //update is following
                                        if (adapter != null) {
                                            // Other modes only update the follow state shown for
                                            // that user's posts, passing the negation of the
                                            // stored following flag.
                                            adapter.updateFollowState(!app.getAppUtils().isFollowing(), app.getAppUtils().getUserFollowingId());
                                        }
                                    }

                                } else {
                                    if (app.getAppUtils().getEventType().equals("edit_review")) {
                                        if (adapter != null) {
                                            // For edit_review, the review id travels in the meal
                                            // id field.
                                            String reviewId = app.getAppUtils().getMealId();
                                            String message = app.getAppUtils().getReviewText();
                                            adapter.updateFeedText(reviewId, message);

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by delete and follow actions. It does nothing when the dialog is already added or the
     * fragment is detached, so repeated calls show only one dialog.
     */
    public void showDeleteProgress() {
        if (progressDialog != null) {
            if (progressDialog.isAdded() || getActivity() == null) {
                return;
            }
            progressDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    public void hideDeleteProgress() {
        if (progressDialog != null) {
            // Dismissing only when added lets this be called even when no dialog is showing.
            if (progressDialog.isAdded()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the mode flags and search input under the same keys onCreateView reads back.
        outState.putBoolean("isfollowing", isFollowing);
        outState.putBoolean("showHeader", showHeader);
        outState.putBoolean("isPeopleSearch", isPeopleSearch);
        outState.putBoolean("isDishSearch", isDishSearch);
        outState.putString("searchText", searchText);
        // The id list is copied into an ArrayList because Bundle stores string lists only as
        // ArrayList.
        outState.putStringArrayList("searchUserIds", searchUserIds == null ? null : new ArrayList<>(searchUserIds));
    }

    /**
     * Implemented by the hosting activity and obtained by the cast in onAttach. onSearchClicked
     * and onBackClicked are wired only in search modes, and onFeedRated is called by updateFeed.
     */
    public interface FeedHost {

        void openRating(FeedModel item);

        void openUserProfile(UserProfileModel profile);

        void openReport(FeedModel item);

        void onSearchClicked();

        void onFeedRated(FeedModel item);

        void onBackClicked();
    }
}
