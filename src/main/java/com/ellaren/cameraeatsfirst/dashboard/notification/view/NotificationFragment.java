/*
 * Shows the user's notification list and turns a tap on an entry into the matching screen, sending
 * a mark-as-read request when the entry is still unread. The fragment is the view side of
 * NotificationPresenter: it asks the presenter to load, mark read, follow and save event
 * participation, and the presenter answers through the NotificationView callbacks with lists,
 * errors and follow outcomes. It also observes the app's shared AppUtils object, so events posted
 * there by any screen, including this one after a follow change, trigger a reload or a targeted
 * adapter update. Observation starts in onCreate and ends in onDestroy.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.dashboard.common.AddReviewsActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.FeedDetailActivity;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.notification.interactor.NotificationInteractorImpl;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.MarkNotificationReadRequest;
import com.ellaren.cameraeatsfirst.dashboard.notification.presenter.NotificationPresenter;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview.NotificationAdapter;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.recyclerview.NotificationModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NotificationView, NotificationAdapter.NotificationListener, Observer{

    /**
     * Filled by the app component's inject call in onCreate and not set before that call.
     */
    @Inject
    CognitoCachingCredentialsProvider credentialsProvider;

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    /**
     * Created once in onCreate and kept for the fragment's life, holding this fragment as its
     * view.
     */
    private NotificationPresenter presenter;
    private TextView emptyTextView;
    /**
     * The application cast to App, giving access to the shared AppUtils and AppHelpers
     * observables.
     */
    private App app;
    /**
     * Blocking dialog that this fragment shows around follow and unfollow requests.
     */
    private ProgressDialog progressDialog;
    /**
     * Cached inflated layout; once set, onCreateView returns it again, so inflation and the first
     * load happen once per fragment instance.
     */
    private View rootView;
    /**
     * Full-screen spinner that stays visible until the first load result or an error message
     * arrives.
     */
    private ProgressBar progressBar;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) FacebookSdk.getApplicationContext()).getAppComponent().inject(this);
        app = (App) getActivity().getApplication();
        // Registers for shared events and is paired with deleteObserver in onDestroy, so a
        // destroyed fragment gets no update calls.
        app.getAppUtils().addObserver(this);
        progressDialog = ProgressDialog.newInstance();
        presenter = new NotificationPresenter(this, new NotificationInteractorImpl(getActivity().getApplicationContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the launcher icon badge every time the view is requested, including when the
        // cached view is returned.
        ShortcutBadger.removeCount(FacebookSdk.getApplicationContext());
        // Returning the cached view skips the load below, so fresh data then comes only from
        // pull-to-refresh or observer events.
        if(rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        webView = rootView.findViewById(R.id.notification_webview);
        recyclerView = rootView.findViewById(R.id.notification_recyclerview);
        emptyTextView = rootView.findViewById(R.id.text_no_post);

        swipeRefreshLayout = rootView.findViewById(R.id.notification_swipe_refresh_layout);
        progressBar = rootView.findViewById(R.id.notification_progressbar);

        // A null AppUtils.userId is passed as an empty string, so the adapter always gets a
        // non-null id.
        adapter = new NotificationAdapter(getActivity(), this, AppUtils.userId == null ? "" : AppUtils.userId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Starts the first load; the result comes back through showNotifications, showLoadError or
        // showErrorMessage.
        presenter.loadNotifications();

        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until showNotifications or setRefreshEnabled turns it on, so
        // the user cannot pull before the first result arrives.
        swipeRefreshLayout.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens the screen for the tapped notification's type and, when the entry is unread, asks the
     * presenter to mark it read. Each type identifies itself differently in the read request:
     * reaction by meal id, comment by notification ids, follow by follow id, unReviewed by meal id
     * plus the current user id, and rejected or moderation by meal id plus the reporting user's
     * id. Types not listed do nothing, and a null type throws NullPointerException in the string
     * switch.
     */
    @Override
    public void onNotificationSelected(final NotificationModel model) {
        switch (model.getNotificationType()) {

            case "reaction":
                Intent intent = new Intent(getContext(), FeedDetailActivity.class);
                intent.putExtra("fetchData", true);
                // The detail request is built from the notification's reaction counts, creator,
                // meal id and the last location stored in AppConstants.
                intent.putExtra("feedDetailRequest", new FeedDetailRequest(model.getRecentReactedUsers(),
                    model.getCreatorUserId(), model.getYumCount(), model.getMehCount(), model.getYukCount(), model.getMealId(), AppConstants.latitude, AppConstants.longitude));
                // The read request is sent before the activity starts and is neither awaited nor
                // retried here.
                if (!model.getNotificationReadStatus()) {
                    MarkNotificationReadRequest request = new MarkNotificationReadRequest();
                    request.setMealId(model.getMealId());
                    request.setNotificationType(model.getNotificationType());
                    presenter.markNotificationsRead(request);
                }

                startActivity(intent);
                break;

            case "comment":
                intent = new Intent(getContext(), FeedDetailActivity.class);
                intent.putExtra("fetchData", true);
                intent.putExtra("feedDetailRequest", new FeedDetailRequest(model.getRecentReactedUsers(),
                    model.getCreatorUserId(), model.getYumCount(), model.getMehCount(), model.getYukCount(), model.getMealId(), AppConstants.latitude, AppConstants.longitude));
                if (!model.getNotificationReadStatus()) {
                    MarkNotificationReadRequest request = new MarkNotificationReadRequest();
                    request.setNotificationIds(model.getNotificationIds());
                    request.setNotificationType(model.getNotificationType());
                    presenter.markNotificationsRead(request);
                }
                startActivity(intent);
                break;

            case "follow":
                intent = new Intent(FacebookSdk.getApplicationContext(), UserProfileActivity.class);
                // The display name is first and last name joined by a space; Java string
                // concatenation turns a null part into the text null.
                intent.putExtra("userProfileModel", new UserProfileModel(model.getFollowerFirstName() + " " + model.getFollowerLastName(), model.getFollowerUserId(), model.getFollowerImageUrl(), model.isFollowing()));
                startActivity(intent);

                if (!model.getNotificationReadStatus()) {
                    MarkNotificationReadRequest request = new MarkNotificationReadRequest();
                    request.setFollowId(model.getFollowId());
                    request.setNotificationType(model.getNotificationType());
                    presenter.markNotificationsRead(request);
                }
                break;

            case "unReviewed":
                intent = new Intent(getContext(), AddReviewsActivity.class);
                FeedModel feed = model.toFeedModel();
                // The feed's user id is replaced by the current user's id, or an empty string when
                // none is known.
                feed.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
                intent.putExtra("feed", feed);
                if (!model.getNotificationReadStatus()) {
                    MarkNotificationReadRequest request = new MarkNotificationReadRequest();
                    request.setMealId(model.getMealId());
                    request.setNotificationType(model.getNotificationType());
                    request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
                    presenter.markNotificationsRead(request);
                }
                // Started for result with request code 1002; onActivityResult in this fragment
                // takes no action on the result.
                startActivityForResult(intent, 1002);
                break;

            case "event":
                // Acts only with exactly two buttons and opens the URL of the first success
                // button, checking index 0 first. Participation is saved as true even when neither
                // button is a success button.
                if (model.getButtons() != null && model.getButtons().size() == 2) {
                    if (model.getButtons().get(0).isSuccess()) {
                        openWebView(model.getButtons().get(0).getUrl());
                    } else if (model.getButtons().get(1).isSuccess()){
                        openWebView(model.getButtons().get(1).getUrl());
                    }
                    presenter.saveEventParticipation(true);
                }
                break;

            case "rejected":
            case "moderation":
                // Both types open the same screen; the extra keys here must match the ones read in
                // PostRejectedActivity.bindReview.
                intent = new Intent(getContext(), PostRejectedActivity.class);
                intent.putExtra("url", model.getImageUrl());
                intent.putExtra("name", model.getMenuItemName());
                intent.putExtra("restaurant", model.getRestaurantName());
                intent.putExtra("review", model.getReview());
                intent.putExtra("rating", model.getRatingValue());
                intent.putExtra("time", model.getCreatedTimestamp());
                if (!model.getNotificationReadStatus()) {
                    MarkNotificationReadRequest request = new MarkNotificationReadRequest();
                    request.setMealId(model.getMealId());
                    request.setNotificationType(model.getNotificationType());
                    // getReportingUser must return non-null here, since its id is read directly.
                    request.setReportingUserId(model.getReportingUser().getReportingUserId());
                    presenter.markNotificationsRead(request);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens an event button's URL in WebViewActivity under the url extra.
     */
    private void openWebView(String url) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Unfollowing asks for confirmation first, while following starts at once; either way the
     * blocking progress dialog appears before presenter.followUser, and onFollowResult hides it.
     * The following flag goes to the presenter unchanged.
     */
    @Override
    public void onFollowClicked(final boolean following, final String feedUserId, final int reviewCount, final int followerCount, final String firstName, final String lastName, final String profileImageUrl) {
        if (following) {
            new MaterialDialog.Builder(getActivity())
                .content("" + getString(R.string.are_you_sure_unfollow) + " " + (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName) + " ?")
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.START)
                .positiveText(R.string.yes_unfollow)
                .negativeText(R.string.no_go_back)
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.color_29a9e0))
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                    showProgress();
                    presenter.followUser(following, feedUserId, reviewCount, followerCount, firstName, lastName, profileImageUrl);

                })
                .onNegative((dialog, action) -> {
                    dialog.dismiss();
                    // hideProgress checks isAdded, so cancelling has no effect on the progress
                    // dialog, which is not yet shown at this point.
                    hideProgress();
                })
                .show();
        } else {
            showProgress();
            presenter.followUser(following, feedUserId, reviewCount, followerCount, firstName, lastName, profileImageUrl);
        }
    }

    @Override
    public void onNotificationsEmpty() {
        emptyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the first-load state by stopping the refresh spinner, hiding the full-screen bar and
     * enabling pull-to-refresh. The empty text follows the size before filtering, and
     * filterNotifications shows it again if filtering leaves nothing; a list of only saveForLater
     * items, for example, hides the text and then shows it.
     */
    @Override
    public void showNotifications(List<NotificationModel> notifications) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);

        if (adapter != null) {
            if (notifications.size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
            // The list is filtered in place, so the caller's list must support removal and loses
            // the dropped entries.
            adapter.setNotifications(filterNotifications(notifications));
        }
    }

    @Override
    public void showLoadError() {
        hideProgress();
        Toast.makeText(getContext(), "Error !! Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFollowResult(final boolean isFollowed, String feedUserId, int reviewCount, int followerCount, String firstName, String lastName, String profileImageUrl) {
        hideProgress();
        if (app != null) {
            app.getAppUtils().setEventType("follow_unfollow");
            // The inverse of isFollowed is stored because isFollowed true means the user has just
            // been unfollowed, as the toast below shows.
            app.getAppUtils().setFollowing(!isFollowed);
            app.getAppUtils().setUserFollowingId(feedUserId);
            app.getAppUtils().setReviewCount(reviewCount);
            app.getAppUtils().setFollowerCount(followerCount);

            app.getAppUtils().setFirstName(firstName);
            app.getAppUtils().setLastName(lastName);
            app.getAppUtils().setProfileImageUrl(profileImageUrl);
            // All fields are set before notifyChanged because observers read them during update.
            // This fragment also receives the event and updates the follow state in its adapter.
            app.getAppUtils().notifyChanged();

            // An unfollow lowers the local following count by one, and a follow raises it by one.
            if (isFollowed) {
                UserProfile.setFollowingCount(UserProfile.getFollowingCount() - 1);
            } else {
                UserProfile.setFollowingCount(UserProfile.getFollowingCount() + 1);
            }
            // Announces user_logs_info to AppHelpers observers after the count has changed.
            app.getAppHelpers().setText("user_logs_info");
            app.getAppHelpers().notifyChanged();
        }

        // A null last name, or the literal text null, is left out of the message.
        Toast.makeText(getContext(), isFollowed ? "You have unfollowed " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName) : "You are now following " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName), Toast.LENGTH_SHORT).show();
    }

    // Drops notification types this list does not show.
    private List<NotificationModel> filterNotifications(List<NotificationModel> notifications) {
        // Deletion goes through the iterator's remove; removing through the list inside the loop
        // would throw ConcurrentModificationException.
        Iterator<NotificationModel> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            NotificationModel model = iterator.next();
            // getNotificationType must be non-null, since equals is called on it.
            if (model.getNotificationType().equals("saveForLater") || model.getNotificationType().equals("insider")) {
                iterator.remove();
                Log.d("NotificationFragment", "removing item " + model.getNotificationType());
            }
        }

        // Shows the empty text when every entry was filtered out or the list was empty to begin
        // with.
        if (notifications != null && notifications.size() == 0) {
            onNotificationsEmpty();
        }

        return notifications;
    }

    /**
     * Pull-to-refresh reloads through the presenter, and the spinner stops in showNotifications or
     * setRefreshEnabled.
     */
    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.loadNotifications();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (app != null) {
            app.getAppUtils().deleteObserver(this);
        }
    }

    /**
     * Runs on each AppUtils notification and reads the event type from AppUtils, not from arg.
     * Four types reload the whole list, notification_rated removes the unreviewed entries for the
     * stored meal id, follow_unfollow updates the follow state for the stored user id, and
     * event_positive_response also reloads. Any other type is ignored, and a null event type
     * throws NullPointerException.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (app != null) {
            if (app.getAppUtils().getEventType().equals("notification_count") || app.getAppUtils().getEventType().equals("post_delete")
                || app.getAppUtils().getEventType().equals("notification_published")
                || app.getAppUtils().getEventType().equals("notification_update")) {
                if (presenter != null) {
                    presenter.loadNotifications();
                }
            } else if (app.getAppUtils().getEventType().equals("notification_rated")) {
                if (adapter != null) {
                    adapter.removeUnReviewedNotifications(app.getAppUtils().getMealId());
                }
            } else if (app.getAppUtils().getEventType().equals("follow_unfollow")) {
                adapter.updateFollowState(app.getAppUtils().isFollowing(), app.getAppUtils().getUserFollowingId());
            } else if (app.getAppUtils().getEventType().equals("event_positive_response")) {
                presenter.loadNotifications();
            }
        }
    }

    /**
     * Shows the dialog only when it is not already added and the fragment has an activity, so
     * repeated calls show one dialog.
     */
    public void showProgress() {
        if (progressDialog != null) {
            if (progressDialog.isAdded() || getActivity() == null) {
                return;
            }
            progressDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // Hides the first-load bar but leaves the refresh spinner and the pull-to-refresh state as
        // they are.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Also stops any running refresh spinner, whether the call enables or disables refresh.
        swipeRefreshLayout.setEnabled(enabled);
        swipeRefreshLayout.setRefreshing(false);
    }
}
