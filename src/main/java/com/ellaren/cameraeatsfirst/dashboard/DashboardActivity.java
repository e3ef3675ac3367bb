/*
 * Hosts the app's main screen: a bottom navigation bar that swaps the feed, map search,
 * notifications and profile fragments into one container, plus a camera launcher whose finished
 * posts are pushed into those fragments and followed by a rating dialog. Fragments and the
 * presenter report back through the listener methods, and the activity also observes the
 * application's shared AppUtils observable, acting on string event types such as unread counts,
 * campaign events and update prompts. Tab state lives in two static ids, which survive instance
 * changes until onDestroy resets them. Location drives the start-up: the feed is attached at once
 * only when coordinates are known, otherwise the first location update selects it.
 */
package com.ellaren.cameraeatsfirst.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportCallback;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportPostFragment;
import com.ellaren.cameraeatsfirst.commonUI.success.SuccessFailPopup;
import com.ellaren.cameraeatsfirst.dashboard.camera.model.SaveImagesResponse;
import com.ellaren.cameraeatsfirst.dashboard.camera.ui.CameraActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.RatingFragment;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.fragments.FeedHolderFragment;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.NotificationFragment;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.PostRejectedActivity;
import com.ellaren.cameraeatsfirst.dashboard.notification.view.WebViewActivity;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.MyProfileFragment;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapFragment;
import com.ellaren.cameraeatsfirst.login.model.GetEventResponse;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseInstanceIDService;
import com.ellaren.cameraeatsfirst.push_notification.SaveFCMTokenRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.UserProfile;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;
import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Each implemented callback is invoked by a fragment, dialog or the presenter, so this activity is
 * the hub that relays data between them; Observer ties it to the AppUtils observable registered in
 * onCreate.
 */
public class DashboardActivity extends AppCompatActivity implements ReportCallback,
        RatingFragment.RatingListener, FeedFragment.FeedHost,
        MyProfileFragment.FeedListener, MapFragment.MapSearchListener, DashboardView, Observer {

    ProgressBar progressBar;
    /**
     * Filled by the app component's inject call in onCreate, so it is null before that line runs;
     * uploadToken depends on it.
     */
    @Inject ApiService apiService;
    FloatingActionButton fab;

    public CognitoCachingCredentialsProvider credentialsProvider;

    private BottomNavigationViewEx bottomNavigation;
    AppBarLayout appBar;
    FrameLayout container;

    /**
     * Built with the application context and handed this activity through setView, so presenter
     * results come back through the view callbacks below.
     */
    private DashboardPresenter presenter;
    private View activityView;
    private TextView headerText;
    private ImageView logo;
    /**
     * Created lazily by the first unread-count callback and bound to bottom navigation item index
     * 3.
     */
    private Badge badge;
    /**
     * Static, so the chosen tab outlives a single activity instance; -1 means no tab has been
     * chosen yet, which onLocationUpdated uses to pick the feed once.
     */
    private static int selectedItemId = -1;
    /**
     * Holds the previous selection so the listener can ignore a reselect of the same tab; also
     * static and reset to -1 in onDestroy.
     */
    private static int lastSelectedItemId = -1;
    /**
     * Passed to the presenter on every resume; cleared after a place-picker result or a
     * location_set_by_user event.
     */
    private boolean needsLocation = true;
    private Handler handler;
    private final String logTag = "DashboardActivityLog";
    /**
     * These tags name fragments in the FragmentManager and back-stack entries; being final fields
     * with literal values they are compile-time constants, which is what lets attachFragment use
     * them as switch case labels.
     */
    private final String feedTag = "feed_fragment";
    private final String searchTag = "search_fragment";
    private final String notificationTag = "notification_fragment";
    private final String profileTag = "profile_fragment";
    private final String ratingTag = "rating_fragment";
    private final String reportTag = "report_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplicationContext()).getAppComponent().inject(this);

        presenter = new DashboardPresenter(getApplicationContext());
        presenter.setView(this);

        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.activity_dashboard);

        // AppUtils.userId is static, so after process recreation it is restored from the value
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            AppUtils.userId = savedInstanceState.getString("cognitoIdentityId");
        }

        AppUtils.sendAppLaunchEvent();

        // The presenter is already assigned at this point, so a notification-style intent can
        // reset notifications during creation.
        handleIntent(getIntent());

        activityView = findViewById(R.id.activity_dashboard);
        handler = new Handler(Looper.getMainLooper());
        appBar = findViewById(R.id.dashboard_appBar);
        container = findViewById(R.id.dashboard_container);
        headerText = findViewById(R.id.header);
        logo = findViewById(R.id.logo);
        fab = findViewById(R.id.dashboard_fab);
        progressBar = findViewById(R.id.dashboard_progressbar);
        progressBar.setVisibility(View.GONE);

        // Registers for AppUtils events; onDestroy deletes this observer so a destroyed activity
        // stops receiving update calls.
        app = (App) getApplication();
        app.getAppUtils().addObserver(this);

        MyFirebaseInstanceIDService.setLoggedIn(true);

        // The flag is set before the upload, so the token is sent at most once while the flag
        // holds; a failed request clears it again.
        if (!MyFirebaseInstanceIDService.getTokenSent() && MyFirebaseInstanceIDService.getFcmToken() != null) {
            MyFirebaseInstanceIDService.setTokenSent(true);
            uploadToken(MyFirebaseInstanceIDService.getFcmToken());
        }

        // Request code 101 routes the camera's result to onActivityResult, which turns the
        // returned post into a feed item.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, CameraActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });


        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // The reflective change runs first; the BottomNavigationViewEx calls that follow switch
        // shifting off through the library as well, so the bar still ends without shifting if the
        // reflection fails.
        disableShiftMode(bottomNavigation);
        bottomNavigation.setTextVisibility(false);
        bottomNavigation.enableAnimation(false);
        bottomNavigation.enableShiftingMode(false);
        bottomNavigation.enableItemShiftingMode(false);

        // The app bar and header start hidden; only the notifications tab shows them.
        appBar.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);

        // A coordinate of exactly 0 on either axis counts as unknown: latitude 0 with longitude 12
        // skips this attach, leaving onLocationUpdated to select the feed tab later.
        if ((AppConstants.latitude != 0 && AppConstants.longitude != 0)) {
            attachFragment(feedTag);
        }

        presenter.loadNotifications();
    }

    /**
     * Acts only when the extras carry a "url"; that value and the name, restaurant, review and
     * rating extras are copied to PostRejectedActivity, and the launcher badge and presenter count
     * are cleared first. A missing rating arrives as 0f, Bundle's default for getFloat.
     */
    private void handleIntent(Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        if (intent.getExtras().getString("url") != null) {
            Intent data = new Intent(this, PostRejectedActivity.class);
            data.putExtra("url", intent.getExtras().getString("url"));
            data.putExtra("name", intent.getExtras().getString("name"));
            data.putExtra("restaurant", intent.getExtras().getString("restaurant"));
            data.putExtra("review", intent.getExtras().getString("review"));
            data.putExtra("rating", intent.getExtras().getFloat("rating"));
            ShortcutBadger.removeCount(getApplicationContext());
            // onCreate assigns the presenter before calling this method, so in both shown callers
            // it is set.
            if (presenter != null) {
                presenter.resetNotifications();
            }
            startActivity(data);
        }
    }


    /**
     * setIntent is not called, so getIntent keeps returning the intent the activity was created
     * with; only the new intent's extras are handled here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls repeat on every resume, so returning from app settings or the place picker
        // re-evaluates location permissions with the current flag.
        presenter.setLocationEnabled(needsLocation);
        presenter.checkLocationPermissions();

        // Reapplying the saved id goes through the navigation listener: after returning from the
        // camera the id is the camera tab and equals lastSelectedItemId, so the listener returns
        // early and the camera is not relaunched; with -1 no menu item matches.
        if ((AppConstants.latitude != 0 && AppConstants.longitude != 0)) {
            bottomNavigation.setSelectedItemId(selectedItemId);
        }

        if (hasLocationPermission()) {
            activityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both fine and coarse location must be granted; one alone returns false.
     */
    private boolean hasLocationPermission() {
        int finePermission = ContextCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return finePermission == PackageManager.PERMISSION_GRANTED
                && coarsePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the tag both to look up an existing fragment and to decide which one to create; an
     * unknown tag creates nothing and leaves the container unchanged.
     */
    private void attachFragment(String id) {
        Log.d(logTag, "Attaching fragment with id " + id);
        Fragment current = getSupportFragmentManager().findFragmentByTag(id);
        // create the fragment the first time its tab is shown
        if (current == null) {
            Fragment fragment = null;
            switch (id) {
                case feedTag:
                    fragment = FeedHolderFragment.newInstance();
                    break;
                case notificationTag:
                    fragment = NotificationFragment.newInstance();
                    break;
                case searchTag:
                    fragment = MapFragment.newInstance(this);
                    break;
                case profileTag:
                    fragment = MyProfileFragment.newInstance(this, true, null);
                    break;
            }

            if (fragment == null) {
                return;
            }

            // A new fragment is registered under its tag and pushed onto the back stack named by
            // that tag.
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.dashboard_container, fragment, id)
                    .addToBackStack(id)
                    .commit();
            // Running the transaction now makes the fragment findable by tag right away, which the
            // later findFragmentByTag calls in the rating and upload paths rely on.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            switch (id) {
                // A reused feed fragment is told to refresh before it is shown again; other reused
                // fragments are shown as they were.
                case feedTag:
                    if (current instanceof FeedHolderFragment) {
                        ((FeedHolderFragment) current).refreshFeeds();
                    }
                    break;
            }

            // A reused fragment is swapped back in without a new back-stack entry.
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.dashboard_container, current)
                    .commit();

            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The id is stored before the reselect check, so onResume can reapply whichever tab
            // was tapped last, including the camera tab.
            selectedItemId = item.getItemId();
            // Tapping the current tab again does no work and returns false to the view.
            if (lastSelectedItemId == selectedItemId) {
                return false;
            }
            lastSelectedItemId = selectedItemId;
            switch (item.getItemId()) {
                case R.id.navigation_feeds:
                    appBar.setVisibility(View.GONE);
                    headerText.setVisibility(View.GONE);
                    DashboardActivity.this.attachFragment(feedTag);
                    return true;
                case R.id.navigation_notifications:
                    AppUtils.recordTimedEvent("onTapNotificationTabSection");
                    headerText.setText(R.string.notifications);
                    headerText.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.GONE);
                    // No badge exists until the first unread count has been reported.
                    if (badge != null) {
                        badge.hide(false);
                    }
                    // Opening the tab resets the presenter's notification state along with hiding
                    // the badge.
                    presenter.resetNotifications();
                    appBar.setVisibility(View.VISIBLE);
                    DashboardActivity.this.attachFragment(notificationTag);
                    return true;
                case R.id.navigation_search:
                    AppUtils.recordTimedEvent("onTapSearchTabSection");

                    headerText.setVisibility(View.GONE);
                    appBar.setVisibility(View.GONE);
                    DashboardActivity.this.attachFragment(searchTag);
                    return true;

                case R.id.navigation_me:
                    AppUtils.recordTimedEvent("OnTapMe");
                    AppUtils.recordTimedEvent("onTapProfileTabSection");

                    headerText.setVisibility(View.GONE);
                    appBar.setVisibility(View.GONE);
                    DashboardActivity.this.attachFragment(profileTag);
                    return true;
                // The camera tab uses request code 101 like the fab, so a post made this way
                // reaches onActivityResult.
                case R.id.navigation_camera:
                    AppUtils.recordTimedEvent("onTapCameraTabSection");

                    headerText.setVisibility(View.GONE);
                    Intent intent = new Intent(DashboardActivity.this, CameraActivity.class);
                    startActivityForResult(intent, 101);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    return true;
            }
            return false;
        }
    };

    /**
     * The index selects which bottom navigation item view the badge is drawn on; the drag listener
     * is empty, so dragging the badge triggers no action here.
     */
    private Badge createBadge(int index, int value) {
        return new QBadgeView(this)
                .setBadgeNumber(value)
                .setBadgeBackgroundColor(ContextCompat.getColor(DashboardActivity.this, R.color.colorPrimaryDark))
                .setGravityOffset(18, 2, true)
                .bindTarget(bottomNavigation.getBottomNavigationItemView(index))
                .setOnDragStateChangedListener((dragState, draggedBadge, targetView) -> {
                });
    }

    /**
     * Sets the private mShiftingMode field of the support library's menu view by reflection; if
     * the field is missing or not writable the error is only logged and setup continues.
     */
    @SuppressLint("RestrictedApi")
    private void disableShiftMode(BottomNavigationView view) {
        // Assumes the menu view is the first child of the navigation view; the cast fails
        // otherwise.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Restores the accessibility flag after the write, so it stays changed only for this
            // call.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                //noinspection RestrictedApi
                item.setForegroundGravity(Gravity.CENTER);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    /**
     * True during the two-second window after a first back press; a second press inside it
     * finishes the activity.
     */
    private boolean exitPending = false;

    @Override
    public void onBackClicked() {

    }

    /**
     * super.onBackPressed is never called, so back-stack entries added by attachFragment are not
     * popped by the back key; a press at 0 s shows the toast, one at 1.5 s finishes, and one at
     * 2.5 s starts the window again.
     */
    @Override
    public void onBackPressed() {
        // let the search fragment consume the back press first
        if (getSupportFragmentManager().findFragmentByTag(searchTag) != null
                && ((MapFragment) getSupportFragmentManager().findFragmentByTag(searchTag)).handleBackPress()) {
            return;
        }

        if (exitPending) {
            if (AppUtils.pinpointManager != null) {
                // The analytics session is stopped only on this exit path, before finish.
                AppUtils.pinpointManager.getSessionClient().stopSession();
            }
            finish();
        } else {
            exitPending = true;
            Toast.makeText(DashboardActivity.this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * The dialog is shown under ratingTag so hideRatingProgress can later find it by that tag.
     */
    public void showRating(FeedModel feed) {
        FragmentManager fm = getSupportFragmentManager();
        RatingFragment frag = RatingFragment.newInstance(feed);
        if (frag != null && !frag.isAdded()) {
            frag.show(fm, ratingTag);
        }
    }

    @Override
    public void onRatingSaved(final FeedModel feed) {
        // A review count of -1 becomes 1 and any other value is kept: -1 gives 1, 3 stays 3, 0
        // stays 0.
        feed.setUserReviewCount(feed.getUserReviewCount() != -1 ? feed.getUserReviewCount() : 1);
        // Rating is reached from the feed or from a fresh camera upload; the feed fragment is not
        // attached yet when no location has been known, as in updateFeeds.
        FeedHolderFragment frag = (FeedHolderFragment) getSupportFragmentManager().findFragmentByTag(feedTag);
        if (frag != null) {
            frag.onFeedUpdated(feed);
        }

        // The notification_update event reaches every AppUtils observer; this activity's own
        // update method has no branch for it, so here the refresh comes from the direct
        // loadNotifications call.
        if (app != null) {
            app.getAppUtils().setEventType("notification_update");
            app.getAppUtils().notifyChanged();
            if (presenter != null) {
                presenter.loadNotifications();
            }
        }
        hideRatingProgress();
    }

    @Override
    public void onRatingConflict(final String message, final FeedModel feed) {
        // Unlike onRatingSaved, the dialog is closed before the message is shown and the feed is
        // updated.
        hideRatingProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        feed.setUserReviewCount(feed.getUserReviewCount() != -1 ? feed.getUserReviewCount() : 1);
        FeedHolderFragment frag = (FeedHolderFragment) getSupportFragmentManager().findFragmentByTag(feedTag);
        if (frag != null) {
            frag.onFeedUpdated(feed);
        }

        if (app != null) {
            app.getAppUtils().setEventType("notification_update");
            app.getAppUtils().notifyChanged();
            if (presenter != null) {
                presenter.loadNotifications();
            }
        }
    }

    @Override
    public void openRating(final FeedModel feed) {
        showRating(feed);
    }

    /**
     * Hands a freshly uploaded post to whichever of the feed and profile fragments is attached,
     * then counts it toward the user's post total.
     */
    private void updateFeeds(FeedModel feed) {
        // A post without a vision status is treated as successful, so it is counted below.
        if (feed.getGoogleVisionStatus() == null) {
            feed.setGoogleVisionStatus("success");
        }
        FeedHolderFragment feedFrag = (FeedHolderFragment)
                getSupportFragmentManager().findFragmentByTag(feedTag);

        if (feedFrag != null) {
            feedFrag.onImageUploaded(feed);
        }

        MyProfileFragment myProfileFrag = (MyProfileFragment)
                getSupportFragmentManager().findFragmentByTag(profileTag);
        if (myProfileFrag != null) {
            myProfileFrag.addSavedPost(feed);
        }
        // Only statuses containing "success" raise the post count: "success" adds one, "failed"
        // adds nothing; the user_logs_info notification goes out only in that case.
        if (feed.getGoogleVisionStatus() == null || feed.getGoogleVisionStatus().contains("success")) {
            UserProfile.setPostCount(UserProfile.getPostCount() + 1);
            ((App) getApplicationContext()).getAppHelpers().setText("user_logs_info");
            ((App) getApplicationContext()).getAppHelpers().notifyChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera result with data is used; the "post" extra is cast to
        // SaveImagesResponse, so it must have been put as that type.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            SaveImagesResponse post = (SaveImagesResponse) data.getSerializableExtra("post");
            FeedModel feed = new FeedModel(post);
            // The post is added to the fragments before the rating dialog opens, so a rating saved
            // from that dialog updates an item that is already there.
            updateFeeds(feed);
            showRating(feed);
        }

        // Android delivers this result before onResume, so the cleared flag is what the next
        // onResume passes to the presenter.
        if (requestCode == MapFragment.placePickerRequestCode) {
            needsLocation = false;
        }
    }

    /**
     * Finds the rating dialog through the tag showRating used and tells it to stop its progress
     * and dismiss.
     */
    public void hideRatingProgress() {
        (((RatingFragment) getSupportFragmentManager().findFragmentByTag(ratingTag))).hideProgressAndDismiss();
    }

    @Override
    public void onLocationUpdated() {
        // Only the first location update, while no tab is chosen, selects the feed; selecting it
        // runs the navigation listener, which attaches the feed fragment. Later updates leave the
        // current tab alone.
        if (selectedItemId == -1) {
            selectedItemId = R.id.navigation_feeds;
            bottomNavigation.setSelectedItemId(selectedItemId);
        }

    }

    @Override
    public void onLocationDenied() {
        showPermissionDialog();
    }

    @Override
    public void onUnreadCountChanged(int count) {
        // Updates both the launcher icon count and the in-app badge on navigation item index 3.
        ShortcutBadger.applyCount(getApplicationContext(), count);
        if (badge != null) {
            badge.setBadgeNumber(count);
        } else {
            badge = createBadge(3, count);
        }
    }

    /**
     * Sends the FCM token with push enabled; a null user id is sent as an empty string.
     */
    private void uploadToken(String token) {
        final SaveFCMTokenRequest request = new SaveFCMTokenRequest();
        request.setAllowPushNotification(true);
        request.setAndroidDeviceToken(token);
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);
        // The request runs on the io scheduler and results come back on the main thread; the
        // success comparison's result is discarded, while an error clears the sent flag so a later
        // onCreate uploads the token again.
        apiService.saveFcmToken(request).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> response.getStatus().equals("success"),
                error -> {
                    error.printStackTrace();
                    MyFirebaseInstanceIDService.setTokenSent(false);
                });
    }

    /**
     * The dialog cannot be cancelled and its only button opens app settings, so the user leaves it
     * only through settings or by closing the app.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            openAppSettings();
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 1011 has no case in onActivityResult; permissions are checked again by
        // onResume when the user comes back.
        startActivityForResult(intent, 1011);
    }

    @Override
    public void onFeedItemClicked(FeedModel feedModel) {
        // Forwards the clicked model to the feed fragment found under feedTag.
        final FeedHolderFragment frag = (FeedHolderFragment) getSupportFragmentManager().findFragmentByTag(feedTag);
        frag.onFeedUpdated(feedModel);
    }

    @Override
    public void onFeedRated(FeedModel feedModel) {
        // Adds the rated post to the profile fragment only when that tab has been created.
        MyProfileFragment myProfileFrag = (MyProfileFragment) getSupportFragmentManager().findFragmentByTag(profileTag);
        if (myProfileFrag != null) {
            myProfileFrag.addPostToFeed(feedModel);
        }
    }

    @Override
    public void openReport(FeedModel feedModel) {
        FragmentManager fm = getSupportFragmentManager();
        // This activity is passed as the report callback, so the dialog's outcome comes back
        // through onReportSuccess or onReportError.
        ReportPostFragment frag = ReportPostFragment.newInstance(feedModel, this);
        frag.show(fm, reportTag);
    }

    @Override
    public void openUserProfile(UserProfileModel userProfileModel) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("userProfileModel", userProfileModel);
        startActivity(intent);
    }

    /**
     * Assigned in onCreate; the null checks in the observer and rating callbacks read it.
     */
    private App app;

    @Override
    public void onSearchClicked() {
        finish();
    }

    @Override
    public void onReportSuccess() {
        FragmentManager fm = getSupportFragmentManager();
        // Confirms a sent report with a success popup shown under an empty tag.
        SuccessFailPopup frag = SuccessFailPopup.newInstance(R.drawable.success,
                "Thanks! We've received your report");
        frag.show(fm, "");
    }

    @Override
    public void onReportError(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideSearch() {
        // The fab and bottom navigation are hidden together here and shown together again by
        // showSearch.
        fab.setVisibility(View.GONE);
        bottomNavigation.setVisibility(View.GONE);
    }

    @Override
    public void showSearch() {
        fab.setVisibility(View.VISIBLE);
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static ids means the next instance starts with no tab chosen, so its first
        // location update selects the feed again.
        lastSelectedItemId = -1;
        selectedItemId = -1;
        if (app != null) {
            app.getAppUtils().deleteObserver(this);
        }
    }

    /**
     * Dispatches on the event type string; unrecognised types, such as notification_update, are
     * ignored. Only the unread-count branch is posted to the UI thread, and the other branches run
     * on the caller's thread.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (app != null) {
            if (app.getAppUtils().getEventType().equals("notification_count")) {
                runOnUiThread(() -> onUnreadCountChanged(app.getAppUtils().getCount()));
            } else if (app.getAppUtils().getEventType().equals("post_delete") || app.getAppUtils()
                    .getEventType().equals("notification_published")) {
                if (presenter != null) {
                    presenter.loadNotifications();
                }
            } else if (app.getAppUtils().getEventType().equals("campaign_event")) {
                showCampaignEvent(app.getAppUtils().getEventData());
            } else if (app.getAppUtils().getEventType().equals("location_set_by_user")) {
                needsLocation = false;
            } else if (app.getAppUtils().getEventType().equals("app_version_update")) {
                showUpdateDialog(app.getAppUtils().getForceUpdate());
            }

        }
    }

    /**
     * A compulsory update offers only "Update Now"; an optional one, including a null flag, adds
     * "Remind Me Later". Both can be dismissed by touching outside.
     */
    private void showUpdateDialog(Boolean isCompulsory) {
        AppUtils.recordTimedEvent("showUpdateForApp");
        if (isCompulsory != null && isCompulsory) {
            new MaterialDialog.Builder(this)
                    .title("Update Available")
                    .content("For the best experience with PlatePix, " +
                            "please download the newest version.")
                    .positiveText("Update Now")
                    .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        openPlayStore();
                    })
                    .canceledOnTouchOutside(true).show();
        } else {
            new MaterialDialog.Builder(this)
                    .title("Update Available")
                    .content("For the best experience with PlatePix, " +
                            "please download the newest version.")
                    .positiveText("Update Now").negativeText("Remind Me Later")
                    .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .negativeColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        openPlayStore();
                    })
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                    })
                    .canceledOnTouchOutside(true).show();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the store web page when no activity
     * handles it.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * Reads option buttons 0 and 1, so the list needs at least two entries; the button whose
     * isSuccess is false becomes the negative choice and the other the positive one, which opens
     * its URL.
     */
    private void showCampaignEvent(GetEventResponse.Data data) {
        List<GetEventResponse.OptionButton> buttons = data.getOptionButtons();

        // Button 0 not successful: button 1 is positive, button 0 negative. Otherwise, if button 1
        // is not successful, the roles swap; if both are successful no dialog is shown.
        if (!buttons.get(0).isSuccess()) {

            new MaterialDialog.Builder(this)
                    .title(data.getTitle())
                    .content(data.getText())
                    .positiveText(buttons.get(1).getButtonText())
                    .negativeText(buttons.get(0).getButtonText())
                    .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .negativeColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        // Participation is recorded as true before the web page opens; the
                        // negative button records false and opens nothing.
                        saveEventParticipation(true);
                        openWebView(buttons.get(1).getUrl());
                    })
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                        saveEventParticipation(false);
                    })
                    .canceledOnTouchOutside(true).show();
        } else if (!buttons.get(1).isSuccess()) {
            new MaterialDialog.Builder(this)
                    .title(data.getTitle())
                    .content(data.getText())
                    .positiveText(buttons.get(0).getButtonText())
                    .negativeText(buttons.get(1).getButtonText())
                    .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .negativeColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        saveEventParticipation(true);
                        openWebView(buttons.get(0).getUrl());
                    })
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                        saveEventParticipation(false);
                    })
                    .canceledOnTouchOutside(true).show();
        }
    }

    private void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void saveEventParticipation(boolean isSuccess) {
        // Delegates to the presenter, which must already be set; onCreate assigns it before any
        // dialog can appear.
        presenter.saveEventParticipation(isSuccess);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the static user id under the key onCreate reads back when the bundle is restored.
        outState.putString("cognitoIdentityId", AppUtils.userId);
    }
}
