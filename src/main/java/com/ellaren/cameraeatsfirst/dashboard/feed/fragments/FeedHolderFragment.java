/*
 * Hosts two feed pages under a tab bar and passes events both ways. Inward, the upload, update and
 * refresh calls reach the FeedFragment pages through the pager adapter, and uploads and edits go
 * only to the first page. Outward, each FeedHost method this fragment implements is forwarded
 * unchanged to the activity captured in onAttach. Tapping the search area opens
 * SearchPeopleActivity. The view and adapter are built once in onCreateView and reused on every
 * later call.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.SearchPeopleActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedHolderFragment extends Fragment implements FeedFragment.FeedHost {
    private View rootView;
    private TabLayout tabLayout;
    private FeedPagerAdapter pagerAdapter;

    private LinearLayout searchArea;

    /**
     * Holds the activity cast to FeedHost in onAttach and becomes null after onDetach, so the
     * forwarding methods below assume the fragment is attached.
     */
    private FeedFragment.FeedHost listener;

    private ViewPager viewPager;


    public static FeedHolderFragment newInstance() {
        return new FeedHolderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Records the timed upload event, then places the model at the top of the first page;
     * onCreateView must already have built the adapter.
     */
    public void onImageUploaded(FeedModel model) {
        AppUtils.recordTimedEvent("ImageUpload");
        pagerAdapter.insertIntoFirst(model);
    }

    /**
     * Only the first page receives the updated model; the second page is not told.
     */
    public void onFeedUpdated(FeedModel model) {
        pagerAdapter.updateFirst(model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the existing pager and adapter instead of inflating and
        // wiring a second set.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_feed_holder, container, false);


        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_feed_holder_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_feed_holder_tabs);
        searchArea = (LinearLayout) rootView.findViewById(R.id.fragment_feed_holder_search_area);

        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // The transition override runs after startActivity and is skipped when the fragment has no
        // activity.
        searchArea.setOnClickListener(view -> {
            AppUtils.recordTimedEvent("onTapsearchPeopleAndDish");
            startActivity(new Intent(getActivity(), SearchPeopleActivity.class));
            if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_right);
            }
        });

        return rootView;
    }

    private void setupPager(ViewPager viewPager) {
        // Without an activity no adapter is built and pagerAdapter stays null, which refreshFeeds
        // checks before use.
        if(getActivity() == null) {
            return;
        }
        pagerAdapter = new FeedPagerAdapter(getActivity().getSupportFragmentManager());

        // Order matters: index 0 is the page that insertIntoFirst and updateFirst write to, and
        // getItem records its events by the same indexes.
        pagerAdapter.addPage(FeedFragment.newInstance(false, false), "Feed");
        pagerAdapter.addPage(FeedFragment.newInstance(false, true), "Following");

        viewPager.setAdapter(pagerAdapter);
    }

    public void refreshFeeds() {
        // Does nothing until setupPager has built the adapter; after that it calls each page's
        // refreshIfPending in page order.
        if (pagerAdapter != null) {
            pagerAdapter.refreshAll();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement FeedHost.
        listener = ((FeedFragment.FeedHost) getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void openRating(FeedModel feedModel) {
        listener.openRating(feedModel);
    }

    @Override
    public void onFeedRated(FeedModel feedModel) {
        listener.onFeedRated(feedModel);
    }

    @Override
    public void openReport(FeedModel feedModel) {
        listener.openReport(feedModel);
    }

    @Override
    public void openUserProfile(UserProfileModel userProfileModel) {
        listener.openUserProfile(userProfileModel);
    }

    @Override
    public void onSearchClicked() {
        listener.onSearchClicked();
    }

    @Override
    public void onBackClicked() {
        listener.onBackClicked();
    }

    /**
     * Keeps pages and titles in two parallel lists indexed by position; addPage appends to both,
     * so index i in one always matches index i in the other.
     */
    class FeedPagerAdapter extends FragmentPagerAdapter {
        private final List<FeedFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void refreshAll() {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).refreshIfPending();
            }
        }

        public void updateFirst(FeedModel m) {
            fragments.get(0).updateFeed(m);
        }

        public void insertIntoFirst(FeedModel m) {
            fragments.get(0).insertFeedAtTop(m);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that position yet, so these events mark page creation rather than every tab
            // switch. Positions above 1 record nothing.
            if(position == 0)
            {
                AppUtils.recordTimedEvent("onTapFeedTabSection");
            }else if(position ==1)
            {
                AppUtils.recordTimedEvent("onTapFollowingScreen");
            }
            return fragments.get(position);
        }

        /**
         * After the activity is recreated the fragment manager gives back the pages it restored, not
         * the prebuilt ones; the list then holds those, so updates reach the pages on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FeedFragment fragment = (FeedFragment) super.instantiateItem(container, position);
            // This is set, not add, so the slot must already exist: every page has to be added
            // through addPage before the adapter is attached to the pager.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(FeedFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
