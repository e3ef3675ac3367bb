/*
 * Shows the detail of one feed item: a collapsing app bar with a square food image and two header
 * views, above a vertical list driven by FeedDetailAdapter. Views are bound once in onCreateView.
 * The fragment registers itself for app bar offset changes so it can show the toolbar header only
 * while the bar is fully collapsed. Taps in the list go to the host activity, which the adapter
 * receives as its listener.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedDetailAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenterContract;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.HeaderView;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;

public class FeedDetailFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener{

    AppBarLayout appBar;
    HeaderView headerView;
    HeaderView floatHeaderView;

    private CollapsingToolbarLayout collapsingToolbar;
    private SquareImageView squareImage;
    private RecyclerView recyclerView;
    private FeedModel feedModel;
    private FeedPresenterContract dataSource;
    /**
     * Tracks whether headerView is currently GONE, so onOffsetChanged calls setVisibility only
     * when the collapsed state changes. It starts false, so the first offset short of full
     * collapse hides the header.
     */
    private boolean headerHidden = false;
    private FeedDetailAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context rather than the fragment's, so the presenter gets no
        // reference to the hosting activity through this argument.
        dataSource = new FeedPresenter(getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feed_detail, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View parent) {
        appBar = (AppBarLayout) parent.findViewById(R.id.fragment_feed_detail_app_bar);
        headerView = (HeaderView) parent.findViewById(R.id.fragment_feed_detail_toolbar_header_view);
        floatHeaderView = (HeaderView) parent.findViewById(R.id.float_header_view);
        collapsingToolbar = (CollapsingToolbarLayout) parent.findViewById(R.id.toolbar_layout);
        squareImage = (SquareImageView) parent.findViewById(R.id.image_food);
        // From here on, every app bar scroll calls onOffsetChanged below.
        appBar.addOnOffsetChangedListener(this);
        
        recyclerView = (RecyclerView) parent.findViewById(R.id.fragment_feed_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The host activity takes the adapter's taps, so it must implement FeedDetailListener.
        adapter = new FeedDetailAdapter((FeedDetailAdapter.FeedDetailListener) getActivity());
        recyclerView.setAdapter(adapter);

        // Gives the adapter the fragment's current feedModel right after the adapter is attached,
        // so the list is built from it.
        adapter.setFeed(feedModel);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Turns the offset into a collapse fraction. With a scroll range of 300, an offset of -300
        // gives 1, so the bar is fully collapsed and the header is shown; -150 gives 0.5, so the
        // header is hidden. If the range is 0, the division gives NaN or Infinity, neither branch
        // matches, and the header keeps its current state.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        // show the toolbar header only when the app bar is fully collapsed
        if(percentage == 1f && headerHidden) {
            headerView.setVisibility(View.VISIBLE);
            headerHidden = !headerHidden;
        } else if (percentage < 1f && !headerHidden) {
            headerView.setVisibility(View.GONE);
            headerHidden = !headerHidden;
        }
    }
}
