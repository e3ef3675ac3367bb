/*
 * Shows a rejected or moderated post built only from intent extras: photo url, item name,
 * restaurant, review text, rating and an integer time. The content sits under a collapsing app
 * bar, and the compact toolbar header appears only once the bar is fully collapsed. A link in the
 * layout opens the posting guidelines in an external viewer, and both the up button and back close
 * the screen.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.HeaderView;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

public class PostRejectedActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener{

    private HeaderView headerView, floatHeaderView;
    private SimpleRatingBar ratingBar;
    private AppBarLayout appBarLayout;
    private TextView removeTextView, reviewTextView, timeTextView, titleTextView, subtitleTextView;
    /**
     * True while headerView is hidden; it flips only when the scroll crosses the fully collapsed
     * point, so visibility is set once per crossing.
     */
    private boolean collapsed = false;
    private SquareImageView imageView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_rejected);

        imageView = findViewById(R.id.activity_rejected_imageview);
        titleTextView = findViewById(R.id.header_view_title);
        subtitleTextView = findViewById(R.id.header_view_sub_title);
        ratingBar = findViewById(R.id.activity_rejected_rating_bar);
        reviewTextView = findViewById(R.id.activity_rejected_textview_review);
        timeTextView = findViewById(R.id.activity_rejected_time_textview);

        headerView = findViewById(R.id.activity_rejected_toolbar_header_view);
        floatHeaderView = findViewById(R.id.activity_rejected_float_header_view);
        removeTextView = findViewById(R.id.activity_rejected_post_remove_text);
        appBarLayout = findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(this);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Opens the guidelines page with ACTION_VIEW, so a browser or another installed handler
        // shows it outside this app.
        removeTextView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://app.example/guidelines/"));
            startActivity(intent);
        });

        // With no extras the layout keeps its defaults and no image load starts.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            bindReview(args);
        }
    }

    private void bindReview(Bundle args) {
        if (args == null) {
            return;
        }

        // The placeholder shows while the photo loads, and the image is center-cropped into the
        // square view.
        Glide.with(this)
                .load(args.getString("url"))
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop().dontAnimate().dontTransform())
                .into(imageView);

        // Both headers get the same item name and restaurant, so the titles match whether the bar
        // is expanded or collapsed.
        headerView.setTitles(args.getString("name"), args.getString("restaurant"));
        floatHeaderView.setTitles(args.getString("name"), args.getString("restaurant"));
        reviewTextView.setText(args.getString("review"));
        // Missing numeric extras read as 0, which gives an empty rating and passes a time of 0 to
        // AppUtils.formatDate.
        ratingBar.setRating(args.getFloat("rating"));
        timeTextView.setText("" + AppUtils.formatDate(args.getInt("time")));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this activity instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        int maxScroll = appBarLayout.getTotalScrollRange();
        // Fraction of the collapse: with a scroll range of 300, an offset of -150 gives 0.5 and
        // -300 gives 1. A range of 0 with an offset of 0 gives NaN, which matches neither branch
        // below.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        // The header appears only at full collapse and is hidden again as soon as the bar opens
        // even slightly.
        if (percentage == 1f && collapsed) {
            headerView.setVisibility(View.VISIBLE);
            collapsed = !collapsed;
        } else if (percentage < 1f && !collapsed) {
            headerView.setVisibility(View.GONE);
            collapsed = !collapsed;
        }
    }
}
