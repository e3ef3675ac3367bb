/*
 * Full-screen form for rating and reviewing one dish. It reads a FeedModel from the "feed" extra,
 * shows the dish image and names, and on Done writes the whole-star rating and trimmed review into
 * that same model and passes it to a CommonReviewPresenter. The presenter answers through
 * ReviewView. A save or a conflict copies the returned feed's rating, review, meal id and review
 * id into the app's shared AppUtils, calls notifyChanged and closes the screen. An error shows a
 * toast, and hideProgress re-enables Done so the user can retry. bindViews must run before the
 * other setup steps, which use the view fields it assigns.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.SquareImageView;

public class AddReviewsActivity extends AppCompatActivity implements ReviewView {

  ReviewContract presenter;
  private App app;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_reviews);

    bindViews();
    setupDoneButton();
    setupEditTextClick();

    // Without the extra, feed stays null, populateFeed leaves the dish views empty and Done
    // closes the screen.
    if (getIntent().getSerializableExtra("feed") != null) {
      this.feed =  (FeedModel) getIntent().getSerializableExtra("feed");
    }

    app = (App) getApplication();
    populateFeed();

    //Setting presenter
    presenter = new CommonReviewPresenter(this);
    // Done calls submitReview on this presenter, so it has to be attached before the user can act.
    presenter.attachView(this);
  }

  private void setupEditTextClick() {
    editTextLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
    });
  }

  SquareImageView dishImage;
  TextView dishNameText;
  TextView restaurantNameText;
  TextView reviewText;
  SimpleRatingBar ratingBar;
  Button doneButton;
  private void bindViews(){
    dishImage = findViewById(R.id.add_review_dish_img);
    dishNameText = findViewById(R.id.activity_add_review_dish_name);
    restaurantNameText = findViewById(R.id.activity_add_review_restaurant_name);
    editTextLayout = findViewById(R.id.activity_add_review_edit_txt_layout);
    reviewText = findViewById(R.id.activity_add_review_txt);
    ratingBar = findViewById(R.id.activity_add_review_rating_bar);
    doneButton = findViewById(R.id.activity_add_review_done_btn);
    progressBar = findViewById(R.id.activity_add_review_progressbar);
    dummyView = findViewById(R.id.activity_add_review_dummy_view);
    ratingCardView = findViewById(R.id.add_review_rating_cardview);
  }

  private void populateFeed() {


    if (feed != null) {
      // The loading drawable shows until the image arrives, and dontAnimate shows it without a
      // cross-fade.
      Glide.with(getApplicationContext())
          .load(feed.getImageUrl())
          .apply(new RequestOptions()
              .placeholder(R.drawable.loading)
              .centerCrop()
              .dontAnimate()
              .dontTransform())
          .into(dishImage);
      dishNameText.setText(feed.getMenuItemName());
      restaurantNameText.setText(feed.getRestaurantName());
    }
  }

  ProgressBar progressBar;
  void setupDoneButton() {

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        // Recorded on every tap, including taps rejected below.
        AppUtils.recordTimedEvent("postRatingSubmitted");
        // getRating is a float, so anything below one star, such as 0 or 0.5, is rejected.
        if (ratingBar.getRating() < 1) {
          Toast.makeText(v.getContext(), "Please add rating", Toast.LENGTH_SHORT).show();
          return;
        }
        // Without a feed there is no dish to save the rating to, so the screen just closes.
        if (feed == null) {
          finish();
          return;
        }

        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(v.getWindowToken(), 0);

        progressBar.setVisibility(View.VISIBLE);
        // Done stays disabled until hideProgress or the screen closes, which blocks a second
        // submit while one is pending.
        doneButton.setEnabled(false);
        // The cast drops fractions, so 3.5 stars is stored as 3.
        int rating = (int) ratingBar.getRating();
        String review = reviewText.getText().toString().trim();

        // Changes the same FeedModel instance that the presenter then receives.
        feed.setRating(rating);
        feed.setReview(review);

        presenter.submitReview(feed);
      }
    });

  }

  FeedModel feed;

  View editTextLayout;
  View dummyView;
  View ratingCardView;

  @Override
  public void onReviewSaved(FeedModel feed) {
    progressBar.setVisibility(View.GONE);
    // Reads from the feed the presenter passes back, not the field. The values are set first and
    // notifyChanged is called last, so listeners see the complete set.
    app.getAppUtils().setEventType("notification_rated");
    app.getAppUtils().setRating(feed.getRating());
    app.getAppUtils().setReviewText(feed.getReview());
    app.getAppUtils().setMealId(feed.getMealId());
    app.getAppUtils().setReviewId(feed.getReviewId());
    app.getAppUtils().notifyChanged();
    finish();
  }

  @Override
  public void onRatingConflict(String msg, FeedModel feed) {
    progressBar.setVisibility(View.GONE);
    // The same steps as onReviewSaved, applied to the feed passed with the conflict.
    app.getAppUtils().setEventType("notification_rated");
    app.getAppUtils().setRating(feed.getRating());
    app.getAppUtils().setReviewText(feed.getReview());
    app.getAppUtils().setMealId(feed.getMealId());
    app.getAppUtils().setReviewId(feed.getReviewId());
    app.getAppUtils().notifyChanged();
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    final ViewGroup.LayoutParams layoutParams = ratingCardView.getLayoutParams();
    // The dummy view's height is only known after layout, so a pre-draw listener reads it once. It
    // removes itself first so it does not run on every frame. For example, a measured height of
    // 900 pixels gives the rating card 832.
    dummyView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        dummyView.getViewTreeObserver().removeOnPreDrawListener(this);
        int height = dummyView.getMeasuredHeight();
        layoutParams.height = height - 68;
        return true;
      }
    });

    progressBar.setVisibility(View.GONE);
    // The keyboard starts hidden each time the screen returns.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

  }

  @Override
  public void showError(String msg) {
    // Posted to the main looper, so a presenter may call this from a background thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(reviewText.getContext(), msg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void hideProgress() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        progressBar.setVisibility(View.GONE);
        // Re-enabling Done lets the user submit again after a failure.
        doneButton.setEnabled(true);
      }
    });
  }

  @Override
  public void setFeed(FeedModel feedModel) {
    // Replaces the feed that the next Done tap fills in and submits.
    this.feed = feedModel;
  }
}
