/*
 * Backs a RecyclerView feed of FeedModel posts, with feedItems as the one list behind both the
 * item count and the binding. Each mutator edits that list in place, matching items by meal id or
 * user id, then calls notifyDataSetChanged so every visible row rebinds. FeedItemViewHolder.bind
 * resets every view of a recycled row from one model and wires its taps to a FeedActionListener,
 * recording an analytics event before most callbacks. The listener decides what a tap does, and
 * the outcome comes back through methods such as updateFollowState, updateReactions or applyEdit.
 * The injected presenter and credentials provider are filled by the app component during
 * construction.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ReactorDetails;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPost;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

public class FeedAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Public and mutable, so code that changes it directly must notify the adapter itself. Adapter
     * positions map one-to-one to indexes in this list.
     */
    public List<FeedModel> feedItems;
    /**
     * Only getItemViewType reads this flag. showLoading and hideLoading flip it without notifying,
     * so the change is seen only at the next layout or data change.
     */
    private boolean loading = false;
    private FeedActionListener listener;


    /**
     * The application context must be an App, because it is cast to App to reach the component
     * that injects this adapter. The list starts empty.
     */
    public FeedAdapter(Context context, final FeedActionListener listener) {
        this.context = context;
        this.listener = listener;
        feedItems = new ArrayList<>();
        // fills the injected presenter and credentials provider
        ((App) context.getApplicationContext()).getAppComponent().inject(this);
    }

    /**
     * Uses the same null guard as getItemCount, since the public list could be reassigned after
     * construction.
     */
    public int getFeedSize() {
        if (feedItems == null) {
            return 0;
        }
        return feedItems.size();
    }

    /**
     * position must be between 0 and the current size inclusive, or List.add throws
     * IndexOutOfBoundsException. For example, 0 puts the new post at the top.
     */
    public void insertFeed(int position, FeedModel feedModel) {
        feedItems.add(position, feedModel);
        notifyDataSetChanged();
    }

    /**
     * The lookup relies on FeedModel.equals. The first element equal to the argument is replaced
     * by the argument itself; if none matches, nothing happens and no notify is sent.
     */
    public void updateFeed(FeedModel feedModel) {
        if(feedItems.contains(feedModel)) {
            int index = feedItems.indexOf(feedModel);
            feedItems.set(index, feedModel);
            notifyDataSetChanged();
        }
    }



    /**
     * Null or empty input adds nothing but still triggers a full rebind.
     */
    public void appendFeeds(List<FeedModel> feedsToAdd) {
        if (feedsToAdd != null && feedsToAdd.size() > 0) {
            feedItems.addAll(feedsToAdd);
        }
        notifyDataSetChanged();
    }


    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    /**
     * Every item whose meal id equals mealId gets the new rating, review text and review id. The
     * comparison calls equals on each item's meal id, so items are expected to carry a non-null
     * one.
     */
    public void updateRating(String reviewId, String mealId, int rating, String review) {
        for (FeedModel feedModel : feedItems) {
            if (feedModel.getMealId().equals(mealId)) {
                feedModel.setRating(rating);
                feedModel.setReview(review);
                feedModel.setReviewId(reviewId);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the review text of matching meals; their rating and review id stay as they
     * were.
     */
    public void updateFeedText(String feedId, String text) {
        for (FeedModel feedModel : feedItems) {
            if (feedModel.getMealId().equals(feedId)) {
                feedModel.setReview(text);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * following is the state before the tap, as in FeedActionListener.onFollowClick, so each post
     * by userId gets the opposite state and a follower count to match. For example, true with 10
     * followers becomes not following with 9, and false with 10 becomes following with 11. All
     * posts by the same author change together so their rows agree.
     */
    public void updateFollowState(boolean following, String userId) {
        for (FeedModel feedModel : feedItems) {
            if (feedModel.getUserId().equals(userId)) {
                feedModel.setFollowing(!following);
                if (following)
                    feedModel.setFollowerCount(feedModel.getFollowerCount() - 1);
                else
                    feedModel.setFollowerCount(feedModel.getFollowerCount() + 1);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Sets the count on every item with this meal id. bindComments hides the label when the count
     * is null or not above zero.
     */
    public void updateCommentCount(String feedId, Integer commentsCount) {
        for (FeedModel feedModel : feedItems) {
            if (feedModel.getMealId().equals(feedId)) {
                feedModel.setCommentsCount(commentsCount);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Merges an edit into matching posts one field group at a time. Menu item id and name are
     * copied only when a menu item id is present. Restaurant id, name and address are copied only
     * when a restaurant id is present. Rating and review are touched only when a review id is
     * present.
     */
    public void applyEdit(EditPost editPost) {
        for (FeedModel feedModel : feedItems) {
            if (feedModel.getMealId().equals(editPost.getMealId())) {
                if (editPost.getMenuItemId() != null) {
                    feedModel.setMenuItemId(editPost.getMenuItemId());
                    feedModel.setMenuItemName(editPost.getMenuItemName());
                }

                if (editPost.getRestaurantId() != null) {
                    feedModel.setRestaurantId(editPost.getRestaurantId());
                    feedModel.setRestaurantName(editPost.getRestaurantName());
                    feedModel.setAddress(editPost.getAddress());
                }

                if (editPost.getReviewId() != null) {
                    // A rating of 0 means no new rating, so the old one is kept; any other value
                    // is narrowed to int before storing.
                    if (editPost.getRating() != 0)
                        feedModel.setRating((int) editPost.getRating());

                    if (editPost.getReview() != null) {
                        // Trimmed so that whitespace around the edited review is not stored or
                        // shown.
                        feedModel.setReview(editPost.getReview().trim());
                    }

                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Iterator.remove is used because removing through the list inside a for-each loop throws
     * ConcurrentModificationException. Every item with the id is dropped, not just the first.
     */
    public void removeFeedById(String feedId) {
        Iterator<FeedModel> iterator = feedItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getMealId().equals(feedId)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops every post whose author id equals userId, using the same iterator pattern as
     * removeFeedById.
     */
    public void removeFeedsByUser(String userId) {
        Iterator<FeedModel> iterator = feedItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getUserId().equals(userId)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }


    /**
     * viewType comes from getItemViewType: 0 inflates a full post row and 1 a progress row. Any
     * other value yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                View feedItem = inflater.inflate(R.layout.feed_item, parent, false);
                viewHolder = new FeedItemViewHolder(feedItem);
                break;
            case 1:
                View progressBar = inflater.inflate(R.layout.feed_item_progressbar, parent, false);
                viewHolder = new LoadingViewHolder(progressBar);
                break;
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    /**
     * Only post rows take data from feedItems, and the adapter position is used directly as the
     * list index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedItemViewHolder) {
            ((FeedItemViewHolder) holder).bind(feedItems.get(position));
        } else if (holder instanceof LoadingViewHolder) {
            Toast.makeText(context, "www", Toast.LENGTH_SHORT).show();


        }

    }




    /**
     * The count is exactly the list size, so every position handed to onBindViewHolder is a valid
     * index into feedItems.
     */
    @Override
    public int getItemCount() {
        return feedItems == null ? 0 : feedItems.size();
    }

    /**
     * Type 1 is returned only for a position equal to the list size while loading is set; every
     * other position is a post row of type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == feedItems.size() && loading)
            return 1;
        return 0;
    }

    /**
     * Filled by the app component in the constructor, or by FeedAdapterInjector.injectPresenter.
     */
    @Inject
    public ProfilePresenter presenter;

    /**
     * Filled by the app component in the constructor, or by FeedAdapterInjector.injectCredentials.
     */
    @Inject
    public CognitoCachingCredentialsProvider credentialsProvider;


    /**
     * One post row. Views are looked up once in the constructor and reused across posts, so bind
     * must reset each view's text, visibility and listener every time or the row shows leftovers
     * from the post it held before.
     */
    public class FeedItemViewHolder extends RecyclerView.ViewHolder implements Observer {
        View yumButton,rateNowNotification, ratingStar, menuAnchor, followView, commentsView, reactorsView;
        ImageView yumIcon;
        private View ratingLayout, reactedUsersView;
        private SquareImageView foodImage;
        private TextView userName, timeStamp, dishName,ratingText;
        private TextView likeText, followText, bulletSeparator, commentsCount, firstReactText,
                reactionCount, restaurantName, distanceText, reviewCount,
                shareText;
        private CircleImageView userProfileImage, likeImage1, likeImage2, likeImage3;
        private ImageView menuButton;
        private LinearLayout ratingContainer;

        public FeedItemViewHolder(View itemView) {
            super(itemView);
            rateNowNotification=itemView.findViewById(R.id.feed_item_food_rate_now_noification);
            ratingLayout = itemView.findViewById(R.id.layout_rating);
            foodImage = (SquareImageView) itemView.findViewById(R.id.image_food);
            userProfileImage = (CircleImageView) itemView.findViewById(R.id.img_user_profile);
            userName = (TextView) itemView.findViewById(R.id.txt_user_name);
            timeStamp = (TextView) itemView.findViewById(R.id.txt_time_stamp);
            menuButton = (ImageView) itemView.findViewById(R.id.img_three_dots);
            ratingText = (TextView) itemView.findViewById(R.id.feed_txt_rating);
            ratingStar =  itemView.findViewById(R.id.feed_img_rating_star);
            dishName = (TextView) itemView.findViewById(R.id.txt_dish_name);
            restaurantName = (TextView) itemView.findViewById(R.id.txt_restraunt_name);
            distanceText = (TextView) itemView.findViewById(R.id.txt_distance);
            firstReactText = (TextView) itemView.findViewById(R.id.txt_first_react);
            likeImage1 = (CircleImageView) itemView.findViewById(R.id.img_user_like_1);
            likeImage2 = (CircleImageView) itemView.findViewById(R.id.img_user_like_2);
            likeImage3 = (CircleImageView) itemView.findViewById(R.id.img_user_like_3);
            reactionCount = (TextView) itemView.findViewById(R.id.txt_n_reactions);
            ratingContainer = (LinearLayout) itemView.findViewById(R.id.feed_layout_rating);
            yumButton = itemView.findViewById(R.id.yum);
            yumIcon = (ImageView) itemView.findViewById(R.id.img_yum);
            likeText = (TextView) itemView.findViewById(R.id.txt_like);
            reactorsView = itemView.findViewById(R.id.content_feed_people_like);
            menuAnchor = itemView.findViewById(R.id.three_dots_background);
            shareText = (TextView) itemView.findViewById(R.id.txt_share);
            commentsView = itemView.findViewById(R.id.view_comments);
            reviewCount = (TextView) itemView.findViewById(R.id.txt_feed_review_count);
            commentsCount = (TextView) itemView.findViewById(R.id.txt_comments_count);
            followText = (TextView) itemView.findViewById(R.id.txt_feed_follow);
            bulletSeparator = (TextView) itemView.findViewById(R.id.txt_bullet_seperator);
            reactedUsersView = itemView.findViewById(R.id.content_feed_reacted_users);
            followView = itemView.findViewById(R.id.feed_follow_view);
        }



        /**
         * Runs on every bind and rebind. The listeners are lambdas and inner classes that capture
         * feedModel, so replacing them here is what points a recycled row's taps at its current
         * post.
         */
        public void bind(final FeedModel feedModel) {

            // This changes the model object itself, so a missing vision status reads as "success"
            // for every later reader of it.
            if(feedModel.getGoogleVisionStatus()==null){
                feedModel.setGoogleVisionStatus("success");
            }

            // Registers this holder as an observer each time the row is bound. update ignores
            // notifications, so this does not change the views.
            feedModel.addObserver(this);
            // own posts without a rating show the "rate now" hint
              if ((AppUtils.userId == null ? "" : AppUtils.userId).contentEquals(feedModel.getUserId()) && feedModel.getRating()==null){
                  rateNowNotification.setVisibility(View.VISIBLE);
            }
            else {rateNowNotification.setVisibility(View.GONE);}



            String fullName = feedModel.getUserFirstName();



            // Text is written only when a distance exists. An empty string clears the label;
            // anything else gets the unit appended, so "1.2" shows as "1.2 mi".
            if (feedModel.getFormattedDistance() != null)
                distanceText.setText(feedModel.getFormattedDistance().isEmpty() ? "" : feedModel.getFormattedDistance() + " mi");
            // Follow controls are hidden on the current user's own posts. A null current user id
            // is compared as an empty string, so it matches no author.
            if ((AppUtils.userId == null ? "" : AppUtils.userId).equals(feedModel.getUserId())) {
                followText.setVisibility(View.GONE);
                bulletSeparator.setVisibility(View.GONE);
                followView.setVisibility(View.GONE);
            } else {
                followText.setVisibility(View.VISIBLE);
                bulletSeparator.setVisibility(View.VISIBLE);
                followView.setVisibility(View.VISIBLE);
                // The label follows the model, so once updateFollowState flips isFollowing, the
                // rebind shows the new wording.
                followText.setText(feedModel.isFollowing() ? "Following" : "Follow");
                // Both follow views pass the state before the tap and leave the model unchanged;
                // it changes only when updateFollowState is called.
                followText.setOnClickListener(v -> {
                    listener.onFollowClick(feedModel.isFollowing(),
                            feedModel.getUserId(),
                            feedModel.getUserReviewCount(),
                            feedModel.getFollowerCount(),
                            feedModel.getUserFirstName(),
                            feedModel.getUserLastName(),
                            feedModel.getUserImageUrl());
                });

                // Sends the same callback as the follow text, but records an analytics event
                // first.
                followView.setOnClickListener(v -> {
                    AppUtils.recordTimedEvent("followAndUnfollowFromFeedList");
                    listener.onFollowClick(feedModel.isFollowing(),
                            feedModel.getUserId(),
                            feedModel.getUserReviewCount(),
                            feedModel.getFollowerCount(),
                            feedModel.getUserFirstName(),
                            feedModel.getUserLastName(),
                            feedModel.getUserImageUrl());
                });
            }

            // A null last name is left out rather than appended.
            if (feedModel.getUserLastName() != null)
                fullName += " " + feedModel.getUserLastName();
            userName.setText(fullName);

            // Glide uses the application context here. The avatar is loaded from a thumbnail URL
            // built from the user's image URL, with a placeholder shown until it arrives.
            Glide.with(context.getApplicationContext())
                    .load(AppUtils.buildThumbnailUrl(feedModel.getUserImageUrl()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_inactive)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(userProfileImage);

            // Opens the author's profile with the current follow state in the profile model.
            userProfileImage.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("onTapUserProfileFromFeedList");
                AppUtils.recordTimedEvent("onTapProfileOpenFromFeedSection");
                listener.onProfileClick(
                        new UserProfileModel(feedModel.getUserFirstName() + " " + feedModel.getUserLastName(),
                                feedModel.getUserId(),
                                feedModel.getUserImageUrl(),
                                feedModel.isFollowing())
                );
            });

            // Draws the food image as currently displayed into a bitmap and hands it to the
            // listener.
            shareText.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("OnTapShare");
                listener.onBitmapReady(AppUtils.viewToBitmap(foodImage));
            });

            dishName.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("tapOnMenuDetailFromFeedsList");
                listener.onMenuDetailClick(feedModel);
            });



            // Builds a summary from two optional parts, joined by a comma only when both exist.
            // For example, 3 reviews and 1 follower gives "3 Reviews, 1 Follower", 0 reviews and 2
            // followers gives "2 Followers", and both zero gives an empty string.
            reviewCount.setText(
                    (feedModel.getUserReviewCount() > 0 ?
                            feedModel.getUserReviewCount() +
                                    (feedModel.getUserReviewCount() == 1 ? " Review" : " Reviews") : "") +

                            (feedModel.getFollowerCount() > 0 ?



                                    ((feedModel.getUserReviewCount() > 0 ? ", " : "") + feedModel.getFollowerCount() +
                                            (feedModel.getFollowerCount() == 1 ? " Follower" : " Followers")) : "")
            );

            // lastUpdated must be a numeric string, or Long.parseLong throws NumberFormatException
            // before timeAgo is reached.
            timeStamp.setText(AppUtils.timeAgo(Long.parseLong(feedModel.getLastUpdated())));
            bindRating(feedModel, ratingContainer);

            Glide.with(context.getApplicationContext())
                    .load(feedModel.getImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(foodImage);
            dishName.setText(feedModel.getMenuItemName());
            restaurantName.setText(feedModel.getRestaurantName());
            bindComments(feedModel);
            // All reaction views are hidden first so bindReactors only has to turn on what this
            // post needs. For example, a post with one reactor must not keep the second and third
            // avatars from the post bound before it.
            firstReactText.setVisibility(View.GONE);
            likeImage1.setVisibility(View.GONE);
            likeImage2.setVisibility(View.GONE);
            likeImage3.setVisibility(View.GONE);
            reactionCount.setVisibility(View.GONE);
            bindReactors(feedModel);
            // The yum button is reset to its default color and icon. It switches to the selected
            // look only when the current user's reaction is "yum".
            likeText.setTextColor(context.getResources().getColor(R.color.black_dim));
            yumIcon.setImageResource(R.drawable.yum_default);

            if (feedModel.getUserReaction() != null && feedModel.getUserReaction().equals("yum")) {
                yumIcon.setImageResource(R.drawable.yum_selected);
                likeText.setTextColor(context.getResources().getColor(R.color.btn_next));
            }

            // The listener handles the tap, and the row changes only after updateReactions updates
            // the model and rebinds.
            yumButton.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("OnTapReact");
                listener.onReactClick(feedModel);
            });

            foodImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.recordTimedEvent("OnTapFeedData");
                    listener.onFeedClick(feedModel);
                }
            });

            // The reactors strip and the reacted-users view open the same reactor list and record
            // the same events.
            reactorsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.recordTimedEvent("onTapReactionListFromFeedList");
                    AppUtils.recordTimedEvent("onTapPeopleReactedFromFeedSection");
                    listener.onReactorsClick(feedModel);
                }
            });
            reactedUsersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.recordTimedEvent("onTapReactionListFromFeedList");
                    AppUtils.recordTimedEvent("onTapPeopleReactedFromFeedSection");
                    listener.onReactorsClick(feedModel);
                }
            });

            restaurantName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.recordTimedEvent("tapOnResturentDetailFromFeedsList");
                    listener.onRestaurantClick(feedModel);
                }
            });

            commentsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.recordTimedEvent("OnTapCommentViewOnFeedList");
                    listener.onCommentClick(feedModel);
                }
            });

            userName.setOnClickListener(view ->
                    listener.onProfileClick(new UserProfileModel(feedModel.getUserFirstName() + " " + feedModel.getUserLastName(),
                            feedModel.getUserId(), feedModel.getUserImageUrl(), feedModel.isFollowing()))
            );

            // The options menu is built anew on each tap, so it reflects ownership and report
            // state at that moment.
            menuAnchor.setOnClickListener((view) -> {
                showOptionsMenu(feedModel);
            });
        }

        /**
         * Shows a count only when there is at least one comment, with singular or plural wording:
         * 1 gives "1 Comment" and 5 gives "5 Comments". Null or 0 hides the label. The click
         * listener is attached only when the label is visible.
         */
        private void bindComments(FeedModel feedModel) {
            if (feedModel.getCommentsCount() != null && feedModel.getCommentsCount() > 0) {
                commentsCount.setVisibility(View.VISIBLE);
                commentsCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.recordTimedEvent("OnTapCommentsCount");
                        listener.onCommentCountClick(feedModel);
                    }
                });
                if (feedModel.getCommentsCount() == 1)
                    commentsCount.setText(feedModel.getCommentsCount() + " Comment");
                else
                    commentsCount.setText(feedModel.getCommentsCount() + " Comments");
            } else {
                commentsCount.setVisibility(View.GONE);
            }

        }

        /**
         * Items come from menu_edit_report_delete. Edit and delete appear only on the current
         * user's posts, and follow is always hidden. Report is disabled, with a changed title,
         * once the meal id is in AppConstants.reportedMealIds.
         */
        private void showOptionsMenu(FeedModel feedItem) {
            // reporting is only offered for meals not reported yet
            boolean canReport = !AppConstants.reportedMealIds.contains(feedItem.getMealId());
            PopupMenu popup = new PopupMenu(context, menuAnchor);
            // PopupMenu.setGravity exists only from API 23, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popup.setGravity(Gravity.RIGHT);
            }

            popup.inflate(R.menu.menu_edit_report_delete);

            if (feedItem.getUserId().equals((AppUtils.userId == null ? "" : AppUtils.userId))) {
                popup.getMenu().findItem(R.id.menu_delete).setVisible(true);
                popup.getMenu().findItem(R.id.menu_edit).setVisible(true);

            } else {
                popup.getMenu().findItem(R.id.menu_delete).setVisible(false);
                popup.getMenu().findItem(R.id.menu_edit).setVisible(false);
            }

            popup.getMenu().findItem(R.id.menu_follow).setVisible(false);
            popup.getMenu().findItem(R.id.menu_report).setTitle(canReport ? "Report" : "You have already reported this item");
            popup.getMenu().findItem(R.id.menu_report).setEnabled(canReport);
            popup.setOnMenuItemClickListener(
                    menuItem -> {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_delete:
                                AppUtils.recordTimedEvent("OnTapDeleteOnFeedList");
                                listener.onDeleteClick(feedItem);
                                break;
                            case R.id.menu_edit:
                                AppUtils.recordTimedEvent("onTapEditFeedFromFeedList");
                                listener.onEditClick(feedItem);
                                break;
                            case R.id.menu_report:
                                AppUtils.recordTimedEvent("OnTapReport");
                                AppUtils.recordTimedEvent("onTapFeedReportIntiate");
                                listener.onReportClick(feedItem);
                                break;
                            default:
                                break;
                        }
                        return false;
                    });

            popup.show();
        }

        /**
         * A rating above zero is shown as a float string, so 4 becomes "4.0", on a background
         * color that AppUtils.ratingColor picks for that value. A null or 0 rating hides the text,
         * star and container. The Log.v calls only trace which position and restaurant were bound.
         */
        private void bindRating(FeedModel item, LinearLayout ratingContainer) {
            Log.v("Ratings", "position" + getAdapterPosition());
            if (item.getRating() != null && item.getRating() > 0) {
                Log.v("Ratings", item.getRestaurantName() + " " + ((Float.valueOf(item.getRating())).toString()));
                ratingText.setVisibility(View.VISIBLE);
                ratingStar.setVisibility(View.VISIBLE);
                ratingText.setText(Float.valueOf(item.getRating()).toString());
                ratingContainer.setVisibility(View.VISIBLE);
                ratingContainer.setBackgroundColor(AppUtils.ratingColor(item.getRating()));
            } else{
                Log.v("Ratings", item.getRestaurantName() + " nullll");
                ratingText.setVisibility(View.GONE);
                ratingStar.setVisibility(View.GONE);
                ratingContainer.setVisibility(View.GONE);
         }
        }

        /**
         * Has two layouts. With no reactor details, one text line shows either the yum count (when
         * the current user's reaction is yum) or a prompt to react, and the reacted-users view is
         * enabled only in the first case. With reactors, up to three avatars and a count are
         * shown.
         */
        private void bindReactors(FeedModel feedModel) {

            List<ReactorDetails> reactors = feedModel.getReactorDetails();
            if (reactors == null || reactors.size() == 0) {
                firstReactText.setVisibility(View.VISIBLE);
                if (feedModel.getUserReaction() != null && feedModel.getUserReaction().contentEquals("yum")) {
                    int yumCount = feedModel.getYumCount();
                    // Any count of 1 or less reads "1 Yum"; 3 gives "3 Yums".
                    String yumText = yumCount > 1 ? yumCount + " Yums" : "1 Yum";
                    firstReactText.setText(yumText);
                    reactedUsersView.setEnabled(true);
                } else {
                    firstReactText.setText("Be the first to react!");
                    reactedUsersView.setEnabled(false);
                }

            } else {
                reactorsView.setEnabled(true);
                firstReactText.setVisibility(View.GONE);
                reactionCount.setVisibility(View.VISIBLE);
                // A null entry leaves a null URL in its slot, so the array length always equals
                // the number of reactors.
                String[] userImages = new String[reactors.size()];
                for (int i = 0; i < reactors.size(); i++) {
                    ReactorDetails tmp = reactors.get(i);
                    if (tmp != null)
                        userImages[i] = tmp.getUserImageUrl();
                }
                // Only the first three reactors get an avatar. One fills likeImage1, two fill
                // likeImage1 and likeImage2, and three or more fill all three slots.
                switch (userImages.length) {
                    case 1:
                        loadProfileImage(likeImage1, userImages[0]);
                        break;
                    case 2:
                        loadProfileImage(likeImage2, userImages[1]);
                        loadProfileImage(likeImage1, userImages[0]);
                        break;
                    default:
                        loadProfileImage(likeImage3, userImages[2]);
                        loadProfileImage(likeImage2, userImages[1]);
                        loadProfileImage(likeImage1, userImages[0]);
                }
                int yumCount = feedModel.getYumCount();

                // Uses the same wording rule as the no-reactor case: 1 or less reads "1 Yum",
                // otherwise "N Yums".
                String count = yumCount > 1 ? yumCount + " Yums" : "1 Yum";
                reactionCount.setText(count);
            }

        }

        /**
         * Observer requires this method, but it ignores model notifications, so rows refresh only
         * through notifyDataSetChanged.
         */
        @Override
        public void update(Observable observable, Object o) {
        }
    }



    /* attach profile pic to the item */
    private void loadProfileImage(CircleImageView imageView, String location) {
        // Makes the slot visible first, because bind hides every avatar before calling
        // bindReactors.
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context.getApplicationContext()).load(AppUtils.buildThumbnailUrl(location))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.profile_inactive)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(imageView);
    }

    /**
     * otherReactions replaces the post's reactor list. A "yum" reaction marks the user as having
     * reacted and adds one to the count. Anything else, null included, clears the reaction and
     * subtracts one, so 4 becomes 3. Each matching post triggers its own notify.
     */
    public void updateReactions(String feedId, String reaction, List<ReactorDetails> otherReactions) {
        for (FeedModel feedModel : feedItems) {
            if (feedModel.getMealId().equals(feedId)) {
                feedModel.setReactorDetails(otherReactions);
                if (reaction != null && reaction.equals("yum")) {
                    feedModel.setUserReaction("yum");
                    feedModel.setYumCount(feedModel.getYumCount() + 1);
                } else {
                    feedModel.setUserReaction(null);
                    feedModel.setYumCount(feedModel.getYumCount() - 1);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the progress layout for view type 1 and binds no data.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Implementers must also provide View.OnClickListener.onClick, since this interface extends
     * it. The adapter only forwards taps with the post; resulting state comes back through the
     * adapter's update methods.
     */
    public interface FeedActionListener extends View.OnClickListener {
        void onProfileClick(UserProfileModel user);

        void onFeedClick(FeedModel feedModel);

        /**
         * `following` is the state before the tap.
         */
        void onFollowClick(boolean following,
                           String userId, int reviewCount, int followerCount,
                           String firstName, String lastName, String userImageUrl);

        void onReactorsClick(FeedModel feedModel);

        void onRestaurantClick(FeedModel feedModel);

        void onReportClick(FeedModel feedModel);

        void onReactClick(FeedModel feedModel);

        void onCommentClick(FeedModel feedModel);

        void onCommentCountClick(FeedModel feedModel);

        void onMenuDetailClick(FeedModel feedModel);

        /**
         * Receives the food image drawn into a bitmap by AppUtils.viewToBitmap.
         */
        void onBitmapReady(Bitmap bmp);

        void onDeleteClick(FeedModel feedModel);

        void onEditClick(FeedModel feedModel);
    }
}
