/*
 * Shows search results for one tab, people or dishes. A boolean argument set in newInstance and
 * read in onCreate picks the tab. The host activity calls search and showDefaultState. Searches
 * run through a presenter and repository, and results come back through the SearchResultsView
 * methods into one results adapter. The screen then switches between the list and an empty-state
 * panel made of an image and two texts. The people tab also observes the app's utilities object,
 * so follow changes update its rows. The host must implement SearchPeopleListener, and that
 * listener is passed to the adapter for row taps.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.presenter.SearchPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.repository.SearchRepositoryImpl;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchDishResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchPeopleFragment extends Fragment implements SearchResultsView, Observer {

    private static final String ARG_IS_PEOPLE_SEARCH = "search_type";
    /**
     * Set only from the arguments in onCreate; the default false means the dish tab.
     */
    private boolean isPeopleSearch = false;
    private SearchPeopleListener listener;
    private RecyclerView recyclerView;
    private View rootView;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView emptyImage;
    /**
     * Built once with the initial lists and listener; later results replace its lists through its
     * setters.
     */
    private SearchResultsAdapter resultsAdapter;
    private SearchPresenter searchPresenter;
    /**
     * Starting empty lists for the adapter, each replaced by the next result list of its kind.
     */
    private List<SearchPeopleResponse.SearchPeopleModel> peopleModels = new ArrayList<>();
    private List<SearchDishResponse.SearchDishModel> dishMenuItemModels = new ArrayList<>();
    /**
     * Set only for the people tab, and then used to unregister in onDestroy.
     */
    private App app;

    /**
     * The flag travels in the arguments bundle, so a fragment recreated by the system keeps its
     * tab type.
     */
    public static SearchPeopleFragment newInstance(boolean isSearchingPeople) {
        SearchPeopleFragment fragment = new SearchPeopleFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PEOPLE_SEARCH, isSearchingPeople);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isPeopleSearch = getArguments().getBoolean(ARG_IS_PEOPLE_SEARCH);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view already built, so the adapter, presenter and observer registration are set
        // up once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_searchfeed_list, container, false);
        recyclerView = rootView.findViewById(R.id.fragment_search_people_recycler_view);
        emptyImage = rootView.findViewById(R.id.fragment_search_people_primary_image);
        titleText = rootView.findViewById(R.id.fragment_search_people_primary_text);
        subtitleText = rootView.findViewById(R.id.fragment_search_people_secondary_text);

        // The listener comes from onAttach, which runs before onCreateView, so here it is the host
        // activity.
        resultsAdapter = new SearchResultsAdapter(dishMenuItemModels, peopleModels, listener, isPeopleSearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(resultsAdapter);
        // Until this line has run, search returns early because searchPresenter is still null.
        searchPresenter = new SearchPresenter(this, new SearchRepositoryImpl());

        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // handle taps.
        recyclerView.setOnTouchListener((v, event) -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
        });

        // Only the people tab registers, because only its rows carry follow state.
        if (getActivity() != null && isPeopleSearch) {
            app = (App) getActivity().getApplication();
            app.getAppUtils().addObserver(this);
        }

        showPlaceholder();
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        // app is null for the dish tab, so there is nothing to remove.
        if (app != null) {
            app.getAppUtils().deleteObserver(this);
        }
    }

    public void showNoResults(String query) {
        // Posted to the main looper because this can be called from the Timer thread. Once the
        // fragment is detached getContext() returns null, and nothing is shown.
        if (getContext() == null) {
            return;
        }
        new Handler(this.getContext().getMainLooper()).post(() -> {
            setResultsVisible(false);
            emptyImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), isPeopleSearch
                    ? R.drawable.empty_search : R.drawable.empty_post));
            titleText.setText("No results for \"" + query + "\"");
            subtitleText.setText(R.string.try_again_different_keyword);
        });
    }

    /**
     * Posted to the main looper like showNoResults, restoring the tab's search image and prompt
     * texts.
     */
    public void showDefaultState() {
        if (getContext() == null) {
            return;
        }
        new Handler(this.getContext().getMainLooper()).post(() -> {
            setResultsVisible(false);
            emptyImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.search_thin));
            titleText.setText(getResources().getString(isPeopleSearch ? R.string.search_people : R.string.search_by_dish_name));
            subtitleText.setText(getResources().getString(isPeopleSearch ? R.string.follow_other_foodies : R.string.find_food_that));
        });
    }

    public void search(String query) {
        // Blank text, or a view not yet created, makes this a no-op. Example: "  " trims to "" and
        // returns.
        if ((query == null) || (query.trim().equalsIgnoreCase("")) || searchPresenter == null) {
            return;
        }
        if (isPeopleSearch) {
            AppUtils.recordTimedEvent("onTapSearchUserFromKeyboardOnSearchPage");
            searchPresenter.searchPeople(query);
        } else {
            AppUtils.recordTimedEvent("onTapSearchDishFromKeyboardOnSearchPage");
            searchPresenter.searchDishes(query);
        }
    }

    /**
     * Called from onCreateView on the main thread, so it sets the views directly without posting.
     * The image keeps whatever drawable the layout gives it.
     */
    private void showPlaceholder() {
        this.recyclerView.setVisibility(View.GONE);
        this.emptyImage.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.VISIBLE);
        this.subtitleText.setVisibility(View.VISIBLE);
        this.titleText.setText(getString(isPeopleSearch ? R.string.search_people : R.string.search_by_dish_name));
        this.subtitleText.setText(getString(isPeopleSearch ? R.string.follow_other_foodies : R.string.find_food_that));
    }

    /**
     * The list and the three empty-state views always get opposite visibilities. Each change is
     * posted to the main looper because callers may be on the timer thread.
     */
    private void setResultsVisible(final boolean isVisible) {
        if (getContext() == null) {
            return;
        }
        new Handler(this.getContext().getMainLooper()).post(() -> {
            SearchPeopleFragment.this.recyclerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            SearchPeopleFragment.this.emptyImage.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            SearchPeopleFragment.this.titleText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            SearchPeopleFragment.this.subtitleText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        });
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the listener, so every host of this fragment must.
        if ((context instanceof SearchPeopleListener)) {
            this.listener = ((SearchPeopleListener) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement SearchPeopleListener");
        }
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity it left.
        this.listener = null;
    }

    /**
     * The list goes to the adapter even when empty, so old rows are dropped. Example: a search for
     * "zzz" that returns [] clears the rows and shows No results for "zzz".
     */
    public void showPeopleResults(List<SearchPeopleResponse.SearchPeopleModel> peopleModels, String query) {
        this.peopleModels = peopleModels;
        if (peopleModels.size() == 0) {
            if (resultsAdapter != null) resultsAdapter.setPeopleModels(peopleModels);
            setResultsVisible(false);
            showNoResults(query);
        } else {
            setResultsVisible(true);
            if (resultsAdapter != null) {
                resultsAdapter.setPeopleModels(peopleModels);
            }
        }
    }

    /**
     * Same flow as showPeopleResults, applied to the dish list.
     */
    public void showDishResults(List<SearchDishResponse.SearchDishModel> dishModels, String query) {
        this.dishMenuItemModels = dishModels;
        if (dishModels.size() == 0) {
            if (resultsAdapter != null) resultsAdapter.setDishModels(dishModels);
            setResultsVisible(false);
            showNoResults(query);
        } else {
            setResultsVisible(true);
            if (resultsAdapter != null) {
                resultsAdapter.setDishModels(dishModels);
            }
        }
    }

    /**
     * Only the people tab is registered, so app is set whenever this runs. Only a
     * "follow_unfollow" action refreshes the list, flipping the followed user's rows.
     */
    public void update(Observable o, Object arg) {
        if (app.getAppUtils().getEventType().equals("follow_unfollow")) {
            resultsAdapter.toggleFollow(app.getAppUtils().getUserFollowingId());
        }
    }

    /**
     * Ids come from the adapter, which holds the latest results; the activity's search action uses
     * them to open a feed.
     */
    public ArrayList<String> getUserIds() {
        return resultsAdapter.getUserIds();
    }

    public ArrayList<String> getDishIds() {
        return resultsAdapter.getDishIds();
    }

    /**
     * Implemented by the host activity and called through the adapter when a result row is tapped.
     */
    public interface SearchPeopleListener {
        void onUserPostsRequested(String userId, String searchText);

        void onDishPostsRequested(ArrayList<String> dishIds, String searchText);

        void onUserProfileTapped(UserProfileModel peopleModel);
    }
}
