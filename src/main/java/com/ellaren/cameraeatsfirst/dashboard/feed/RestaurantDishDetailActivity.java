/*
 * Shows one dish with a header image, a rating summary and a review list, and routes the list's
 * row actions. The dish comes from the launching intent. A ReviewPresenter gets this activity as
 * its view, and showPost starts loading for that dish, so dish, review and distribution results
 * can arrive through the DishDetailCallback methods. Row actions from RestaurantDishAdapter either
 * go to the presenter (helpful votes, follow, view restaurant) or open another screen (profile,
 * feed detail, directions, report dialog). A follow toggle shows a progress dialog that
 * onFollowChanged or onLoadingFinished dismisses. onFollowChanged also publishes the new state
 * through the application's shared AppUtils and reloads the post.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.progressbar.ProgressDialog;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportCallback;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportPostFragment;
import com.ellaren.cameraeatsfirst.commonUI.success.SuccessFailPopup;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.adapter.RestaurantDishAdapter;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.RestaurantPostsPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ReviewPresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.HeaderView;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.dashboard.notification.nwmodel.FeedDetailRequest;
import com.ellaren.cameraeatsfirst.dashboard.search.ui.MapDirectionsActivity;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.List;

public class RestaurantDishDetailActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener, ReportCallback, RestaurantDishAdapter.DishActionListener, DishDetailCallback {

    AppBarLayout appBar;
    HeaderView toolbarHeaderView;
    View toolbarIcons;
    ImageView bookmarkIcon;

    /* Collapsed Header */
    SquareImageView headerImage;
    TextView dishNameText;

    View ratingView;
    ImageView ratingStar;
    TextView ratingText;
    TextView ratingTotalText;

    View ratingLayout;

    RecyclerView reviewsRecyclerView;
    /**
     * The layout manager and adapter are built at field initialization with this activity as
     * context and as the adapter's DishActionListener. bindViews later attaches them to the
     * RecyclerView.
     */
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    RestaurantDishAdapter adapter = new RestaurantDishAdapter(this);

    /**
     * Declared as RestaurantPostsPresenter but holds the ReviewPresenter built in onCreate. It is
     * null before that.
     */
    RestaurantPostsPresenter presenter;

    /**
     * Kept from the intent so onFollowChanged can reload the post. It stays null when the extra is
     * missing.
     */
    FetchRestaurantPostsResponse.Item dish;

    private ProgressDialog progressDialog;
    private final String reportFragmentTag = "report_fragment";
    /**
     * True while the toolbar header is hidden. It starts false, so the first offset event below
     * full collapse hides the header and sets it.
     */
    private boolean collapsed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_dish_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bindViews();

        presenter = new ReviewPresenter(getApplicationContext());
        presenter.setRestaurantPostsView(this);

        // The extra is optional. Without it no post is requested and the dish field stays null.
        FetchRestaurantPostsResponse.Item dish = (FetchRestaurantPostsResponse.Item) getIntent().getSerializableExtra("dish");
        if (dish != null) {
            presenter.showPost(dish);
            this.dish = dish;
        }

        // An absent extra defaults to false, which leaves the adapter's actions unchanged.
        Boolean hideActions = getIntent().getBooleanExtra("hide_show_directions", false);
        if (hideActions) {
            adapter.setHideActions(true);
        }

    }

    void bindViews() {
        appBar = findViewById(R.id.restaurant_dish_detail_app_bar);
        // Registered here so onOffsetChanged receives every scroll of the app bar.
        appBar.addOnOffsetChangedListener(this);

        toolbarHeaderView = findViewById(R.id.restaurant_dish_detail_toolbar_header_view);
        toolbarIcons = findViewById(R.id.restaurant_dish_detail_toolbar_icons);
        bookmarkIcon = findViewById(R.id.restaurant_dish_detail_toolbar_icon_bookmark);

        headerImage = findViewById(R.id.restaurant_dish_detail_header_img);
        dishNameText = findViewById(R.id.dish_detail_collapsible_dish_name);

        ratingView = findViewById(R.id.dish_detail_collapsible_dish_rating_view);
        ratingStar = findViewById(R.id.rating_star);
        ratingText = findViewById(R.id.txt_rating);
        ratingTotalText = findViewById(R.id.txt_rating_total);
        ratingLayout = findViewById(R.id.layout_rating);

        reviewsRecyclerView = findViewById(R.id.dish_reviews_recyclerview);
        reviewsRecyclerView.setLayoutManager(layoutManager);
        reviewsRecyclerView.setAdapter(adapter);

        // Created once and reused by showProgress and hideProgress for every follow request.
        progressDialog = ProgressDialog.newInstance();
    }

    @Override
    public void showDish(FetchRestaurantPostsResponse.Item dish) {
        Glide.with(getApplicationContext()).load(dish.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop().dontAnimate().dontTransform()).into(headerImage);

        dishNameText.setText(dish.getMenuItemName());
        // A null or non-positive average hides the whole rating block and skips the count text.
        if (dish.getAverageRating() == null || dish.getAverageRating() <= 0) {
            ratingView.setVisibility(View.GONE);
        } else {
            ratingView.setVisibility(View.VISIBLE);
            // Rounded to one decimal: 4.26 gives Math.round(42.6) = 43, then 4.3.
            Float rating = Math.round(dish.getAverageRating() * 10.0) / 10.0f;
            // showRating gets the unrounded value and writes its own text. The rounded text is set
            // after it so the rounded value is what stays on screen.
            showRating(dish.getAverageRating().floatValue(), ratingLayout);
            ratingText.setText(rating.toString());
            // A missing count is treated as 0. With 0, neither branch runs and the count text
            // keeps whatever it held.
            int totalReviews = dish.getReviewsCount() == null ? 0 : dish.getReviewsCount();
            if (totalReviews == 1) {
                ratingTotalText.setText("1 rating");
            } else if (totalReviews > 1) {
                ratingTotalText.setText(totalReviews + " ratings");
            }
        }
        // The adapter receives the dish too, so its rows can hand it back in actions such as
        // onGetDirections and onViewRestaurant.
        adapter.setRestaurant(dish);
        toolbarHeaderView.setTitles(dish.getMenuItemName(), dish.getRestaurantName());
    }

    /**
     * Shows or hides the rating view and the given layout together. The background colour comes
     * from the rating truncated to an int, so 4.9 uses the colour for 4.
     */
    private void showRating(Float rating, View layout) {
        if (rating != null && rating > 0) {
            double dRating = rating.doubleValue();
            ratingView.setVisibility(View.VISIBLE);
            // Both callers overwrite this text with a one-decimal value right after this call.
            ratingText.setText(Double.valueOf(rating).toString());
            layout.setVisibility(View.VISIBLE);
            layout.setBackgroundColor(AppUtils.ratingColor((int) dRating));
        } else {
            ratingView.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showReviews(List<ListReviewsResponse.Data> reviews) {
        adapter.setReviews(reviews);
    }

    @Override
    public void showRatingDistribution(ListReviewsResponse.RatingDistribution ratingDistribution) {
        adapter.setRatingDistribution(ratingDistribution);
        // A count of 0 hides the rating view here, but the average check below decides the final
        // visibility, so a positive average shows it again.
        int totalReviews = ratingDistribution.getNumberOfRating();
        if (totalReviews == 1) {
            ratingTotalText.setText("1 rating");
        } else if (totalReviews > 1) {
            ratingTotalText.setText(totalReviews + " ratings");
        } else {
            ratingView.setVisibility(View.GONE);
        }

        if (ratingDistribution.getAvgRating() > 0) {
            ratingView.setVisibility(View.VISIBLE);
            // One decimal: 3.75 gives 37.5, which rounds to 38, then 3.8.
            Float rating = Math.round(ratingDistribution.getAvgRating() * 10.0f) / 10.0f ;
            showRating(rating, ratingLayout);
            ratingText.setText(rating.toString());
        } else {
            ratingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetDirections(FetchRestaurantPostsResponse.Item dish) {
        // Both coordinates must be non-null, non-empty strings, otherwise the tap does nothing.
        // They are parsed with Float.valueOf, which throws NumberFormatException on text that is
        // not a number.
        if (dish.getLatitude() != null && dish.getLongitude() != null && !dish.getLatitude().isEmpty() && !dish.getLongitude().isEmpty()) {
            Intent openMapIntent = new Intent(this, MapDirectionsActivity.class);
            // The starting point is the current location held in the static AppConstants fields.
            LatLng source = new LatLng(AppConstants.latitude, AppConstants.longitude);
            LatLng destination = new LatLng(Float.valueOf(dish.getLatitude()), Float.valueOf(dish.getLongitude()));
            Bundle bundle = new Bundle();
            bundle.putParcelable("source", source);
            bundle.putParcelable("destination", destination);
            bundle.putString("restaurant_name", dish.getRestaurantName());
            bundle.putString("restaurant_address", dish.getAddress());
            // All four values travel in one bundle under the route extra.
            openMapIntent.putExtra("route", bundle);
            startActivity(openMapIntent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the timed analytics event each time the screen resumes, not only on first
        // creation.
        AppUtils.recordTimedEvent("MenuDetailPage");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Shows the toolbar header only while the app bar is fully collapsed
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

        int maxDragDistance = appBarLayout.getTotalScrollRange();
        // The ratio is 0 when fully expanded and 1 when fully collapsed. With a range of 300,
        // offset -300 gives 1 and -150 gives 0.5. A zero range gives 0/0 = NaN, which matches
        // neither branch.
        float collapseRatio = (float) Math.abs(offset) / (float) maxDragDistance;

        // The flag lets each branch run once per transition instead of on every offset event.
        if (collapseRatio == 1 && collapsed) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            collapsed = !collapsed;
        } else if (collapseRatio < 1 && !collapsed) {
            toolbarHeaderView.setVisibility(View.GONE);
            collapsed = !collapsed;
        }
    }

    @Override
    public void onReviewHelpfulVote(ListReviewsResponse.Data data, Boolean vote) {
        // Only forwards the vote; this activity does not update the row itself.
        presenter.markReviewHelpful(data, vote);
    }

    @Override
    public void onViewRestaurant(FetchRestaurantPostsResponse.Item dish) {
        // The presenter handles the request; opening the screen happens in openRestaurantDetail.
        presenter.openRestaurant(dish);
    }


    @Override
    public void openRestaurantDetail(FeedModel model) {
        Intent intent = new Intent(this, RestaurantDetailActivity.class);
        intent.putExtra("feed", model);
        startActivity(intent);
    }

    @Override
    public void onReportFeed(FeedModel feedModel) {
        FragmentManager fm = getSupportFragmentManager();
        // This activity is passed to the dialog as its ReportCallback, and the fixed tag names the
        // dialog in the fragment manager.
        ReportPostFragment.newInstance(feedModel, this).show(fm, reportFragmentTag);
    }

    @Override
    public void onReportSuccess() {
        FragmentManager fm = getSupportFragmentManager();
        // The confirmation popup is shown with an empty tag.
        SuccessFailPopup.newInstance(R.drawable.success, "Thanks! We've received your report").show(fm, "");
    }

    @Override
    public void onReportError(String message) {
        // Errors appear only as a short toast; no view state changes.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFollowChanged(boolean wasFollowing, String userId, int followerCount, int followeeCount, String firstName, String lastName, String imageUrl) {
        // Closes the dialog opened by onFollowToggle first, so it closes even when the application
        // check below fails.
        hideProgress();

        // The new state stored is the opposite of wasFollowing. notifyChanged is called only after
        // every field is set, so anything it notifies sees a complete update.
        if ((App) getApplication() != null) {

            ((App) getApplication()).getAppUtils().setEventType("follow_unfollow");
            ((App) getApplication()).getAppUtils().setFollowing(!wasFollowing);
            ((App) getApplication()).getAppUtils().setUserFollowingId(userId);

            ((App) getApplication()).getAppUtils().setReviewCount(followerCount);
            ((App) getApplication()).getAppUtils().setFollowerCount(followeeCount);

            ((App) getApplication()).getAppUtils().setFirstName(firstName);
            ((App) getApplication()).getAppUtils().setLastName(lastName);
            ((App) getApplication()).getAppUtils().setProfileImageUrl(imageUrl);

            ((App) getApplication()).getAppUtils().notifyChanged();
            // Reloads the post so the screen reflects the new follow state. This is skipped when
            // the screen opened without a dish.
            if (presenter != null && dish != null) {
                presenter.showPost(dish);
            }
            if (!wasFollowing) {
                // A null last name or the literal text "null" becomes empty, leaving only the
                // first name and a trailing space.
                Toast.makeText(this, "You are now following " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "You have unfollowed " + firstName + " " + (lastName == null || lastName.equals("null") ? "" : lastName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadingFinished() {
        // Only dismisses the progress dialog, which does nothing when it is not showing.
        hideProgress();
    }

    @Override
    public void onUserProfileTap(UserProfileModel model) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("userProfileModel", model);
        startActivity(intent);
    }

    @Override
    public void onFeedDetailTap(FeedModel model) {
        Double lat = AppConstants.latitude;
        Double lng = AppConstants.longitude;
        // A null current user id is sent as an empty string. The location comes from the
        // AppConstants coordinates read just above.
        FeedDetailRequest request = new FeedDetailRequest(model.getUserId(), AppUtils.userId == null ? "" : AppUtils.userId, lat, lng, model.getMealId());
        Intent feedDetail = new Intent(this, FeedDetailActivity.class);
        feedDetail.putExtra("feedDetailRequest", request);
        feedDetail.putExtra("fetchData", true);
        startActivity(feedDetail);
    }

    @Override
    public void onFollowToggle(FeedModel model) {
        // Progress is shown before the request and hidden in onFollowChanged or onLoadingFinished.
        // The model's current isFollowing value is what comes back as wasFollowing.
        showProgress();
        presenter.followUser(model.isFollowing(), model.getUserId(), model.getFollowerCount(), model.getFolloweeCount(), model.getUserFirstName(), model.getUserLastName(), model.getUserImageUrl());
    }

    public void showProgress() {
        if (progressDialog != null) {
            // Showing a DialogFragment that is already added throws IllegalStateException, so
            // repeated taps return early while it is up.
            if (progressDialog.isAdded()) return;
            progressDialog.show(getSupportFragmentManager(), "");
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            // Dismisses only when the dialog is attached, so calling this without a prior
            // showProgress does nothing.
            if (progressDialog.isAdded())
                progressDialog.dismiss();
        }
    }
}
