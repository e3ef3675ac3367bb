/*
 * Lists one user's followers or followings in a RecyclerView and acts as the PeopleSearchView that
 * the presenter reports to. The first page is requested from onCreateView. Later pages come
 * through the EndlessScrollListener, a swipe or a clear request triggers a refresh, and every text
 * change starts a search. Three flags coordinate paging: isLoadingMore blocks repeat requests
 * until hideProgress clears it, and lastPage or searchShown stop further page loads. From onCreate
 * to onDestroy the fragment observes the App's EventState, and it hands row actions to the
 * Listener passed into newInstance.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.EndlessScrollListener;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.FollowPeopleAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.FollowerListContract;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.FollowerListPresenter;
import com.ellaren.cameraeatsfirst.utils.observable.EventState;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Followers (following false) or following (following true) list of a profile, paged and
 * searchable. A "follow_unfollow" event updates the rows.
 */
public class FollowUnfollowListFragment extends Fragment implements PeopleSearchView,
        FollowPeopleAdapter.OnPeopleActionListener, SwipeRefreshLayout.OnRefreshListener, Observer {

    /**
     * Public so that the component's inject call in onCreate can fill it.
     */
    public CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Set only by newInstance, so it can be null. Every use checks it first.
     */
    private Listener listener;
    /**
     * Passed to the presenter, and it also chooses the search hint and the empty-list message.
     */
    private boolean following;
    /**
     * Combined with following in update to decide whether follow events add or remove rows.
     */
    private boolean ownProfile;
    private String userId;
    /**
     * Created in onCreate, before any view exists. The first page is only requested later, from
     * onCreateView.
     */
    private FollowerListContract presenter;
    private FollowPeopleAdapter adapter;
    private View rootView;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyText;
    private ProgressBar progressBar;
    private App app;
    /**
     * Written by setLastPageReached. It is one of the two flags that make isLastPage true.
     */
    private boolean lastPage = false;
    private boolean searchShown = false;
    /**
     * Set true just before each page request and reset only in hideProgress, which the presenter's
     * reply callbacks call.
     */
    private boolean isLoadingMore = false;

    /**
     * The values go into fields, not setArguments, so they exist only on this instance. A fragment
     * built with the bare constructor has following and ownProfile false and userId null.
     */
    public static FollowUnfollowListFragment newInstance(Listener listener, boolean following, boolean ownProfile, String userId) {
        FollowUnfollowListFragment fragment = new FollowUnfollowListFragment();
        fragment.listener = listener;
        fragment.following = following;
        fragment.ownProfile = ownProfile;
        fragment.userId = userId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be an App, because the component and the event hub are both read
        // from it.
        app = (App) getContext().getApplicationContext();
        app.getAppComponent().inject(this);
        // The presenter receives userId, following and ownProfile as newInstance left them, so
        // newInstance has to run before onCreate.
        presenter = new FollowerListPresenter(getContext(), this, userId, following, ownProfile);
        // A null userId reaches the adapter as "", while the presenter still receives null.
        adapter = new FollowPeopleAdapter(this, userId == null ? "" : userId);
        // Registered here and removed in onDestroy, so events keep arriving while only the view is
        // destroyed. update touches the adapter, which outlives the view.
        app.getAppUtils().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the first inflated view when the fragment's view is recreated, so the listeners,
        // the adapter binding and the first page request below run once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_follow_unfollow_list, container, false);
        searchInput = rootView.findViewById(R.id.follow_list_search);
        swipeRefreshLayout = rootView.findViewById(R.id.follow_list_swipe_refresh);
        emptyText = rootView.findViewById(R.id.follow_list_empty_text);
        progressBar = rootView.findViewById(R.id.follow_list_progressbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.follow_list_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // isLastPage and isLoading report this fragment's own flags, so any page request the
        // listener makes goes through onLoadMore.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected void onLoadMore() {
                // The flag is set before the call, so a reply that arrives synchronously can still
                // clear it through hideProgress.
                isLoadingMore = true;
                presenter.loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return lastPage || searchShown;
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        searchInput.setHint(following ? "Search following" : "Search followers");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the trimmed text, clearing the field included. An entry of only
                // spaces arrives as "".
                presenter.search(s.toString().trim());
            }
        });
        // marked as loading, so the list's first layout does not ask for the same page again
        isLoadingMore = true;
        presenter.loadNextPage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These two calls undo the presenter creation and addObserver made in onCreate.
        presenter.onDetach();
        app.getAppUtils().deleteObserver(this);
    }

    @Override
    public void onRefresh() {
        // A swipe asks the presenter to reload. The spinner stops when a reply callback reaches
        // hideProgress.
        presenter.refresh();
    }

    /**
     * Clears the flag that guards paging. The null checks let it run before onCreateView has found
     * the views.
     */
    private void hideProgress() {
        isLoadingMore = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public String getSearchText() {
        // Null before onCreateView has run, otherwise the trimmed text: "  ann " gives "ann".
        return searchInput == null ? null : searchInput.getText().toString().trim();
    }

    @Override
    public void setLastPageReached(boolean reached) {
        // true once the last page has arrived, so scrolling asks for no more pages
        lastPage = reached;
    }

    @Override
    public void setEmptyState(boolean empty) {
        // true hides the "no results" text, false shows it
        if (emptyText != null && empty) {
            emptyText.setVisibility(View.GONE);
        } else if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void stopLoading() {
        hideProgress();
    }

    @Override
    public void showPeople(List<SearchPeopleResponse.SearchPeopleModel> people) {
        // Replaces the adapter's rows, while appendPeople below adds to them. Both clear the
        // loading flag first.
        hideProgress();
        adapter.setPeople(people);
    }

    @Override
    public void appendPeople(List<SearchPeopleResponse.SearchPeopleModel> people) {
        hideProgress();
        adapter.appendPeople(people);
    }

    @Override
    public void showEmptyList(boolean empty) {
        // true when the first page is empty: the list is cleared and the empty text shown
        if (empty) {
            // The explicit notify after clear redraws the emptied list. Passing false leaves the
            // list and the text as they are and does not reset isLoadingMore.
            adapter.clear();
            adapter.notifyDataSetChanged();
            emptyText.setText(following ? "Not following anyone yet" : "No followers yet");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmptyFirstPage() {
        // Only stops the progress. The empty message comes from showEmptyList.
        hideProgress();
    }

    @Override
    public void onLoadError() {
        hideProgress();
        showError("Failed to get data");
    }

    @Override
    public void setSearchShown(boolean shown) {
        // true while search results are shown; they come in one page
        searchShown = shown;
    }

    @Override
    public void showNoResults(String query) {
        // Sets the message without changing visibility: for "pizza" the text reads No results for
        // "pizza", and it shows only if setEmptyState(false) or showEmptyList(true) has made it
        // visible.
        hideProgress();
        adapter.clear();
        adapter.notifyDataSetChanged();
        emptyText.setText("No results for \"" + query + "\"");
    }

    @Override
    public void onFollowToggled(boolean isCurrentlyFollowing, String followingUserId, int followingReviewCount,
                                int followingFollowerCount, String followingFirstName,
                                String followingLastName, String followingImageUrl) {
        // The row's follow data goes to the listener unchanged. Rows change only in update, when a
        // follow_unfollow event arrives.
        if (listener != null) {
            // The user id fills the listener's second parameter and the image url its last.
            listener.confirmUnfollow(isCurrentlyFollowing, followingUserId, followingReviewCount,
                    followingFollowerCount, followingFirstName, followingLastName, followingImageUrl);
        }
    }

    @Override
    public void onUserProfileClicked(UserProfileModel profile) {
        if (listener != null) {
            listener.openUserProfile(profile);
        }
    }

    @Override
    public void onClearRequested() {
        // Handled the same way as a swipe refresh.
        presenter.refresh();
    }

    /**
     * The own following list adds a newly followed person on top and drops an unfollowed one.
     * Other lists only change the row's follow state.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Ignores other observables, and any event that arrives before onCreate has built the
        // adapter.
        if (!(o instanceof EventState) || adapter == null) {
            return;
        }
        EventState event = (EventState) o;
        if (!"follow_unfollow".equals(event.getEventType())) {
            return;
        }
        // True only for the user's own following list. Another user's following list, or any
        // followers list, gives false.
        boolean ownFollowingList = ownProfile && following;
        if (event.isFollowing()) {
            adapter.followPerson(true, event.getUserFollowingId(), event.getReviewCount(), event.getFollowerCount(),
                    event.getFirstName(), event.getLastName(), event.getProfileImageUrl(), ownFollowingList);
        } else {
            adapter.unfollowPerson(event.getUserFollowingId(), true, ownFollowingList);
        }
    }

    /**
     * Implemented by the host screen. Each call is skipped while the listener is null.
     */
    public interface Listener {
        void openUserProfile(UserProfileModel model);

        void confirmUnfollow(boolean previousFollowState, String displayName, int reviewCount,
                             int followerCount, String firstName, String lastName, String email);
    }
}
