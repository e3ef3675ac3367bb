/*
 * Hosts a two-tab search screen, with Dish at index 0 and People at index 1, sharing one text
 * field. Typing is debounced. Each change cancels the pending timer, and a new one sends the text
 * to every tab's fragment 600 ms after the last change, or resets them when the text is empty. The
 * keyboard's search action opens a feed for the ids the current tab holds. Fragments call back
 * through SearchPeopleListener to open feeds or profiles. Feeds are started with request code 23,
 * and a successful result closes this screen as well.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchPeopleActivity extends AppCompatActivity implements TextWatcher, SearchPeopleFragment.SearchPeopleListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AutoCompleteTextView searchInput;
    /**
     * Holds the most recently scheduled timer so the next text change can cancel it before it
     * fires.
     */
    private Timer debounceTimer;
    private ImageView backArrow;
    /**
     * Kept as a field so the timer task can reach the fragments the adapter holds.
     */
    private SearchPagerAdapter pagerAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);
        this.viewPager = findViewById(R.id.viewpager);
        this.searchInput = findViewById(R.id.activity_search_header_autocomplete_textview);
        this.backArrow = findViewById(R.id.header_back_arrow);
        // The adapter is attached before the tab layout is linked, so the tabs can take their
        // titles from it.
        setupPager(this.viewPager);
        this.tabLayout = findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // The back arrow closes with the same reverse slide as the system back key.
        this.backArrow.setOnClickListener((v) -> {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        });
        this.searchInput.addTextChangedListener(this);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        setupSearchListener();
    }

    private void setupSearchListener() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action lets
                // the text view handle it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    int currentItem = viewPager.getCurrentItem();
                    // Index 0 is the dish tab and 1 the people tab, matching the order in
                    // setupPager. getItem returns the instance the adapter holds, which
                    // instantiateItem keeps in step with the page on screen.
                    if (currentItem == 0) {
                        AppUtils.recordTimedEvent("onTapDishSearch");
                        ArrayList<String> dishIds = ((SearchPeopleFragment) ((SearchPagerAdapter) viewPager.getAdapter())
                                .getItem(0)).getDishIds();
                        onDishPostsRequested(dishIds, searchInput.getText().toString());
                    } else if (currentItem == 1) {
                        AppUtils.recordTimedEvent("onTapUserSearch");
                        ArrayList<String> userIds = ((SearchPeopleFragment) ((SearchPagerAdapter) viewPager.getAdapter())
                                .getItem(1)).getUserIds();
                        openFeedForUsers(userIds, searchInput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void setupPager(ViewPager pager) {
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        // This order fixes the indexes used by the editor action and the tab titles.
        // newInstance(false) builds the dish search and newInstance(true) the people search.
        pagerAdapter.addFragment(SearchPeopleFragment.newInstance(false), "Dish");
        pagerAdapter.addFragment(SearchPeopleFragment.newInstance(true), "People");
        pager.setAdapter(pagerAdapter);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Cancelling here means only the last pause in typing triggers a search. Example: typing "p",
     * "i", "e" 200 ms apart cancels the first two timers, and one search for "pie" fires 600 ms
     * after the "e".
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.debounceTimer != null) {
            this.debounceTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void afterTextChanged(final Editable editable) {
        // A new Timer is needed each time because a cancelled Timer cannot schedule again. The
        // task runs on the timer's own thread, which is why the fragments post their view changes
        // to the main looper.
        this.debounceTimer = new Timer();
        this.debounceTimer
                .schedule(
                        new TimerTask() {
                            public void run() {
                                if (editable != null) {
                                    // searchFragments ignores blank text, so for an empty field
                                    // only the reset below has any effect. Example: clearing the
                                    // field to "" skips the search and shows each tab's default
                                    // prompt.
                                    if (SearchPeopleActivity.this.pagerAdapter != null) {
                                        SearchPeopleActivity.this.pagerAdapter.searchFragments(editable.toString());
                                    }
                                    if ((editable.toString().isEmpty()) && (SearchPeopleActivity.this.pagerAdapter != null)) {
                                        SearchPeopleActivity.this.pagerAdapter.resetFragments();
                                    }
                                }
                            }
                        }, 600L);
    }

    /**
     * Opens the feed for one user's posts along with the search text. Request code 23 ties the
     * result back to onActivityResult.
     */
    @Override
    public void onUserPostsRequested(String userId, String searchText) {
        Intent i = new Intent(this, FeedActivity.class);
        i.putExtra("userId", userId);
        i.putExtra("searchText", searchText);
        startActivityForResult(i, 23);
        overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_right);
    }

    /**
     * Opens one feed covering every user id currently listed in the people tab.
     */
    public void openFeedForUsers(ArrayList<String> userIds, String searchText) {
        Intent i = new Intent(this, FeedActivity.class);
        i.putExtra("userIds", userIds);
        i.putExtra("searchText", searchText);
        startActivityForResult(i, 23);
        overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_right);
    }

    /**
     * Opens one feed covering the given dish ids, with the same request code as the other feed
     * launches.
     */
    @Override
    public void onDishPostsRequested(ArrayList<String> dishIds, String searchText) {
        AppUtils.recordTimedEvent("onTapViewPostsFromUserSearch");
        Intent i = new Intent(this, FeedActivity.class);
        i.putExtra("dishIds", dishIds);
        i.putExtra("searchText", searchText);
        startActivityForResult(i, 23);
        overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_right);
    }

    /**
     * The profile is started without a request code, so returning from it always leaves this
     * screen open.
     */
    @Override
    public void onUserProfileTapped(UserProfileModel peopleModel) {
        AppUtils.recordTimedEvent("onTapUserProfileFromUserSearch");
        Intent i = new Intent(this, UserProfileActivity.class);
        i.putExtra("userProfileModel", peopleModel);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from a feed started here closes the search screen too; any other result
        // leaves it open.
        if ((requestCode == 23) && (resultCode == RESULT_OK)) {
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    /**
     * The keyboard forced open in onCreate is hidden whenever this screen pauses.
     */
    protected void onPause() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

    /**
     * Titles and fragments are parallel lists. addFragment appends to both, so index i matches in
     * each. The instances held here, the ones the pager shows, are the ones searched and reset.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        private final List<SearchPeopleFragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each held fragment switches to its default prompt; a fragment with no context skips the
         * change.
         */
        public void resetFragments() {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).showDefaultState();
            }
        }

        public void searchFragments(String query) {
            // Blank or whitespace-only text returns without touching any fragment.
            if ((query == null) || (query.trim().equalsIgnoreCase(""))) {
                return;
            }
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).search(query);
            }
        }

        /**
         * Returns the held instance; the casts in setupSearchListener rely on every page being a
         * SearchPeopleFragment.
         */
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * After the activity is recreated the fragment manager gives back the pages it restored, not
         * the prebuilt ones; the list then holds those, so searches reach the pages on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SearchPeopleFragment fragment = (SearchPeopleFragment) super.instantiateItem(container, position);
            // Replacing by position needs an entry already there, which addFragment provides for
            // every page.
            fragments.set(position, fragment);
            return fragment;
        }

        /**
         * The page count is simply the number of fragments added, two here.
         */
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(SearchPeopleFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
