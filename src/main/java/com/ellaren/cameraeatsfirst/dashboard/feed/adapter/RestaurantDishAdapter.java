/*
 * Feeds a RecyclerView with a restaurant dish detail screen: a restaurant header row, an
 * average-rating summary, a reviews title, one row per review and a trailing padding row. The
 * three data setters store the restaurant, the review list and the rating distribution, and each
 * one triggers a full refresh. getItemCount and getItemViewType work out the rows from whichever
 * of these are set, and onBindViewHolder hands each row's data to the matching inner holder. User
 * taps in the header, in review rows and in the review popup menu go to the DishActionListener
 * given to the constructor. Helpful votes also change the review object and refresh the whole list
 * so the vote text is drawn again.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ListReviewsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Maps positions to rows: 0 is the header, 1 the rating summary, 2 the title, 3 through
 * reviews.size()+2 the reviews, and reviews.size()+3 the padding row. With 5 reviews that makes 9
 * rows, the last at position 8.
 */
public class RestaurantDishAdapter extends RecyclerView.Adapter {

    /**
     * Restaurant shown in the header row; while it is null the list is empty because getItemCount
     * returns 0.
     */
    private FetchRestaurantPostsResponse.Item restaurant;
    /**
     * Reviews are bound from position 3 onward, so review i sits at position i + 3.
     */
    private List<ListReviewsResponse.Data> reviews;
    /**
     * Summary for the second row; if it stays null, the rating row keeps whatever its views
     * already show.
     */
    private ListReviewsResponse.RatingDistribution ratingDistribution;
    /**
     * When true, the header hides its view-restaurant and get-directions actions.
     */
    private boolean hideActions = false;

    /**
     * Receives every user action from the rows and is set once in the constructor; only the yes/no
     * vote handlers check it for null, the other handlers call it directly.
     */
    private DishActionListener listener;

    public RestaurantDishAdapter(DishActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the header data and redraws all rows; a non-null value is what makes the list
     * non-empty.
     */
    public void setRestaurant(FetchRestaurantPostsResponse.Item restaurant) {
        this.restaurant = restaurant;
        notifyDataSetChanged();
    }

    /**
     * Replacing the list redraws all rows, and the row count and types are recomputed from the new
     * size.
     */
    public void setReviews(List<ListReviewsResponse.Data> reviews) {
        this.reviews = reviews;
        notifyDataSetChanged();
    }

    public void setRatingDistribution(ListReviewsResponse.RatingDistribution ratingDistribution) {
        this.ratingDistribution = ratingDistribution;
        notifyDataSetChanged();
    }

    public boolean getHideActions() {
        return hideActions;
    }

    /**
     * Triggers no refresh, so the change appears only when the header row is next bound, for
     * example after one of the data setters runs.
     */
    public void setHideActions(boolean hideActionBar) {
        this.hideActions = hideActionBar;
    }

    /**
     * Inflates the layout for the type chosen by getItemViewType: 0 header, 1 rating, 2 title, 3
     * review, 4 padding row. Any other type reaches the final return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.restaurant_dish_detail_header_view_item, parent, false);
                return new RestaurantViewHolder(view);
            }

            case 1: {
                View view = inflater.inflate(R.layout.avg_rating, parent, false);
                return new RatingViewHolder(view);
            }

            case 2: {
                View view = inflater.inflate(R.layout.dish_all_reviews_title_row, parent, false);
                return new TitleViewHolder(view);
            }

            case 4: {
                View view = inflater.inflate(R.layout.dummy_row, parent, false);
                return new DummyViewHolder(view);
            }

            case 3: {
                View view = inflater.inflate(R.layout.dish_review_item, parent, false);
                return new ReviewViewHolder(view);
            }
        }


        return null;
    }

    /**
     * Dispatches by holder class rather than by position; the title and padding holders have
     * static layouts and get no binding. A review holder at position 5 gets reviews.get(2).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RestaurantDishAdapter.RestaurantViewHolder) {
            ((RestaurantDishAdapter.RestaurantViewHolder) holder).bindRestaurant(restaurant);
        } else if (holder instanceof RestaurantDishAdapter.RatingViewHolder) {
            ((RestaurantDishAdapter.RatingViewHolder) holder).bindRating(ratingDistribution);
        } else if (holder instanceof RestaurantDishAdapter.ReviewViewHolder) {
            ((RestaurantDishAdapter.ReviewViewHolder) holder).bindReview(reviews.get(position - 3));
        }
    }

    /**
     * With a restaurant set but reviews null or empty, only the header row is counted, so the
     * rating summary is not shown either; with 3 reviews the count is 7.
     */
    @Override
    public int getItemCount() {
        if (restaurant == null) return 0;

        // header, rating and title rows + 1 for the end padding row
        if (reviews != null && reviews.size() > 0)
            return reviews.size() + 4;

        return 1;
    }

    /**
     * The title and padding checks need reviews to be non-null, and getItemCount only exposes
     * those positions when the list is non-empty. With 2 reviews, position 2 is the title, 3 and 4
     * are reviews and 5 is padding.
     */
    @Override
    public int getItemViewType(final int position) {
        // restaurant header
        if (position == 0) return 0;
        // avg rating
        else if (position == 1) return 1;
        // title
        else if (reviews != null && position == 2) return 2;
            // dummy row (bottom padding row)
        else if (reviews != null && position == reviews.size() + 3) return 4;
        // other reviews
        else return 3;
    }

    /**
     * Holds the bottom padding row; nothing is bound into it.
     */
    class DummyViewHolder extends RecyclerView.ViewHolder {
        public DummyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the static reviews title row.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Shows the average rating, the rating and review counts, read-only stars and a five-bar
     * percentage breakdown.
     */
    class RatingViewHolder extends RecyclerView.ViewHolder {
        TextView title, ratingText, countRatings, countReviews, percentage5, percentage4, percentage3, percentage2, percentage1;
        SimpleRatingBar stars;
        MaterialProgressBar bar5, bar4, bar3, bar2, bar1;

        public RatingViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.avg_rating_title);
            // The section title from the avg_rating layout is hidden on this screen.
            title.setVisibility(View.GONE);
            ratingText = (TextView) view.findViewById(R.id.avg_rating_content_rating);
            countRatings = (TextView) view.findViewById(R.id.avg_rating_content_count_ratings);
            countReviews = (TextView) view.findViewById(R.id.avg_rating_content_count_reviews);
            stars = (SimpleRatingBar) view.findViewById(R.id.avg_rating_content_stars);
            bar5 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar5);
            bar4 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar4);
            bar3 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar3);
            bar2 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar2);
            bar1 = (MaterialProgressBar) view.findViewById(R.id.avg_rating_content_bar1);
            percentage5 = (TextView) view.findViewById(R.id.avg_rating_content_percentage5);
            percentage4 = (TextView) view.findViewById(R.id.avg_rating_content_percentage4);
            percentage3 = (TextView) view.findViewById(R.id.avg_rating_content_percentage3);
            percentage2 = (TextView) view.findViewById(R.id.avg_rating_content_percentage2);
            percentage1 = (TextView) view.findViewById(R.id.avg_rating_content_percentage1);
        }

        /**
         * Does nothing when the distribution is null, so a recycled view keeps whatever it showed
         * last.
         */
        void bindRating(final ListReviewsResponse.RatingDistribution ratingDistribution) {
            if (ratingDistribution != null) {
                // Rounds to one decimal: 4.26 becomes 42.6, rounds to 43, then divides to 4.3.
                float avgRatingValue = Math.round((ratingDistribution.getAvgRating()) * 10) / 10f;
                ratingText.setText(new Float(avgRatingValue).toString());
                String scores = String.valueOf(ratingDistribution.getNumberOfRating());
                String reviews = String.valueOf(ratingDistribution.getNumberOfReviews());

                // The singular is used for both 0 and 1, so zero ratings reads "0 Rating".
                if (ratingDistribution.getNumberOfRating() > 1)
                    countRatings.setText(scores + " Ratings");
                else
                    countRatings.setText(scores + " Rating");

                // The review count appears only when at least one review exists, as "& 1 Review"
                // or "& 4 Reviews".
                if (ratingDistribution.getNumberOfReviews() > 0) {
                    countReviews.setVisibility(View.VISIBLE);
                    if (ratingDistribution.getNumberOfReviews() > 1)
                        countReviews.setText("& " + reviews + " Reviews");
                    else
                        countReviews.setText("& " + reviews + " Review");
                } else {
                    countReviews.setVisibility(View.GONE);
                }

                // The stars get the unrounded average, unlike the text above.
                stars.setRating(ratingDistribution.getAvgRating());

                // keeps the stars read-only by resetting any change to the average
                stars.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                        if (rating != ratingDistribution.getAvgRating()) {
                            stars.setRating(ratingDistribution.getAvgRating());
                        }
                    }
                });

                // Each value serves as both bar progress and percent label, truncated by the int
                // cast, so 62.9 shows as 62%. A null distribution leaves the bars and labels as
                // they were.
                ListReviewsResponse.RatingDistribution.Distribution distribution = ratingDistribution.getDistribution();

                if (distribution != null) {
                    bar5.setProgress((int) distribution.getRating5());
                    bar4.setProgress((int) distribution.getRating4());
                    bar3.setProgress((int) distribution.getRating3());
                    bar2.setProgress((int) distribution.getRating2());
                    bar1.setProgress((int) distribution.getRating1());

                    percentage5.setText((int) distribution.getRating5() + "%");
                    percentage4.setText((int) distribution.getRating4() + "%");
                    percentage3.setText((int) distribution.getRating3() + "%");
                    percentage2.setText((int) distribution.getRating2() + "%");
                    percentage1.setText((int) distribution.getRating1() + "%");
                }
            }
        }
    }

    /**
     * Header row with restaurant name, address, tag list and the two actions.
     */
    class RestaurantViewHolder extends RecyclerView.ViewHolder {

        TextView restaurantName,
                restaurantAddress,
                viewRestaurantAction,
                getDirectionAction,
                categoryText;

        public RestaurantViewHolder(View view) {
            super(view);

            restaurantName = (TextView) view.findViewById(R.id.restaurant_dish_detail_restaurant_name);
            restaurantAddress = (TextView) view.findViewById(R.id.restaurant_dish_detail_restaurant_address);
            viewRestaurantAction = (TextView) view.findViewById(R.id.restaurant_dish_detail_view_restaurant_action);
            getDirectionAction = (TextView) view.findViewById(R.id.restaurant_dish_detail_get_direction_action);
            categoryText = (TextView) view.findViewById(R.id.restaurant_dish_detail_category_value_text);
        }

        /**
         * Item must be non-null; getItemCount keeps this row hidden while restaurant is null.
         */
        void bindRestaurant(final FetchRestaurantPostsResponse.Item item) {
            this.restaurantName.setText(item.getRestaurantName());
            this.restaurantAddress.setText(item.getAddress());

            // Collects tag names as "A, B, " for the category text.
            StringBuilder tags = new StringBuilder();

            if (item.getTags() != null) {
                for (FetchRestaurantPostsResponse.Tags t : item.getTags()) {
                    tags.append(t.getTagName() + ", ");
                }
            }

            // Replaces the final comma with a space, so "Pizza, Pasta, " becomes "Pizza, Pasta  "
            // with two trailing spaces. A null or empty tag list gives "N/A".
            if (tags.length() > 0)
                tags.replace(tags.lastIndexOf(","), tags.lastIndexOf(",") + 1, " ");
            else
                tags.append("N/A");

            // Both branches set visibility because a recycled holder may still carry the other
            // state.
            if (RestaurantDishAdapter.this.getHideActions()) {
                this.viewRestaurantAction.setVisibility(View.GONE);
                this.getDirectionAction.setVisibility(View.GONE);
            } else {
                this.viewRestaurantAction.setVisibility(View.VISIBLE);
                this.getDirectionAction.setVisibility(View.VISIBLE);
            }

            this.categoryText.setText(tags.toString());

            // Each listener captures this bind's item, so every rebind replaces them with
            // listeners for the current restaurant.
            this.getDirectionAction.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RestaurantDishAdapter.this.listener.onGetDirections(item);
                        }
                    }
            );

            viewRestaurantAction.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.recordTimedEvent("tapOnResturentDetailFromMenuDetail");
                            RestaurantDishAdapter.this.listener.onViewRestaurant(item);
                        }
                    }
            );
        }
    }

    /**
     * One review row: author, time, helpful-vote state, rating badge, expandable text, image
     * thumbnail and an overflow menu.
     */
    class ReviewViewHolder extends RecyclerView.ViewHolder {

        TextView
                userName,
                reviewTime,
                reviewText,
                reviewsCount,
                ratingValueText,
                followersCount,
                reviewTextDummy,
                helpfulText,
                helpfulQuestionText,
                moreLessText;

        View threeDotsBackground, moreLessView, layoutRating;

        RelativeLayout buttonLayout;

        ImageView ratingStar, moreLessIcon;

        CircleImageView userImage;

        SquareImageView reviewThumbnail;

        Button helpfulYesButton, helpfulNoButton, helpfulYesAction, helpfulNoAction;

        /**
         * Context of the row view, used for the Glide loads and the popup menu.
         */
        Context context;

        public ReviewViewHolder(View view) {
            super(view);

            this.context = view.getContext();
            this.userImage = (CircleImageView) view.findViewById(R.id.img_user_profile);
            this.userName = (TextView) view.findViewById(R.id.txt_user_name);
            this.reviewTime = (TextView) view.findViewById(R.id.txt_review_time);
            this.reviewsCount = (TextView) view.findViewById(R.id.txt_reviews_count);
            this.followersCount = (TextView) view.findViewById(R.id.txt_followers);
            this.ratingValueText = (TextView) view.findViewById(R.id.dish_review_txt_rating);
            this.ratingStar = (ImageView) view.findViewById(R.id.dish_review_img_rating_star);
            this.reviewText = (TextView) view.findViewById(R.id.restaurant_dish_review_text);
            this.reviewThumbnail = (SquareImageView) view.findViewById(R.id.restaurant_dish_review_thumbnail);
            this.helpfulYesButton = (Button) view.findViewById(R.id.review_helpful_btn_yes);
            this.helpfulNoButton = (Button) view.findViewById(R.id.review_helpful_btn_no);
            this.moreLessView = view.findViewById(R.id.restaurant_dish_review_text_more_less_view);
            this.moreLessIcon = (ImageView) view.findViewById(R.id.restaurant_dish_review_text_more_less_icon);
            this.moreLessText = (TextView) view.findViewById(R.id.restaurant_dish_review_text_more_less_tv);
            this.reviewTextDummy = (TextView) view.findViewById(R.id.restaurant_dish_review_text_dummy);
            this.helpfulText = (TextView) view.findViewById(R.id.helpful_text);
            this.helpfulQuestionText = (TextView) view.findViewById(R.id.helpful_question_text);

            this.buttonLayout = (RelativeLayout) view.findViewById(R.id.button_layout);
            // These use the same view ids as helpfulYesButton and helpfulNoButton, so both pairs
            // of fields point at the same two buttons; the click handlers are attached through
            // these.
            this.helpfulYesAction = (Button) view.findViewById(R.id.review_helpful_btn_yes);
            this.helpfulNoAction = (Button) view.findViewById(R.id.review_helpful_btn_no);


            this.threeDotsBackground = view.findViewById(R.id.three_dots_background);
            this.layoutRating = view.findViewById(R.id.layout_rating);
        }

        /**
         * Each condition sets visibility on both branches because row views are recycled between
         * reviews.
         */
        void bindReview(final ListReviewsResponse.Data data) {

            // Uses the first name alone when the last name is null.
            String fullName = data.getUserLastName() != null ?
                    data.getUserFirstName() + " " + data.getUserLastName() :
                    data.getUserFirstName();

            this.userName.setText(fullName);
            // lastUpdated must be a numeric string: it is parsed as a long for AppUtils.timeAgo,
            // and a non-numeric value throws NumberFormatException.
            this.reviewTime.setText(AppUtils.timeAgo(Long.parseLong(data.getLastUpdated())));
            this.helpfulText.setVisibility(View.VISIBLE);
            // A non-empty actionMarked means the current user has already voted, so the yes/no
            // buttons and the question are hidden and a sentence about the vote is shown.
            if (data.getActionMarked() != null && !data.getActionMarked().isEmpty()) {

                this.buttonLayout.setVisibility(View.GONE);
                this.helpfulQuestionText.setVisibility(View.GONE);

                // An upvote count of 1 means only this user found it helpful, giving "You have
                // found this helpful". A "not helpful" mark gives "You have found this not
                // helpful" whatever the count.
                if (data.getUpvotes() == 1 || data.getActionMarked().equals("not helpful")) {

                    this.helpfulText.setText("You have found this " + data.getActionMarked());
                } else {

                    // Other voters are counted without the user: upvotes 3 shows "You and 2
                    // persons have found this helpful", and upvotes 2 shows "You and 1 person".
                    this.helpfulText.setText("You and " + (data.getUpvotes() - 1) + (data.getUpvotes() - 1 == 1 ? " person" : " persons") + " have found this helpful");
                }

            } else {
                this.buttonLayout.setVisibility(View.VISIBLE);
                this.helpfulQuestionText.setVisibility(View.VISIBLE);

                // Before any vote by the user, the total is shown as "1 person" or "4 persons",
                // and the line is hidden at zero.
                if (data.getUpvotes() > 0) {
                    this.helpfulText.setText(data.getUpvotes() + (data.getUpvotes() == 1 ? " person" : " persons") + " have found this helpful");
                } else {
                    this.helpfulText.setVisibility(View.GONE);
                }
            }

            // Empty text when the author's review count is null; 1 gives "1 review" and any other
            // value "N reviews".
            String text = data.getUserReviewCount() != null
                    ? data.getUserReviewCount() == 1
                    ? data.getUserReviewCount() + " review"
                    : data.getUserReviewCount() + " reviews"
                    : "";

            this.reviewsCount.setText(text);

            if (data.getRating() != null) {
                this.ratingValueText.setVisibility(View.VISIBLE);
                this.ratingStar.setVisibility(View.VISIBLE);
                this.ratingValueText.setText(data.getRating().toString());
            } else {
                this.ratingValueText.setVisibility(View.GONE);
                this.ratingStar.setVisibility(View.GONE);
            }

            // applyRating controls the colored badge container on its own, so a rating of 0 keeps
            // the number visible from above but hides its container.
            applyRating(data.getRating(), this.layoutRating);

            // Collapses the text to three lines and hides the toggle until the measurement below
            // runs, so a recycled expanded row starts collapsed again.
            if (data.getReview() != null && !data.getReview().contentEquals("")) {
                this.moreLessView.setVisibility(View.GONE);
                this.moreLessIcon.setImageResource(R.drawable.read_more);
                this.moreLessText.setText("Read more");
                this.reviewText.setMaxLines(3);
                this.reviewText.setVisibility(View.VISIBLE);
                this.reviewTextDummy.setVisibility(View.VISIBLE);
                this.reviewText.setText(data.getReview().trim());
                this.reviewTextDummy.setText(data.getReview().trim());
                // the unrestricted dummy text decides whether the toggle is needed
                this.reviewTextDummy.post(
                        () -> {
                            // The dummy has no three-line cap, so its line count after layout
                            // shows whether the visible text was cut off.
                            if (reviewTextDummy.getLineCount() > 3) {
                                this.moreLessView.setVisibility(View.VISIBLE);
                            } else {
                                this.moreLessView.setVisibility(View.GONE);
                            }
                        }
                );
            } else {
                this.reviewTextDummy.setVisibility(View.GONE);
                this.moreLessView.setVisibility(View.GONE);
                this.reviewText.setVisibility(View.GONE);
            }


            // Glide gets the application context, so these loads follow the application lifecycle
            // rather than the screen's.
            Glide.with(this.context.getApplicationContext())
                    .load(data.getUserImageUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_inactive)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(this.userImage);

            // Loads only the first image URL; the array needs at least one entry, or the index
            // throws ArrayIndexOutOfBoundsException.
            Glide.with(this.context.getApplicationContext())
                    .load(data.getImageUrl()[0])
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(this.reviewThumbnail);


            // Reads the state back from the label: "Read more" means collapsed, so a tap expands
            // to unlimited lines, and "Read less" collapses back to three.
            this.moreLessView.setOnClickListener((View v) -> {
                if (moreLessText.getText().toString().contains("more")) {
                    this.reviewText.setMaxLines(Integer.MAX_VALUE);
                    this.moreLessText.setText("Read less");
                    this.moreLessIcon.setImageResource(R.drawable.read_less);
                } else {
                    this.reviewText.setMaxLines(3);
                    this.moreLessIcon.setImageResource(R.drawable.read_more);
                    this.moreLessText.setText("Read more");
                }

            });
            // Name and avatar taps build the same profile model; a missing last name leaves a
            // trailing space after the first name.
            this.userName.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onUserProfileTap(new UserProfileModel(
                                    data.getUserFirstName() + " " + (data.getUserLastName() != null ? data.getUserLastName() : ""),
                                    data.getUserId(),
                                    data.getUserImageUrl(),
                                    data.isFollowing()
                            ));
                        }
                    }
            );

            this.userImage.setOnClickListener(
                    (View v) -> {
                        AppUtils.recordTimedEvent("onTapUserProfileFromReviewDisplayList");
                        AppUtils.recordTimedEvent("onTapUserProfileFromMenuDetail");
                        listener.onUserProfileTap(
                                new UserProfileModel(
                                        data.getUserFirstName() + " " + (data.getUserLastName() != null ? data.getUserLastName() : ""),
                                        data.getUserId(),
                                        data.getUserImageUrl(),
                                        data.isFollowing()
                                )
                        );
                    }
            );

            // Records the vote locally before notifying the listener: actionMarked becomes
            // "helpful", upvotes rises by one, and the full refresh rebinds this row. With 2 prior
            // upvotes the row then reads "You and 2 persons have found this helpful". Nothing
            // happens when the listener is null.
            this.helpfulYesAction.setOnClickListener(
                    (View v) -> {
                        if (listener != null) {
                            AppUtils.recordTimedEvent("OnTapReviewHelpfulOption");
                            data.setActionMarked("helpful");
                            data.setUpvotes(data.getUpvotes() + 1);
                            notifyDataSetChanged();
                            listener.onReviewHelpfulVote(data, true);
                        }
                    }
            );

            // Unlike the yes handler, this one changes the mark and the downvote count even when
            // the listener is null. After the refresh the row reads "You have found this not
            // helpful".
            this.helpfulNoAction.setOnClickListener(
                    (View v) -> {
                        data.setActionMarked("not helpful");
                        data.setDownvotes(data.getDownvotes() + 1);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onReviewHelpfulVote(data, false);
                        }
                    }
            );


            // Menu and thumbnail taps wrap the review in a FeedModel so the feed callbacks can be
            // reused.
            this.threeDotsBackground.setOnClickListener(
                    (View v) -> showPopupMenu(new FeedModel(data))
            );

            this.reviewThumbnail.setOnClickListener(
                    (View v) -> {
                        AppUtils.recordTimedEvent("onTapFeedDetailFromMenuReviewList");
                        listener.onFeedDetailTap(new FeedModel(data));
                    }
            );
        }

        /**
         * Colors the badge by the whole-number part of the rating, so 3.7 uses
         * AppUtils.ratingColor(3), and hides it for null or non-positive ratings. It also rewrites
         * the rating text set in bindReview.
         */
        private void applyRating(Float rating, View ratingView) {
            if (rating != null && rating > 0) {
                double ratingD = rating;

                ratingView.setVisibility(View.VISIBLE);
                ratingValueText.setText(rating.toString());

                ratingView.setVisibility(View.VISIBLE);
                ratingView.setBackgroundColor(AppUtils.ratingColor((int) ratingD));
            } else {
                ratingView.setVisibility(View.GONE);
                ratingView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds a fresh menu on every open, so the reported and follow state are read at the
         * moment of the tap.
         */
        private void showPopupMenu(FeedModel feed) {
            // An item counts as already reported when its meal id is in AppConstants.reportedMealIds. The
            // report entry then stays visible but disabled, with an explanatory title.
            boolean reportable = !AppConstants.reportedMealIds.contains(feed.getMealId()),
                    isFollowing = feed.isFollowing();

            PopupMenu popupMenu = new PopupMenu(context, this.threeDotsBackground);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popupMenu.setGravity(Gravity.RIGHT);
            }
            popupMenu.inflate(R.menu.menu_edit_report_delete);
            // Delete and edit are always hidden on this screen, and their click cases do nothing.
            popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_edit).setVisible(false);
            // Follow starts hidden and is shown again below only when the review's author differs
            // from AppUtils.userId.
            popupMenu.getMenu().findItem(R.id.menu_follow).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_report).setTitle(reportable ? "Report" : "You have already reported this item");
            popupMenu.getMenu().findItem(R.id.menu_report).setEnabled(reportable);
            popupMenu.getMenu().findItem(R.id.menu_follow)
                    .setVisible(!AppUtils.userId.toString().equals(feed.getUserId()));
            popupMenu.getMenu().findItem(R.id.menu_follow).setTitle((isFollowing) ? "Unfollow" : "Follow");
            // Returns false for every item, so the click is reported as not consumed.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {

                    case R.id.menu_delete:
                        break;

                    case R.id.menu_edit:
                        break;

                    case R.id.menu_report:
                        AppUtils.recordTimedEvent("OnTapReport");
                        listener.onReportFeed(feed);
                        break;

                    case R.id.menu_follow:
                        AppUtils.recordTimedEvent("followAndUnfollowFromMenuDetailScreen");
                        listener.onFollowToggle(feed);
                        break;

                    default:
                        break;
                }
                return false;
            });
            popupMenu.show();
        }
    }

    /**
     * Callbacks the hosting screen implements; the adapter only reports taps and votes, and the
     * screen handles navigation, reporting, following and sending votes.
     */
    public interface DishActionListener {
        void onGetDirections(final FetchRestaurantPostsResponse.Item restaurant);

        void onViewRestaurant(final FetchRestaurantPostsResponse.Item restaurant);

        void onUserProfileTap(final UserProfileModel model);

        void onFollowToggle(final FeedModel model);

        void onFeedDetailTap(final FeedModel feed);

        void onReportFeed(final FeedModel model);

        /**
         * isHelpFul is true for a yes vote and false for a no vote; data already carries the
         * updated mark and count when this is called.
         */
        void onReviewHelpfulVote(final ListReviewsResponse.Data data,
                                 final Boolean isHelpFul);
    }

}
