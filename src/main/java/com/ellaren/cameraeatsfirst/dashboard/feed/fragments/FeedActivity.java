/*
 * Hosts a single search feed screen. onCreate builds a FeedFragment from the launching intent's
 * extras and shows it. The activity then serves as that fragment's host and as the callback target
 * for the rating and report dialogs it opens. Rating, report and profile requests from the feed
 * arrive here: rating and report dialogs are shown through the fragment manager, and profiles open
 * a separate activity. Saved or conflicting ratings are pushed back into the same feedFragment so
 * its list shows the new state. Back and search actions finish the activity with a slide
 * animation.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportCallback;
import com.ellaren.cameraeatsfirst.commonUI.report.ReportPostFragment;
import com.ellaren.cameraeatsfirst.commonUI.success.SuccessFailPopup;
import com.ellaren.cameraeatsfirst.dashboard.common.RatingFragment;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileActivity;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedActivity extends AppCompatActivity implements ReportCallback, RatingFragment.RatingListener, FeedFragment.FeedHost {

    private String userId;
    private List<String> userIds;
    private List<String> dishIds;
    private App app;
    /**
     * These tags name the dialogs inside the fragment manager when they are shown.
     */
    private final String ratingFragmentTag = "rating_fragment";
    private final String reportFragmentTag = "report_fragment";
    private final String profileFragmentTag = "profile_fragment";
    /**
     * Stays null when the intent has no searchText or none of the three id extras. In that case no
     * feed is shown and the rating callbacks have nothing to update.
     */
    FeedFragment feedFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed);

        app = (App) getApplication();

        // The three blocks below run in order, and each one overwrites feedFragment. If several id
        // extras are present, the last match wins: dishIds over userIds over userId. A single
        // userId is wrapped into a one-element list so it can use the same list-based search
        // factory.
        userId = getIntent().getStringExtra("userId");
        if (userId != null && getIntent().getStringExtra("searchText") != null) {
            feedFragment = FeedFragment.newSearchInstance(
                    getIntent().getStringExtra("searchText"),
                    new ArrayList<String>(Arrays.asList(userId)),
                    false,
                    true);
        }

        userIds = getIntent().getStringArrayListExtra("userIds");
        if (userIds != null && getIntent().getStringExtra("searchText") != null) {
            feedFragment = FeedFragment.newSearchInstance(
                    getIntent().getStringExtra("searchText"),
                    userIds,
                    false,
                    true);
        }

        dishIds = getIntent().getStringArrayListExtra("dishIds");
        if (dishIds != null && getIntent().getStringExtra("searchText") != null) {
            feedFragment = FeedFragment.newSearchInstance(
                    getIntent().getStringExtra("searchText"),
                    dishIds,
                    true,
                    false);
        }

        if (feedFragment != null) {
            // The transaction is added to the back stack, so the first back press pops it before
            // onBackPressed finishes the activity.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.feed_container, feedFragment, "feedFragment")
                    .addToBackStack("feedFragment")
                    .commit();
            // Runs the commit now instead of on a later pass of the main loop, so the fragment is
            // attached before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void openRating(FeedModel mModel) {
        showRatingDialog(mModel);
    }

    @Override
    public void onFeedRated(FeedModel model) {
        if (app != null && model != null) {
            // Every field is set before notifyChanged, so the notification carries this rating's
            // meal, score, review text and review id together.
            app.getAppUtils().setEventType("notification_rated");
            app.getAppUtils().setMealId(model.getMealId());
            app.getAppUtils().setRating(model.getRating());
            app.getAppUtils().setReviewText(model.getReview());
            app.getAppUtils().setReviewId(model.getReviewId());
            app.getAppUtils().notifyChanged();
        }
    }

    @Override
    public void openReport(FeedModel model) {
        FragmentManager fm = getSupportFragmentManager();
        // Passing this as the ReportCallback routes the report result to onReportSuccess or
        // onReportError below.
        ReportPostFragment.newInstance(model, this).show(fm, reportFragmentTag);
    }

    @Override
    public void openUserProfile(UserProfileModel model) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("userProfileModel", model);
        startActivity(intent);
    }

    @Override
    public void onSearchClicked() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void onBackClicked() {
        Intent intent = new Intent();
        // Unlike onSearchClicked, this path reports RESULT_OK, with an empty intent, back to the
        // caller.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void showRatingDialog(FeedModel model) {
        FragmentManager fm = getSupportFragmentManager();
        // The activity implements RatingFragment.RatingListener, whose onRatingSaved and
        // onRatingConflict methods below pass the dialog's result back into the feed.
        RatingFragment.newInstance(model).show(fm, ratingFragmentTag);
    }

    @Override
    public void onReportSuccess() {
        AppUtils.recordTimedEvent("OnSubmitReport");
        FragmentManager fm = getSupportFragmentManager();
        SuccessFailPopup.newInstance(R.drawable.success, "Thanks! We've received your report").show(fm, "");
    }

    @Override
    public void onReportError(String error) {
        hideLoading();
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRatingSaved(FeedModel feed) {
        // The saved feed item goes to the fragment so it can refresh its entry. Nothing happens
        // when no feed fragment was created.
        if (feedFragment != null) {
            feedFragment.updateFeed(feed);
        }
    }

    @Override
    public void onRatingConflict(String message, FeedModel feed) {
        // The conflict message is shown, and the feed item that came with it still replaces the
        // fragment's copy.
        hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (feedFragment != null) {
            feedFragment.updateFeed(feed);
        }
    }


    @Override
    public void onBackPressed() {
        // super pops the feed fragment's back-stack entry when there is one. finish then closes
        // the activity either way, so one press always leaves this screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public void hideLoading() {
    }
}
