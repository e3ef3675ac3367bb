/*
 * Lists the users who reacted to one feed post and keeps their follow state in step with the rest
 * of the app. onCreate reads the FeedModel from the "feed" extra and asks the presenter to fetch
 * reactors. The presenter calls back into showReactors and the loading methods. The activity also
 * observes the shared AppUtils object, so a follow or unfollow made elsewhere is pushed to the
 * list adapter through update. Observer registration in onCreate is paired with removal in
 * onDestroy, and so is the presenter's view.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.ReactorListAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedListPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReactorListPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ReactorUsersActivity extends AppCompatActivity implements ReactorListAdapter.ReactorClickListener, ReactorListCallback , Observer {
    FeedListPresenter presenter;
    private ProgressBar progressBar;
    private RecyclerView recycler;
    private ReactorListAdapter adapter;
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ReactorListPresenter(getApplicationContext());
        presenter.setView(this);

        if(getApplication()!=null){
            app = (App)getApplication();
        }
        ((App)getApplicationContext()).getAppUtils().addObserver(this);

        setContentView(R.layout.activity_reacted_users);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title leaves only the up arrow in the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bindViews();
        // Without a "feed" extra no fetch is started, and the list and progress bar stay in their
        // initial state.
        FeedModel feed = (FeedModel) getIntent().getSerializableExtra("feed");
        if (feed != null){
            presenter.fetchReactors(feed);
        }
    }

    private void bindViews(){
        progressBar = findViewById(R.id.reacted_users_progressbar);
        recycler = findViewById(R.id.reacted_users_recyclerview);
        recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void showReactors(List<FetchReactorListResponse.ReactorUser> posts) {
        // A new adapter is created for every result list, replacing any earlier one rather than
        // merging into it.
        adapter = new ReactorListAdapter(posts,this);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showReactorLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReactorLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view and observer links are cut here so no later callback or notification reaches
        // this destroyed activity.
        presenter.clearView();
        app.getAppUtils().deleteObserver(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onProfileClick(UserProfileModel model) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("userProfileModel",model);
        startActivity(intent);
    }

    @Override
    public void update(Observable o, Object arg) {
        // AppUtils carries several kinds of events. Only "follow_unfollow" is handled here, and
        // its following flag and user id are read from AppUtils, not from arg.
        if (app.getAppUtils().getEventType().equals("follow_unfollow")) {
            adapter.updateReactorFollow(app.getAppUtils().isFollowing(), app.getAppUtils().getUserFollowingId());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks a timed analytics event each time the screen comes to the foreground, including
        // returns from a profile screen.
        AppUtils.recordTimedEvent("userReactionListPage");
    }

}
