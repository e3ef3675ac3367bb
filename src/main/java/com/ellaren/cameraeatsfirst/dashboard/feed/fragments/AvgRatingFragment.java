package com.ellaren.cameraeatsfirst.dashboard.feed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows a dish's average rating, its rating and review counts, and the share of each star value
 * from one ListReviewsResponse.
 */
public class AvgRatingFragment extends Fragment {

    // Callback interface for the host; declares no methods
    public interface RatingListener {
    }

    private TextView ratingText;    // text of the average rating showing
    private TextView ratingCountText;   // text of the rating count
    private TextView reviewCountText;   // text of the review count
    private SimpleRatingBar ratingBar;  // simple star rating bar
    private MaterialProgressBar progressBar5;   // 5 stars progress bar
    private MaterialProgressBar progressBar4;   // 4 stars progress bar
    private MaterialProgressBar progressBar3;   // 3 stars progress bar
    private MaterialProgressBar progressBar2;   // 2 stars progress bar
    private MaterialProgressBar progressBar1;   // 1 stars progress bar
    private TextView percentageText5;   // text of 5 stars ratings percentage
    private TextView percentageText4;   // text of 4 stars ratings percentage
    private TextView percentageText3;   // text of 3 stars ratings percentage
    private TextView percentageText2;   // text of 2 stars ratings percentage
    private TextView percentageText1;   // text of 1 stars ratings percentage
    private RatingListener listener;
    private ListReviewsResponse ratingResponse; // the reviews list response

    /**
     * The response is stored in the arguments, so it is there again when the framework recreates
     * the fragment.
     */
    public static AvgRatingFragment newInstance(ListReviewsResponse ratingResponse) {
        AvgRatingFragment fragment = new AvgRatingFragment();
        Bundle args = new Bundle();
        args.putSerializable("ratingResponse", ratingResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ratingResponse = (ListReviewsResponse) getArguments().getSerializable("ratingResponse");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avg_rating, container, false);
        // bindViews must run first, because bindRatings writes into the fields it assigns.
        bindViews(view);
        bindRatings();
        return view;
    }

    /**
     * Bind the views of the rating distribution.
     */
    private void bindViews(View view) {
        ratingText = (TextView) view.findViewById(R.id.avg_rating_content_rating);
        ratingCountText = (TextView) view.findViewById(R.id.avg_rating_content_count_ratings);
        reviewCountText = (TextView) view.findViewById(R.id.avg_rating_content_count_reviews);
        ratingBar = (SimpleRatingBar) view.findViewById(R.id.avg_rating_content_stars);
        progressBar5 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar5);
        progressBar4 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar4);
        progressBar3 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar3);
        progressBar2 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar2);
        progressBar1 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar1);
        percentageText5 = (TextView) view.findViewById(R.id.avg_rating_content_percentage5);
        percentageText4 = (TextView) view.findViewById(R.id.avg_rating_content_percentage4);
        percentageText3 = (TextView) view.findViewById(R.id.avg_rating_content_percentage3);
        percentageText2 = (TextView) view.findViewById(R.id.avg_rating_content_percentage2);
        percentageText1 = (TextView) view.findViewById(R.id.avg_rating_content_percentage1);
    }

    /**
     * Bind the ratings of a dish.
     */
    private void bindRatings() {
        // This runs while the view is created, so the fragment has to come from newInstance.
        ListReviewsResponse.RatingDistribution ratingDistribution = ratingResponse.getRatingDistribution();
        // With no distribution, the views keep whatever the layout gives them.
        if (ratingDistribution != null) {
            // set the text and percentage of the count of ratings
            float value = Math.round(ratingDistribution.getAvgRating() * 10) / (float) 10;
            ratingText.setText(new Float(value).toString());
            String ratingCountString = String.valueOf(ratingDistribution.getNumberOfRating());
            String reviewCountString = String.valueOf(ratingDistribution.getNumberOfReviews());
            ratingCountText.setText(ratingCountString + " Ratings");
            reviewCountText.setText("& " + reviewCountString + " Reviews");
            // The stars get the unrounded average, so they can differ slightly from the text
            // above.
            ratingBar.setRating(ratingDistribution.getAvgRating());

            // set the text and percentage of the count of different star ratings
            ListReviewsResponse.RatingDistribution.Distribution distribution = ratingDistribution.getDistribution();
            // Per-star values are shown as percentages. The int cast truncates (33.9 -> 33), so
            // the five labels need not add up to 100.
            if (distribution != null) {
                progressBar5.setProgress((int) distribution.getRating5());
                progressBar4.setProgress((int) distribution.getRating4());
                progressBar3.setProgress((int) distribution.getRating3());
                progressBar2.setProgress((int) distribution.getRating2());
                progressBar1.setProgress((int) distribution.getRating1());

                // Each label uses the same truncated value as its bar, so the two always agree.
                percentageText5.setText((int) distribution.getRating5() + "%");
                percentageText4.setText((int) distribution.getRating4() + "%");
                percentageText3.setText((int) distribution.getRating3() + "%");
                percentageText2.setText((int) distribution.getRating2() + "%");
                percentageText1.setText((int) distribution.getRating1() + "%");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the host reference on detach so the fragment does not keep the activity alive.
        this.listener = null;
    }
}
