/*
 * Shows one food post's detail screen: a square photo header, the dish and restaurant names, the
 * rating, the post age and a list of comments. From here the user can comment, react, follow,
 * share, report, edit or delete. The post comes either from the launching Intent's "feed" extra
 * or, when "fetchData" is true, from the presenter loading it with a "feedDetailRequest"; both
 * paths end in bindFeed plus a comments load. The activity is the presenter's view and the
 * adapter's listener, so row taps come in here, go to the presenter, and results return through
 * the overridden callbacks. Cross-screen changes travel through the App's AppUtils observable:
 * code here sets an event type and fields, calls notifyChanged, and update() reads them back,
 * including events raised by this same screen.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportCallback;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportPostFragment;
import com.ellaren.cameraeatsfirst.commonUI.success.SuccessFailPopup;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.FeedDetailAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.FeedPresenterContract;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.HeaderView;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPost;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.EditPostActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.PermissionListener;
import com.ellaren.cameraeatsfirst.utils.UserProfile;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the FeedPresenterContract view (set in onCreate), the adapter's tap listener, the report
 * and permission callback, and an Observer of the App's AppUtils.
 */
public class FeedDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, ReportCallback, FeedDetailAdapter.FeedDetailListener, FeedCallback, PermissionListener.PermissionCallback, Observer {

    private CollapsingToolbarLayout collapsingToolbar;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private View commentArea;
    private EditText commentEditText;
    private ImageView sendButton;
    HeaderView headerView;
    AppBarLayout appBar;
    private CollapsingToolbarLayout titleBar;
    View ratingLayout;
    TextView ratingText;
    TextView timeStampText;
    private View addCommentView;
    private View editOptionsView;
    private Button editDoneButton;
    private Button editCancelButton;

    /**
     * Receives focus after a comment is sent, so focus leaves the comment field.
     */
    private EditText dummyEditText;

    private int commentAreaHeight;

    private FeedModel feed;
    private FeedPresenterContract presenter;
    private PermissionListener permissionListener;
    private ProgressDialog progressDialog;

    private View rootHeadView;
    private TextView dishNameText;
    private TextView restaurantNameText;
    private SquareImageView foodImage;

    private App app;

    private ViewGroup contentView;

    /**
     * Tag used when showing the report dialog fragment.
     */
    private final String reportFragmentTag = "report_fragment";

    /**
     * Lets anonymous listeners reach the activity, where "this" would mean the listener itself.
     */
    Activity activity = this;

    /**
     * Result Intent that onBackPressed fills with the current feed.
     */
    private Intent intent = new Intent();

    /**
     * Starts false. The first offset below full collapse hides headerView and sets it true. Full
     * collapse shows headerView and sets it false. So it is true while the header is hidden, and
     * each visibility change happens once per crossing.
     */
    private boolean collapsedHeaderShown = false;
    /**
     * Built at field initialisation, before onCreate, so it already exists when initViews attaches
     * it to the RecyclerView.
     */
    private FeedDetailAdapter commentsAdapter = new FeedDetailAdapter(this);

    private boolean editingReview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        // Views must be looked up before the toolbar and listeners below use them.
        initViews();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar title stays blank; the names are shown by headerView and the collapsible
        // text views.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        permissionListener =
                new PermissionListener(this);

        // Extras come back as Serializable. fetchData is a boxed Boolean, so it is null when the
        // extra is absent.
        feed = (FeedModel) getIntent().getSerializableExtra("feed");
        Boolean fetchData = (Boolean) getIntent().getSerializableExtra("fetchData");
        FeedDetailRequest feedDetailRequest = (FeedDetailRequest) getIntent().getSerializableExtra("feedDetailRequest");

        // One dialog instance is reused by every showProgress and dismissProgress call.
        progressDialog = ProgressDialog.newInstance();

        // The presenter uses the application context. setView links its callbacks to this
        // activity, and onDestroy unlinks them with clearView.
        presenter = new FeedPresenter(getApplicationContext());
        presenter.setView(this);

        // Registers for AppUtils events. onDestroy removes the registration.
        if (getApplication() != null) {
            app = (App) getApplication();
            app.getAppUtils().addObserver(this);
        }

        // The fetch path wins even when a "feed" extra is also present. The null check runs before
        // the unboxing comparison.
        if (fetchData != null && fetchData == true && feedDetailRequest != null) {
            // Shows the progress dialog while the post loads. A later callback such as
            // onFeedLoaded or onReportError dismisses it.
            showProgress();
            presenter.loadFeedDetail(feedDetailRequest);
        } else if (feed != null) {
            // The presenter gets the feed model before loading its comments. The same order is
            // used in onFeedLoaded.
            presenter.setFeedModel(feed);
            presenter.loadComments(feed);
            bindFeed(feed);

            // Only this direct-feed path opens the comment input; onFeedLoaded never calls
            // showCommentInput.
            if (getIntent().getBooleanExtra("write_comment", false)) {
                showCommentInput();
            }
        }
    }


    /**
     * Looks up every view and wires the listeners. Setup helpers run only after the views they
     * touch are found; for example, setupSendButton needs sendButton. collapsingToolbar and
     * titleBar are found by the same id, so they are the same view.
     */
    private void initViews() {
        contentView = (ViewGroup) findViewById(R.id.feed_detail_content);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        // Sizing needs collapsingToolbar, which is found on the line above.
        adjustCollapsingHeight();

        scrollView = (NestedScrollView) findViewById(R.id.feed_detail_scrollview);

        recyclerView = (RecyclerView) findViewById(R.id.feed_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(commentsAdapter);
        // With nested scrolling off, the list scrolls as part of the NestedScrollView instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);

        commentArea = findViewById(R.id.comment_area);

        commentEditText = (EditText) findViewById(R.id.comment_edittext);

        dummyEditText = (EditText) findViewById(R.id.dummy_et);

        sendButton = (ImageView) findViewById(R.id.comment_send_btn);

        commentAreaHeight = commentArea.getLayoutParams().height;

        setupSendButton();

        rootHeadView = findViewById(R.id.content_feed_detail_root_head);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);
        dishNameText = (TextView) findViewById(R.id.feed_detail_collapsible_dish_name);
        restaurantNameText = (TextView) findViewById(R.id.feed_detail_collapsible_restaurant_name);
        titleBar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        ratingLayout = findViewById(R.id.layout_rating);
        ratingText = (TextView) findViewById(R.id.feed_detail_txt_rating);
        timeStampText = (TextView) findViewById(R.id.txt_time_stamp);

        setupRestaurantClick();

        foodImage = (SquareImageView) findViewById(R.id.image_food);

        // Offset callbacks drive headerView visibility in onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);

        addCommentView = findViewById(R.id.add_comment_view);

        commentEditText.addTextChangedListener(new CommentTextWatcher());

        // The watcher fires only on changes, so the send button must start disabled for the empty
        // field.
        setSendEnabled(false);

        setupTouchListeners();

        editOptionsView = findViewById(R.id.edit_reviews_action_options);
        editDoneButton = (Button) findViewById(R.id.edit_review_action_done);
        editCancelButton = (Button) findViewById(R.id.edit_review_action_cancel);

        setupEditDone();
        setupEditCancel();
    }

    /**
     * Each listener hides the soft keyboard on touch and returns false, so the touch still reaches
     * the view's own scrolling and click handling.
     */
    private void setupTouchListeners() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every MotionEvent, so a single tap (down plus up) records this event
                // more than once.
                AppUtils.recordTimedEvent("onTapFeedImageOnFeedDetail");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Sets the collapsing toolbar's height to the screen width so the square image fills it. For
     * example, a 1080×1920 display gives a header 1080 pixels tall.
     */
    private void adjustCollapsingHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeightPixels = displayMetrics.heightPixels;
        int screenWidthPixels = displayMetrics.widthPixels;
        collapsingToolbar.requestLayout();
        ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
        layoutParams.height = screenWidthPixels;
        collapsingToolbar.setLayoutParams(layoutParams);
    }

    /**
     * Gives any view that is not an EditText a click listener that hides the keyboard, replacing
     * any click listener it already had. Text fields are left alone, so tapping them still opens
     * input.
     */
    public void setupUI(View view) {
        //Set up click listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            });
        }
    }

    private void setupRestaurantClick() {
        restaurantNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestaurantTap(feed);
            }
        });
    }

    /**
     * Opens the comment box: the soft keyboard is toggled, not just shown, so it can close if it
     * was already open. Then the app bar collapses, the scroll view jumps to the bottom where the
     * box sits, and the field takes focus.
     */
    private void showCommentInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        appBar.setExpanded(false);
        scrollView.fullScroll(View.FOCUS_DOWN);

        commentEditText.requestFocus();
    }

    /**
     * Same keyboard toggle as showCommentInput, without scrolling or focusing. Used when entering
     * review-edit mode.
     */
    private void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    private void setupSendButton() {

        // Hides the keyboard before checking the text, so it closes even when nothing is sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.recordTimedEvent("OnTapCommentsPost");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                // Blank or whitespace-only comment text clears the
                // field and sends nothing.
                if (getCommentText().trim().length() < 1) {
                    commentEditText.setText(null);
                    return;
                } else {
                    // Only the feed is passed; the field's text is exposed to the presenter
                    // through getCommentText.
                    presenter.saveComment(feed);
                }

            }
        });
    }

    /**
     * Returns the raw, untrimmed text. Only the send handler trims it.
     */
    @Override
    public String getCommentText() {
        return commentEditText.getText().toString();
    }

    /**
     * Java string concatenation turns a null last name into the word "null" here. onCommentUserTap
     * substitutes an empty string instead.
     */
    private void openUserProfile(FeedModel feedModel) {
        Intent i = new Intent(getApplicationContext(), UserProfileActivity.class);
        i.putExtra("userProfileModel", new UserProfileModel(feedModel.getUserFirstName() + " " + feedModel.getUserLastName(), feedModel.getUserId(), feedModel.getUserImageUrl(), feedModel.isFollowing()));
        startActivity(i);
    }

    /**
     * Fills the header and hands the feed to the adapter. It is called from onCreate, onFeedLoaded
     * and applyEdits, so each call must fully overwrite the previous binding. Glide loads with the
     * application context and shows the placeholder until the image arrives.
     */
    private void bindFeed(FeedModel feed_) {
        Glide.with(getApplicationContext())
                .load(feed_.getImageUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(foodImage);

        String dishName = feed_.getMenuItemName();
        String restaurantName = feed_.getRestaurantName();

        titleBar.setTitle("");
        headerView.setTitles(dishName, restaurantName);

        dishNameText.setText(feed_.getMenuItemName());
        restaurantNameText.setText(feed_.getRestaurantName());

        bindRating(feed_, ratingLayout);

        // lastUpdated is a numeric string of epoch time. Long.parseLong throws if it holds
        // anything else.
        if (feed_.getLastUpdated() != null) {
            timeStampText.setText(AppUtils.timeAgo(Long.parseLong(feed_.getLastUpdated())));
        }

        // Re-registered on each bind, replacing the previous listener.
        setupDishClick();

        commentsAdapter.setFeed(feed_);
    }

    /**
     * Shows the rating badge only for a non-null rating above 0, coloured by AppUtils.ratingColor.
     * A rating of 4 displays as "4.0" through Float.toString; 0 or null hides the badge. The
     * parameter shadows the field of the same name, and both are set, so the caller's view and the
     * field agree.
     */
    private void bindRating(FeedModel feedModel, View ratingLayout) {
        if (feedModel.getRating() != null && feedModel.getRating() > 0) {
            Log.v("Ratings", feedModel.getRestaurantName() +" "+ Float.valueOf(feedModel.getRating()).toString());
            this.ratingLayout.setVisibility(View.VISIBLE);
            ratingText.setText(Float.valueOf(feedModel.getRating()).toString());
            ratingLayout.setVisibility(View.VISIBLE);
            ratingLayout.setBackgroundColor(AppUtils.ratingColor(feedModel.getRating()));
        } else {
            Log.v("Ratings", feedModel.getRestaurantName() +" nullll");
            this.ratingLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The click reads the feed field at tap time, not the model that was bound. Item is an inner
     * class, so it needs an enclosing FetchRestaurantPostsResponse instance.
     */
    private void setupDishClick() {
        dishNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.recordTimedEvent("tapOnMenuDetailFromFeedDetail");
                FetchRestaurantPostsResponse fetchRestaurantPostsResponse = new FetchRestaurantPostsResponse();
                FetchRestaurantPostsResponse.Item dish = fetchRestaurantPostsResponse.new Item(feed);
                Intent intent = new Intent(activity, RestaurantDishDetailActivity.class);
                intent.putExtra("dish", dish);
                startActivity(intent);
            }
        });
    }

    /**
     * Comments are prepended, because older pages are requested through onShowPreviousComments and
     * belong above the ones shown.
     */
    @Override
    public void showComments(List<FetchCommentsResponse.Data> data) {
        commentsAdapter.prependComments(data);
    }

    @Override
    public void setHasOlderComments(boolean hasOlderComments) {
        // Controls whether the adapter offers a "show previous" row.
        commentsAdapter.setShowPrevious(hasOlderComments);
    }

    /**
     * Collapses the app bar and scrolls to the bottom so the new comment, appended at the end, is
     * in view.
     */
    @Override
    public void onCommentAdded(int position, FetchCommentsResponse.Data d) {
        commentsAdapter.addComment(d);

        appBar.setExpanded(false);
        scrollView.fullScroll(View.FOCUS_DOWN);
        dismissProgress();
    }

    @Override
    public void onCommentCountChanged(FeedModel feed) {
        commentsAdapter.setFeed(feed);
    }

    @Override
    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Broadcasts the new follow state, which is the opposite of wasFollowing, with the user's
     * counts and names, so observers including update() here refresh. The toast leaves out a last
     * name that is null or the literal string "null".
     */
    @Override
    public void onFollowChanged(boolean wasFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String imageUrl) {
        dismissProgress();
        if (app != null) {
            app.getAppUtils().setEventType("follow_unfollow");
            app.getAppUtils().setFollowing(!wasFollowing);
            app.getAppUtils().setUserFollowingId(userId);
            app.getAppUtils().setReviewCount(reviewCount);
            app.getAppUtils().setFollowerCount(followerCount);
            app.getAppUtils().setFirstName(firstName);
            app.getAppUtils().setLastName(lastName);
            app.getAppUtils().setProfileImageUrl(imageUrl);
            app.getAppUtils().notifyChanged();
        }
        String message = (wasFollowing ? "You have unfollowed " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName) :
                "You are now following " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName));
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the field, moves focus to the hidden dummy field, and scrolls the list to its last
     * item.
     */
    @Override
    public void onCommentSent() {
        commentEditText.setText(null);
        dummyEditText.requestFocus();
        recyclerView.scrollToPosition(commentsAdapter.getItemCount()-1);

    }

    /**
     * The isAdded guard stops the same DialogFragment from being shown twice, which would throw an
     * IllegalStateException. It is shown with an empty tag.
     */
    @Override
    public void showProgress() {
        if (progressDialog != null) {
            if (progressDialog.isAdded()) {
                return;
            } else {
                progressDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Callers dismiss whether or not the dialog was shown, so this is the common exit for every
     * loading path.
     */
    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Passes this activity as the ReportCallback, so the outcome arrives in onReportSuccess or
     * onReportError.
     */
    @Override
    public void onReportFeed(FeedModel feed) {
        FragmentManager fm = getSupportFragmentManager();
        ReportPostFragment reportPostFragment = ReportPostFragment.newInstance(feed, this);
        reportPostFragment.show(fm, reportFragmentTag);
    }

    /**
     * Converts the feed into UserLogsResponse's inner RestaurantDetail for the edit screen. No
     * result is awaited here; the update handler reacts to "edit_post" events instead.
     */
    @Override
    public void onEditFeed(FeedModel feed) {
        UserLogsResponse userLogsResponse = new UserLogsResponse();
        UserLogsResponse.RestaurantDetail post = userLogsResponse.new RestaurantDetail(feed);
        Intent intent = new Intent(this, EditPostActivity.class);
        intent.putExtra("edit_post", true);
        intent.putExtra("post", post);
        startActivity(intent);
    }

    /**
     * Deletion happens only after confirmation. The outcome arrives in onPostDeleted or
     * onDeleteFailed, and both dismiss the progress shown here.
     */
    @Override
    public void onDeleteFeed(final FeedModel feed) {
        new MaterialDialog.Builder(this)
                .title(R.string.are_you_sure)
                .content("This will permanently delete the post")
                .positiveText("DELETE")
                .negativeText("CANCEL")
                .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                .onPositive((dialog, which1) -> {
                    dialog.dismiss();
                    showProgress();
                    if (presenter != null) {
                        presenter.deletePost(feed);
                    }
                })
                .onNegative((dialog, which1) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onPostDeleted(FeedModel feed) {
        dismissProgress();
        showDeleteSuccessDialog();
        // Tells other observers the post is gone, keyed by its mealId. app is used without the
        // null check other methods make.
        app.getAppUtils().setEventType("post_delete");
        app.getAppUtils().setMealId(feed.getMealId());
        app.getAppUtils().notifyChanged();
        // The post count drops only when the vision status is null or contains "success"; any
        // other status leaves the count unchanged. A second observable, AppHelpers, is then
        // notified with "user_logs_info".
        if (feed.getGoogleVisionStatus() == null || feed.getGoogleVisionStatus().contains("success")) {
            UserProfile.setPostCount(UserProfile.getPostCount() - 1);
            ((App) getApplicationContext()).getAppHelpers().setText("user_logs_info");
            ((App) getApplicationContext()).getAppHelpers().notifyChanged();
        }
    }

    @Override
    public void onDeleteFailed() {
        dismissProgress();
        showDeleteFailedDialog();
    }

    /**
     * Cannot be cancelled or tapped away, so OK is the only exit, and it closes this screen.
     */
    private void showDeleteSuccessDialog() {
        new MaterialDialog.Builder(this)
                .title("")
                .content("Your post has been deleted")
                .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                .titleGravity(GravityEnum.CENTER)
                .positiveText("OK")
                .onPositive((dialog, which1) -> {
                    dialog.dismiss();
                    finish();
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * On failure the dialog only closes and the screen stays open.
     */
    private void showDeleteFailedDialog() {
        new MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .content("Unable to delete the post")
                .positiveColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                .negativeColor(ContextCompat.getColor(this, R.color.color_29a9e0))
                .contentGravity(GravityEnum.CENTER)
                .buttonsGravity(GravityEnum.CENTER)
                .positiveText("OK")
                .onPositive((dialog, which1) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Converts the collapse offset to a fraction. With a range of 600, an offset of -300 gives 0.5
     * and -600 gives 1.0. Only full collapse shows headerView. When the range is 0, 0/0 gives NaN,
     * both comparisons fail, and nothing changes.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        if (percentage == 1f && collapsedHeaderShown) {
            headerView.setVisibility(View.VISIBLE);
            collapsedHeaderShown = !collapsedHeaderShown;

        } else if (percentage < 1f && !collapsedHeaderShown) {
            headerView.setVisibility(View.GONE);
            collapsedHeaderShown = !collapsedHeaderShown;

        }
    }

    /**
     * Routes the toolbar up arrow through onBackPressed so the result Intent is still set.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Completes the fetch path started in onCreate. When "write_comment" is false it hides the
     * keyboard and expands the app bar; when true it leaves the keyboard and app bar alone.
     */
    @Override
    public void onFeedLoaded(FeedModel feed) {
        dismissProgress();
        this.feed = feed;
        presenter.setFeedModel(this.feed);
        presenter.loadComments(this.feed);
        bindFeed(this.feed);
        if (!getIntent().getBooleanExtra("write_comment", false)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            appBar.setExpanded(true);
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        // The result must be set before the activity finishes. feed is null if no post was ever
        // bound.
        setResult(RESULT_OK, intent.putExtra("feed", feed));
        super.onBackPressed();
        finish();
    }

    /**
     * clearView stops presenter callbacks reaching a destroyed activity. deleteObserver removes
     * this activity from AppUtils, so later notifyChanged calls no longer reach update here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearView();
        if (app != null) {
            app.getAppUtils().deleteObserver(this);
        }
    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
    }

    /**
     * Storage was permanently denied, so sharing is replaced by AppUtils' permission dialog.
     */
    @Override
    public void onPermanentlyDenied() {
        AppUtils.showStoragePermissionDialog(FeedDetailActivity.this);
    }

    /**
     * Runs after storage permission is granted. It renders the header image view to a bitmap,
     * saves it through AppUtils, and shares the saved result as an image stream. Any failure is
     * only printed, with no message to the user.
     */
    @Override
    public void onAllGranted() {
        try {
            Bitmap bitmap = AppUtils.viewToBitmap(foodImage);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, AppUtils.saveBitmapToGallery(FeedDetailActivity.this, bitmap));

            try {
                startActivity(Intent.createChooser(share, "My Profile ..."));
            } catch (ActivityNotFoundException activityNotFoundException) {
                activityNotFoundException.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReactedUsersTap(FeedModel feedModel) {
        Intent intent = new Intent(activity, ReactorUsersActivity.class);
        intent.putExtra("feed", feedModel);
        startActivity(intent);
    }

    /**
     * Sends the like through the presenter and immediately broadcasts the expected new reaction,
     * without waiting for the server. If the model's reaction is already "yum", the broadcast
     * reaction is empty, meaning removed; otherwise it is "yum", so a null reaction becomes "yum".
     * update() here also receives this event and refreshes the adapter.
     */
    @Override
    public void onYumTap(FeedModel feedModel) {
        if (!AppUtils.isNetworkAvailable(FeedDetailActivity.this)) {
            onReportError("Please check your internet connection");
            return;
        }

        presenter.likeFeed(feedModel);
        String logInfo = "";
        app.getAppUtils().setEventType("notification_yum");
        if (feedModel.getUserReaction() != null && feedModel.getUserReaction().equals("yum")) {
            app.getAppUtils().setUserReaction(logInfo);
        } else {
            logInfo += "yum";
            app.getAppUtils().setUserReaction(logInfo);
        }
        app.getAppUtils().setReactors(feedModel.getReactorDetails());
        app.getAppUtils().setMealId(feedModel.getMealId());
        app.getAppUtils().notifyChanged();
    }

    /**
     * Unfollowing asks for confirmation first; following starts at once. Either way, the result
     * arrives in onFollowChanged.
     */
    @Override
    public void onFollowToggle(boolean wasFollowed, String userId, int reviewCount, int followerCount, String firstName, String lastName, String imageUrl) {
        if (wasFollowed) {
            new MaterialDialog.Builder(FeedDetailActivity.this)
                    .content(getString(R.string.are_you_sure_unfollow) + " " + (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName) + " ?")
                    .titleGravity(GravityEnum.START)
                    .buttonsGravity(GravityEnum.START)
                    .contentGravity(GravityEnum.START)
                    .positiveText(R.string.yes_unfollow)
                    .negativeText(R.string.no_go_back)
                    .positiveColor(ContextCompat.getColor(FeedDetailActivity.this, R.color.color_29a9e0))
                    .negativeColor(ContextCompat.getColor(FeedDetailActivity.this, R.color.color_29a9e0))
                    .onPositive((dialog, which1) -> {
                        dialog.dismiss();
                        showProgress();
                        presenter.followUser(wasFollowed, userId, reviewCount, followerCount, firstName, lastName, imageUrl);
                    })
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            showProgress();
            presenter.followUser(wasFollowed, userId, reviewCount, followerCount, firstName, lastName, imageUrl);
        }
    }

    @Override
    public void onUserProfileTap(FeedModel feedModel) {
        openUserProfile(feedModel);
    }

    /**
     * Also reached from the restaurant name's click listener with the feed field, which is null
     * until a post is bound.
     */
    @Override
    public void onRestaurantTap(FeedModel feedModel) {
        Intent restaurantDetailIntent = new Intent(activity, RestaurantDetailActivity.class);
        restaurantDetailIntent.putExtra("feed", feedModel);
        startActivity(restaurantDetailIntent);
    }

    /**
     * Asks Dexter for storage permission. The PermissionListener built in onCreate forwards the
     * result to onAllGranted or onPermanentlyDenied. The feedModel argument is not read; the
     * shared image is this screen's header photo.
     */
    @Override
    public void onShareTap(FeedModel feedModel) {
        if (permissionListener != null) {
            Dexter.withActivity(FeedDetailActivity.this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(permissionListener)
                    .check();
        }
    }

    @Override
    public void onCommentsTap() {
        showCommentInput();
    }

    @Override
    public void onCommentUserTap(FetchCommentsResponse.Data comment) {
        Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
        // A null commenter last name becomes an empty string, so the display name never reads
        // "null".
        intent.putExtra("userProfileModel", new UserProfileModel(comment.getCommenterFirstName() + " " + (comment.getCommenterLastName() != null ? comment.getCommenterLastName() : ""), comment.getCommenterUserId(), comment.getCommenterImageUrl(), comment.getFollowing()));
        startActivity(intent);
    }

    @Override
    public void onShowPreviousComments(FetchCommentsResponse.Data firstComment) {
        // Pages backwards from the earliest comment shown. The results come back through
        // showComments, which prepends them.
        presenter.loadMoreComments(firstComment);
    }

    /**
     * Dispatches on the shared event type. Only "notification_yum", "follow_unfollow",
     * "comment_added", "edit_post" and "edit_review" are handled; any other type is ignored.
     * Events published by this activity itself also arrive here.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (app.getAppUtils().getEventType().equals("notification_yum")) {
            if (commentsAdapter != null) {
                commentsAdapter.updateReactions(app.getAppUtils().getMealId(), app.getAppUtils().getUserReaction(), app.getAppUtils().getReactors());
            }
        } else if (app.getAppUtils().getEventType().equals("follow_unfollow")) {

            // Updates follow state both on comment authors and on the post's owner, both keyed by
            // the same user id.
            commentsAdapter.toggleCommenterFollowing(app.getAppUtils().getUserFollowingId());
            commentsAdapter.updateFollowState(app.getAppUtils().isFollowing(), app.getAppUtils().getUserFollowingId());
        } else if (app.getAppUtils().getEventType().equals("comment_added")) {
            if (commentsAdapter != null) {
                commentsAdapter.updateCommentCount(app.getAppUtils().getMealId(), app.getAppUtils().getCommentsCount());
            }
        } else if (app.getAppUtils().getEventType().equals("edit_post")) {
            applyEdits(app.getAppUtils().getEditPost());
        } else if (app.getAppUtils().getEventType().equals("edit_review")) {
            // Only the post with a matching mealId takes the new review. The feed, the presenter's
            // copy and the adapter are all updated so they stay in step.
            if (commentsAdapter != null && feed != null && feed.getMealId().equals(app.getAppUtils().getMealId())) {
                feed.setReview(app.getAppUtils().getReviewText());
                presenter.setFeedModel(feed);
                commentsAdapter.setFeed(feed);
            }
        }
    }

    /**
     * Edits apply only to the post with the same mealId. Each group changes only when its id is
     * non-null, and a rating of 0 means unchanged. The rating is cast to int, so 4.5 becomes 4.
     * The feed is rebound whether or not the edit matched, once it has loaded.
     */
    private void applyEdits(EditPost post) {
        if (feed != null && feed.getMealId().equals(post.getMealId())) {
            if (post.getMenuItemId() != null) {
                feed.setMenuItemId(post.getMenuItemId());
                feed.setMenuItemName(post.getMenuItemName());
            }
            if (post.getRestaurantId() != null) {
                feed.setRestaurantId(post.getRestaurantId());
                feed.setRestaurantName(post.getRestaurantName());
                feed.setAddress(post.getAddress());
            }
            if (post.getReviewId() != null) {
                if (post.getRating() != 0) {
                    feed.setRating((int) post.getRating());
                }
                if (post.getReview() != null) {
                    feed.setReview(post.getReview().trim());
                }
            }
        }
        if (feed != null) {
            bindFeed(feed);
        }
    }

    /**
     * The local variable shadows the SuccessFailPopup type, so the fully qualified name is needed
     * to call newInstance.
     */
    @Override
    public void onReportSuccess() {
        AppUtils.recordTimedEvent("OnSubmitReport");
        FragmentManager fm = getSupportFragmentManager();
        SuccessFailPopup SuccessFailPopup = com.ellaren.cameraeatsfirst.commonUI.success.SuccessFailPopup.newInstance(R.drawable.success, "Thanks! We've received your report");
        SuccessFailPopup.show(fm, "");

    }

    /**
     * On each text change, enables send only when the trimmed text is non-empty, so "   " leaves
     * the button disabled. It reads the field itself rather than the CharSequence argument.
     */
    class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (commentEditText.getText().toString().trim().length() > 0) {
                setSendEnabled(true);
            } else {
                setSendEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Swaps the icon and sets the enabled state together, so a disabled button also ignores
     * clicks.
     */
    private void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setImageResource(R.drawable.send_active);
        } else {
            sendButton.setImageResource(R.drawable.send_inactive);
        }
        sendButton.setEnabled(enabled);
    }

    /**
     * Also used by onYumTap for the offline message. Because it dismisses progress, it works as
     * the shared error exit.
     */
    @Override
    public void onReportError(String message) {
        dismissProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches to review-edit mode: the add-comment bar hides, the Done and Cancel bar shows, and
     * the keyboard toggles.
     */
    @Override
    public void onSelfReviewEdit(FeedModel feed) {
        setAddCommentHidden(true);
        setEditOptionsHidden(false);
        toggleKeyboard();
    }

    private void setupEditDone() {
        editDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter reads the edited text through getSelfReview; a successful save
                // comes back in onReviewSaved.
                presenter.editReview();
            }
        });
    }

    @Override
    public String getSelfReview() {
        // The adapter owns the self-review edit field, so its text is read from there.
        return commentsAdapter.getSelfReview();
    }

    /**
     * Cancel restores the comment bar and puts the adapter back into text mode. The edit text is
     * not saved.
     */
    private void setupEditCancel() {
        editCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddCommentHidden(false);
                setEditOptionsHidden(true);
                if (commentsAdapter != null) {
                    commentsAdapter.setSelfReviewTextVisible(true);
                    commentsAdapter.setSelfReviewEditVisible(false);
                    commentsAdapter.setLoading(false);
                }
                hideKeyboard();
            }
        });
    }

    /**
     * true hides the add-comment bar and false shows it, despite the parameter's name.
     */
    @Override
    public void setAddCommentHidden(boolean enabled) {
        if (enabled) {
            addCommentView.setVisibility(View.GONE);
        } else {
            addCommentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true hides the Done and Cancel bar and false shows it.
     */
    @Override
    public void setEditOptionsHidden(boolean empty) {
        if (empty) {
            editOptionsView.setVisibility(View.GONE);
        } else {
            editOptionsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Broadcasts the saved review keyed by this post's mealId. update() here and in other
     * observers applies it to matching feeds. feed is not null-checked here.
     */
    public void publishEdit(String variableEdit) {
        if (app != null) {
            app.getAppUtils().setEventType("edit_review");
            app.getAppUtils().setMealId(feed.getMealId());
            app.getAppUtils().setReviewText(variableEdit);
            app.getAppUtils().notifyChanged();
        }
    }

    /**
     * Shows the saved text, leaves edit mode, and publishes the change. Nothing is published when
     * the adapter is null.
     */
    @Override
    public void onReviewSaved(String review) {
        if (commentsAdapter != null) {
            commentsAdapter.setSelfReviewText(review);
            commentsAdapter.setSelfReviewTextVisible(true);
            commentsAdapter.setSelfReviewEditVisible(false);
            commentsAdapter.setLoading(false);
            publishEdit(review);
        }
    }

    @Override
    public void onResumed() {

    }
}
