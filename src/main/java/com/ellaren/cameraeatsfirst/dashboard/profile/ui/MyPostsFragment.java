/*
 * Shows one user's food posts as a paged, pull-to-refresh list and handles every action on a post.
 * A presenter created in onCreate loads pages and calls back into this view through showPosts,
 * showMorePosts, showEmptyView and onUserDetailLoaded, while a PostAdapter draws the rows and
 * reports taps back here. Changes are shared with other screens through the App's AppUtils
 * observable: a sender sets an event type plus the matching fields, then calls notifyChanged, and
 * update dispatches on that type. The fragment joins the observable in onCreate and leaves it in
 * onDestroy.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.facebook.FacebookSdk;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.common.AddReviewsActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.ReactorUsersActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.RestaurantDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.EndlessScrollListener;
import com.ellaren.cameraeatsfirst.dashboard.profile.adapter.PostAdapter;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.ProfileLogsPresenter;
import com.ellaren.cameraeatsfirst.dashboard.profile.presenter.UserLogsContract;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the presenter's view, the adapter's action listener, the refresh handler and an AppUtils
 * observer, so most methods here are callbacks rather than entry points.
 */
public class MyPostsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PostAdapter.PostActionListener, UserLogsView, Observer {
    private PostDetailListener listener;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    private View rootView;
    private TextView noPostsText;
    private ProgressBar progressBar;
    private UserLogsContract presenter;
    /**
     * Set before the first load starts, so a view inflated while the request is still running
     * shows the progress bar; hideLoading clears it.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stops endless scrolling once a short page arrives. showPosts can clear it again, but
     * showMorePosts only ever sets it.
     */
    private boolean endReached = false;
    /**
     * Reported to the scroll listener as its loading state. It is set when a next page is
     * requested and cleared when any page arrives.
     */
    private boolean isLoadingMore = false;
    private App app;
    /**
     * Latest author details from the presenter. Every handler that builds a FeedModel pairs it
     * with the tapped post, so it is null until onUserDetailLoaded runs.
     */
    private UserLogsResponse.UserDetail userDetail;
    /**
     * Both values are copied into the presenter in onCreate, so newInstance must set them first.
     */
    private boolean ownProfile;
    private String userId;
    private ProgressDialog progressDialog;
    public CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Captured in onCreate so showError's posted toast still has a context to use.
     */
    private Context context;

    /**
     * Sets the fields straight on the new instance, so they hold only for this object and are not
     * part of any saved argument bundle.
     */
    public static MyPostsFragment newInstance(PostDetailListener listener, boolean ownProfile, String userId) {
        MyPostsFragment fragment = new MyPostsFragment();
        fragment.listener = listener;
        fragment.ownProfile = ownProfile;
        fragment.userId = userId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        ((App) FacebookSdk.getApplicationContext()).getAppComponent().inject(this);
        // Built here rather than in onCreateView so the first page request starts before any view
        // exists. Results arriving early are held only through isLoading.
        presenter = new ProfileLogsPresenter(getContext(), ownProfile, userId);
        if (presenter != null) {
            presenter.setView(this);
        }
        // Must come before loadPosts, in case the presenter answers at once and hideLoading clears
        // it.
        isLoading = true;
        progressDialog = ProgressDialog.newInstance();
        try {
            if (presenter != null) {
                presenter.loadPosts();
            }
        } catch (Exception e) {
        }
        if (getActivity() != null && getActivity().getApplication() != null) {
            app = (App) getActivity().getApplication();
            if (app != null) {
                // Pairs with deleteObserver in onDestroy. Without that call the App-wide
                // observable would keep notifying this fragment after it is destroyed.
                app.getAppUtils().addObserver(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built the first time, so the adapter, scroll listener and list contents
        // survive the view being recreated.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_my_posts, container, false);
        initViews(rootView);
        // Mirrors isLoading, which is still true if no page has arrived by the time the view is
        // created.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        swipeRefreshLayout = rootView.findViewById(R.id.my_post_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // A next page is requested only while endReached is false. isLastPage always answers
        // false, so endReached is the only thing that stops paging.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            protected void onLoadMore() {
                try {
                    if (!endReached) {
                        isLoadingMore = true;
                        // Reuses the swipe spinner as the indicator for loading more. hideLoading
                        // turns it off when the page arrives.
                        swipeRefreshLayout.setRefreshing(true);
                        presenter.loadPosts();
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            @Override
            public boolean isLastPage() {
                return false;
            }
        });
        return rootView;
    }

    void initViews(View rootView) {
        noPostsText = rootView.findViewById(R.id.my_posts_no_posts_msg);
        noPostsText.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.my_posts_progressbar);
        recyclerView = rootView.findViewById(R.id.my_posts_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The message is replaced when there is no global user id, when viewing one's own profile,
        // or when the profile's userId differs from the global one. Otherwise the layout's own
        // text stays.
        if (AppUtils.userId == null || ownProfile || !AppUtils.userId.equals(userId)) {
            noPostsText.setText("No posts added yet.");
        }
        // Kept across onCreateView calls so rows that were already loaded are not lost.
        if (adapter == null) {
            adapter = new PostAdapter(this,ownProfile);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showEmptyView() {
        // An empty result also ends loading, so the spinner and progress bar stop.
        hideLoading();
        if (noPostsText != null) {
            noPostsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyView() {
        if (noPostsText != null) {
            noPostsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPosts(List<UserLogsResponse.RestaurantDetail> details) {
        hideLoading();
        // A page with fewer than 20 posts is the last one. A full first page, as after a
        // refresh, opens paging again.
        endReached = details.size() < 20;
        isLoadingMore = false;
        if (adapter != null) {
            adapter.setDetails(details);
        }
    }

    @Override
    public void showMorePosts(List<UserLogsResponse.RestaurantDetail> details) {
        hideLoading();
        // Unlike showPosts, a full page here leaves endReached unchanged. For example, 20 items
        // keep paging on and 7 items end it.
        if (details.size() < 20) {
            endReached = true;
        }
        isLoadingMore = false;
        if (adapter != null) {
            adapter.addDetails(details);
        }
    }

    @Override
    public void hideLoading() {
        // Calls setRefreshing(false) only while the layout is refreshing, so it can be called
        // freely after both the initial load and later pages.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserDetailLoaded(UserLogsResponse.UserDetail userDetail) {
        this.userDetail = userDetail;
        // The presenter is handed the same details, so both sides use the same user for later
        // requests.
        presenter.setUserDetail(userDetail);
        if (listener != null) {
            listener.onUserUpdated(userDetail);
        }
    }

    @Override
    public void onPhotoTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        try {
            if (presenter != null) {
                presenter.openPost(restaurantDetail);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestaurantTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        try {
            if (presenter != null) {
                presenter.openRestaurant(restaurantDetail);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onReactTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        // Checks the network first, so an offline tap changes neither the presenter nor the
        // adapter.
        if(!AppUtils.isNetworkAvailable((Context) getActivity())){
            showError("Please check your internet connection");
            return;
        }
        if (presenter != null) {
            presenter.toggleYum(restaurantDetail);
        }

        if (app != null) {
            // All values are set before notifyChanged so it sees this event's name, reactors and
            // meal id together.
            app.getAppUtils().setEventType("notification_yum");
            app.getAppUtils().setReactors(restaurantDetail.toReactorDetailsList());
            // Sends the user's new reaction, the reverse of the current one. A post the user
            // already marked "yum" sends "" (un-react), and any other state sends "yum".
            app.getAppUtils().setUserReaction(restaurantDetail.getSelfReactionDetails() != null && restaurantDetail.getSelfReactionDetails().getReactionType() != null && restaurantDetail.getSelfReactionDetails().getReactionType().equals("yum") ? "" : "yum");
            app.getAppUtils().setMealId(restaurantDetail.getMealId());
            // update in this fragment receives this event too, and its notification_yum branch
            // makes the adapter apply the new reaction.
            app.getAppUtils().notifyChanged();
        }
    }

    @Override
    public void onDeleteTap(final UserLogsResponse.RestaurantDetail restaurantDetail) {
        if (getActivity() == null) {
            return;
        }
        // Deletion starts only from the positive button. The progress dialog opened there is
        // closed by onPostDeleted or onPostDeleteFailed.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.are_you_sure)
                .content("This will permanently delete the post")
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    showProgressDialog();
                    if (presenter != null) {
                        presenter.deletePost(restaurantDetail);
                    }
                })
                .onNegative((dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onEditTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        // Only opens the editor. An edit comes back through the "edit_post" event in update, not
        // through an activity result.
        Intent intent = new Intent(getContext(), EditPostActivity.class);
        intent.putExtra("edit_post", true);
        intent.putExtra("post", restaurantDetail);
        startActivity(intent);
    }

    @Override
    public void onShare(Bitmap bitmap) {
        if (presenter != null) {
            presenter.sharePhoto(bitmap);
        }
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced for its fragment manager.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAddReviewClicked(UserLogsResponse.RestaurantDetail restaurantDetail) {
        // Request code 1002 is only logged in onActivityResult, so nothing in the list is
        // refreshed from this screen's result.
        FeedModel feedModel = new FeedModel(restaurantDetail, userDetail);
        Intent intent = new Intent(getContext(), AddReviewsActivity.class);
        intent.putExtra("feed", feedModel);
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onPostClicked(UserLogsResponse.RestaurantDetail restaurantDetail) {
        FeedModel feedModel = new FeedModel(restaurantDetail, userDetail);
        Intent intent = new Intent(getContext(), FeedDetailActivity.class);
        intent.putExtra("feed", feedModel);
        // Request code 1001 is shared with onCommentTap and onCommentsCountTap. All three rely on
        // the returned "feed" extra to replace the row.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onRestaurantClicked(UserLogsResponse.RestaurantDetail restaurantDetail) {
        FeedModel model = new FeedModel(restaurantDetail, userDetail);
        Intent intent = new Intent(getActivity(), RestaurantDetailActivity.class);
        intent.putExtra("feed", model);
        startActivity(intent);
    }


    @Override
    public void onCommentTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        FeedModel feedModel = new FeedModel(restaurantDetail, userDetail);
        Intent intent = new Intent(getContext(), FeedDetailActivity.class);
        intent.putExtra("feed", feedModel);
        // Same detail screen as onPostClicked, with an extra flag asking it to start in comment
        // mode.
        intent.putExtra("write_comment", true);
        startActivityForResult(intent, 1001);
    }


    @Override
    public void onCommentsCountTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        FeedModel feedModel = new FeedModel(restaurantDetail, userDetail);
        Intent intent = new Intent(getContext(), FeedDetailActivity.class);
        intent.putExtra("feed", feedModel);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onReactionListTap(UserLogsResponse.RestaurantDetail restaurantDetail) {
        FeedModel model = new FeedModel(restaurantDetail, userDetail);
        Intent intent = new Intent(getContext(), ReactorUsersActivity.class);
        intent.putExtra("feed", model);
        startActivity(intent);
    }

    @Override
    public void onPostDeleted(UserLogsResponse.RestaurantDetail restaurantDetail) {
        dismissProgressDialog();
        showPostDeletedDialog();
        // The row is not removed here. The "post_delete" branch of update removes it when this
        // event reaches observers, this fragment included.
        app.getAppUtils().setEventType("post_delete");
        app.getAppUtils().setMealId(restaurantDetail.getMealId());
        app.getAppUtils().notifyChanged();
        // The profile post count goes down only for posts whose vision status is null or contains
        // "success". It is then announced as "user_logs_info" on the separate AppHelpers
        // observable.
        if (restaurantDetail.getGoogleVisionStatus() == null || restaurantDetail.getGoogleVisionStatus().contains("success")) {
            UserProfile.setPostCount(UserProfile.getPostCount() - 1);
            ((App) FacebookSdk.getApplicationContext()).getAppHelpers().setText("user_logs_info");
            ((App) FacebookSdk.getApplicationContext()).getAppHelpers().notifyChanged();
        }
    }

    @Override
    public void onPostDeleteFailed() {
        dismissProgressDialog();
        showDeleteFailedDialog();
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Removes the post from the adapter and from the presenter together, so the two lists stay
     * aligned. When the last row goes, the empty message is shown.
     */
    private void removePostFromList(String postId) {
        if (adapter != null) {
            adapter.removeDetail(postId);
        }
        if (presenter != null) {
            presenter.removePost(postId);
        }
        if (adapter != null && adapter.getItemCount() == 0) {
            noPostsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            Log.d("POST", "add review activity result");
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            Log.d("POST", "feed detail activity result");
            // The detail screen hands back the possibly changed post as a FeedModel. That model is
            // turned back into a row item and passed to the parent listener.
            FeedModel feedModel = (FeedModel) data.getSerializableExtra("feed");
            UserLogsResponse userLogsResponse = new UserLogsResponse();
            // RestaurantDetail is an inner class, so a throwaway UserLogsResponse is created only
            // to supply the enclosing instance it needs.
            UserLogsResponse.RestaurantDetail detail = userLogsResponse.new RestaurantDetail(feedModel);
            if (adapter != null) {
                adapter.replaceDetail(detail);
            }
            if (listener != null) {
                listener.onPostUpdated(detail);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (presenter != null) {
            // The presenter restores its own state whenever the view state is restored. This
            // fragment keeps nothing in the bundle.
            presenter.restoreState();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void showPostDeletedDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("")
                .content("Your post has been deleted")
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .titleGravity(GravityEnum.CENTER)
                .positiveText("OK")
                .onPositive((dialog, which) -> dialog.dismiss()).show();
    }


    private void showDeleteFailedDialog() {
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
    public void onDetach() {
        super.onDetach();
        // Dropped on detach. Every later use of listener checks for null first.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // An empty userId means the viewer's own posts and records two events; any other id
            // records the other-profile event. A null userId throws inside the try, so no event is
            // recorded.
            if (userId.toString().trim().equalsIgnoreCase(""))
            {
                AppUtils.recordTimedEvent("OnTapMyPosts");
                AppUtils.recordTimedEvent("tapMyPostFromMeProfilePage");
            }else {
                AppUtils.recordTimedEvent("tapMyPostFromProfilePage");
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching the presenter stops callbacks into a destroyed view, and removing the
            // observer undoes the registration from onCreate.
            presenter.detachView();
        }
        if (app != null) {
            app.getAppUtils().deleteObserver(this);
        }
    }

    /**
     * Replaces the row in both the adapter and the presenter, so a later refresh or page does not
     * bring back the old copy.
     */
    public void updatePost(UserLogsResponse.RestaurantDetail detail) {
        if (adapter != null) {
            adapter.replaceDetail(detail);
        }
        if (presenter != null) {
            presenter.updatePost(detail);
        }
    }

    public void addPost(UserLogsResponse.RestaurantDetail detail) {
        if (adapter != null && presenter != null && recyclerView != null) {

            // Checked by meal id so a post announced twice is not inserted twice.
            if (adapter.containsDetail(detail.getMealId())) {
                return;
            }

            // Inserted at index 0 in both the adapter and the presenter so their positions match.
            // The list then scrolls up to show the new post.
            adapter.insertDetail(0, detail);
            presenter.addPost(0, detail);
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (app != null) {
            // Each branch reads only the AppUtils fields its sender set before notifyChanged. A
            // type that matches no branch is ignored.
            if (app.getAppUtils().getEventType().equals("post_delete")) {
                removePostFromList(app.getAppUtils().getMealId());
            } else if (app.getAppUtils().getEventType().equals("notification_rated")) {
                if (adapter != null) {
                    adapter.updateRating(app.getAppUtils().getReviewId(), app.getAppUtils().getRating(),
                            app.getAppUtils().getReviewText(), app.getAppUtils().getMealId());
                }
            } else if (app.getAppUtils().getEventType().equals("comment_added")) {
                if (adapter != null) {
                    adapter.updateCommentCount(app.getAppUtils().getMealId(), app.getAppUtils().getCommentsCount());
                }
            } else if (app.getAppUtils().getEventType().equals("edit_post")) {
                if (adapter != null) {
                    adapter.applyEdit(app.getAppUtils().getEditPost());
                }
            } else if (app.getAppUtils().getEventType().equals("notification_yum")) {
                if (adapter != null) {
                    adapter.updateReactions(app.getAppUtils().getMealId(),
                            app.getAppUtils().getUserReaction(), app.getAppUtils().getReactors());
                }
            } else if (app.getAppUtils().getEventType().equals("edit_review")) {
                if (adapter != null) {
                    String postId = app.getAppUtils().getMealId();
                    String notes = app.getAppUtils().getReviewText();
                    // A review edit changes only the note text of the matching post, found by meal
                    // id.
                    adapter.updateNote(postId, notes);
                }
            }
        }
    }

    public interface PostDetailListener {
        void onPostUpdated(UserLogsResponse.RestaurantDetail detail);

        void onUserUpdated(UserLogsResponse.UserDetail userDetail);
    }

    @Override
    public void onRefresh() {
        try {
            if (presenter != null) {
                presenter.onRefresh();
                if (app != null) {
                    // After asking the presenter to reload, broadcasts "fetch_user_logs_info" so
                    // other observers can refresh the profile summary as well.
                    app.getAppUtils().setEventType("fetch_user_logs_info");
                    app.getAppUtils().notifyChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showError(String message) {
        try {
            // The toast is posted to the main looper, so presenter callbacks may call showError
            // from a background thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
