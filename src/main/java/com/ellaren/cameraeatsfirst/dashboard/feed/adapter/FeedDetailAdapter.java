/*
 * Feeds a RecyclerView on a post's detail screen with three kinds of row. Position 0 is a header
 * showing the post, its author, reactions and comment count. Positions 1 to n are the loaded
 * comments, and one blank row closes the list whenever comments exist. Callers push state in
 * through the setters and update methods, and each of these changes the held FeedModel or comment
 * list and rebinds the whole list with notifyDataSetChanged. Taps in any row are forwarded to the
 * FeedDetailListener given at construction, and the header holder hands its review views to the
 * adapter so the self-review methods act on the last created header.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.AppConstants;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FeedModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchCommentsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ReactorDetails;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailAdapter extends RecyclerView.Adapter {

    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder; a new row
     * kind needs a constant, a case there and a rule in getItemViewType.
     */
    private static final int FEED_ITEM_VIEW_TYPE = 0;
    private static final int COMMENT_ITEM_VIEW_TYPE = 1;
    private static final int DUMMY_ITEM_VIEW_TYPE = 2;
    private FeedDetailListener listener;

    private FeedModel feed;
    /**
     * Comments in display order; index i is shown at adapter position i + 1 because the header
     * takes position 0.
     */
    private List<FetchCommentsResponse.Data> comments = new ArrayList<>();
    private boolean commentAdded = false;
    private boolean loading = false;
    /**
     * Read by CommentViewHolder.bind to decide whether the load-earlier link shows above the first
     * comment.
     */
    private boolean showPrevious;
    /**
     * These two are assigned in the FeedDetailViewHolder constructor, not here, so they stay null
     * until the header row is created and then point at the most recently created header;
     * getSelfReview and the setSelfReview methods depend on that.
     */
    private EditText selfReviewEdit;
    private TextView selfReviewText;

    public FeedDetailAdapter(FeedDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown post and rebinds everything; until this is set, a list with no comments
     * has no rows at all.
     */
    public void setFeed(FeedModel feed) {
        this.feed = feed;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Inserts the batch in front of the existing comments, keeping the batch's own order, so a
     * page of earlier comments lands above those already shown.
     */
    public void prependComments(List<FetchCommentsResponse.Data> comments) {
        this.comments.addAll(0, comments);
        notifyDataSetChanged();
    }

    /**
     * Triggers no rebind, so the new flag shows only when comment rows are next bound, for example
     * by prependComments.
     */
    public void setShowPrevious(boolean showPrevious) {
        this.showPrevious = showPrevious;
    }

    /**
     * Applies a finished follow or unfollow to the header when id is the post's author, moving the
     * follower count by one in the direction of the new state: 5 followers with following true
     * gives 6, with false gives 4. Other ids are ignored, as is a call before setFeed.
     */
    public void updateFollowState(Boolean following,String id) {
        if (feed != null) {
            if (feed.getUserId().equals(id)) {
                feed.setFollowing(following);
                if (following == true) {
                    feed.setFollowerCount(feed.getFollowerCount() + 1);
                } else {
                    feed.setFollowerCount(feed.getFollowerCount() - 1);
                }
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Flips the follow flag on every comment written by the given user, so several comments by one
     * commenter stay in step; because it toggles rather than sets, each follow change must be
     * reported exactly once.
     */
    public void toggleCommenterFollowing(String id) {

        if (comments == null) {
            return;
        }

        for (FetchCommentsResponse.Data item : comments) {
            if (item.getCommenterUserId().equals(id)) {
                boolean currState = item.getFollowing();
                item.setFollowing(!currState);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Records the signed-in user's new reaction on the shown post and replaces the reactor list
     * whole. A "yum" reaction adds one to the yum count; anything else, null included, clears the
     * reaction and takes one away, so a count of 4 becomes 5 on "yum" and 3 otherwise.
     */
    public void updateReactions(String mealId, String userReaction, List<ReactorDetails> reactorDetails) {
        // Only the post shown here changes; another open detail screen may have sent the event.
        if (feed == null || !feed.getMealId().equals(mealId)) {
            return;
        }
        feed.setUserReaction(userReaction);
        feed.setReactorDetails(reactorDetails);
        if (userReaction != null && userReaction.equals("yum")) {
            feed.setUserReaction("yum");
            feed.setYumCount(feed.getYumCount() + 1);
        } else {
            feed.setUserReaction(null);
            feed.setYumCount(feed.getYumCount() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Inflates the layout for the requested view type; a type other than the three constants
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case FEED_ITEM_VIEW_TYPE:
                view = layoutInflater.inflate(R.layout.content_feed_detail, parent, false);
                return new FeedDetailViewHolder(view);
            case COMMENT_ITEM_VIEW_TYPE:
                view = layoutInflater.inflate(R.layout.comments_item, parent, false);
                return new CommentViewHolder(view);
            case DUMMY_ITEM_VIEW_TYPE:
                view = layoutInflater.inflate(R.layout.dummy_row, parent, false);
                return new DummyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only header and comment rows take data; the comment holder gets the list index, one less
        // than the adapter position, so position 3 binds comments.get(2). The blank row needs no
        // binding.
        if (holder instanceof FeedDetailViewHolder) {
            ((FeedDetailViewHolder) holder).bind(feed);
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comments.get(position - 1), position - 1);
        }
    }

    /**
     * With no comments the list is the header alone, or empty before setFeed; otherwise it is the
     * header, every comment and the trailing blank row, so 3 comments give 5 rows.
     */
    @Override
    public int getItemCount() {
        if (feed == null && comments.size() == 0)
            return 0;
        if (feed != null && comments.size() == 0)
            return 1;
        return comments.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 1 to comments.size() are comments and anything past them is the blank row;
        // with 3 comments, position 4 is the blank row.
        if (position == 0) return FEED_ITEM_VIEW_TYPE;
        else if (position <= comments.size()) return COMMENT_ITEM_VIEW_TYPE;
        else return DUMMY_ITEM_VIEW_TYPE;
    }

    /**
     * Appends a newly posted comment at the end, below any earlier ones that were prepended.
     */
    public void addComment(FetchCommentsResponse.Data comment) {
        commentAdded = true;
        comments.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Applies a new comment count only when mealId matches the shown post; setFeed must have been
     * called first, since the shown post is read directly.
     */
    public void updateCommentCount(String mealId, Integer commentsCount) {
        if (feed.getMealId().equals(mealId)) {
            feed.setCommentsCount(commentsCount);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the current text of the header's review edit field; the header row must have been
     * created first.
     */
    public String getSelfReview() {
        return selfReviewEdit.getText() != null ? selfReviewEdit.getText().toString() : null;
    }

    /**
     * Holds the header row; views are looked up once in the constructor, and bind fills them and
     * sets every click listener from one FeedModel, so the rebind after any adapter update
     * refreshes all of them.
     */
    public class FeedDetailViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        View restaurantView;
        View commentView;
        View yumButton;
        View moreMenuView;
        View reactedUsersView;
        private View reactedUsersRow;
        private CircleImageView userProfilePic;
        private TextView userName;
        private TextView feedTime;
        private ImageView moreButton;
        private TextView ratingText;
        private ImageView editButton;
        private TextView shareText;
        private TextView dishName;
        private TextView restaurantName;
        private TextView distanceText;
        private TextView firstReactText;
        private CircleImageView reactor1Pic;
        private CircleImageView reactor2Pic;
        private CircleImageView reactor3Pic;
        private TextView reactionCountText;
        ImageView yumIcon;
        private TextView likeText;
        private TextView reviewCountText;
        private TextView commentsCountText;
        private TextView followersText;
        private TextView bulletSeparator;
        private TextView followText;
        private LinearLayout followLayout;

        public FeedDetailViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            userProfilePic = (CircleImageView) itemView.findViewById(R.id.img_user_profile);
            userName = (TextView) itemView.findViewById(R.id.txt_user_name);
            feedTime = (TextView) itemView.findViewById(R.id.txt_feed_time);
            moreButton = (ImageView) itemView.findViewById(R.id.img_three_dots);
            ratingText = (TextView) itemView.findViewById(R.id.txt_rating);
            // These two go into adapter fields so the screen can switch between showing and
            // editing the review after binding.
            selfReviewText = (TextView) itemView.findViewById(R.id.content_feed_detail_tv_selfReview);
            selfReviewEdit = (EditText) itemView.findViewById(R.id.content_feed_detail_edit_tv_selfReview);
            editButton = (ImageView) itemView.findViewById(R.id.content_feed_detail_edit);
            selfReviewText.setText("");
            shareText = (TextView) itemView.findViewById(R.id.txt_share);
            dishName = (TextView) itemView.findViewById(R.id.txt_dish_name);
            restaurantName = (TextView) itemView.findViewById(R.id.txt_restraunt_name);
            distanceText = (TextView) itemView.findViewById(R.id.txt_distance);
            firstReactText = (TextView) itemView.findViewById(R.id.txt_first_react);
            reactor1Pic = (CircleImageView) itemView.findViewById(R.id.img_user_like_1);
            reactor2Pic = (CircleImageView) itemView.findViewById(R.id.img_user_like_2);
            reactor3Pic = (CircleImageView) itemView.findViewById(R.id.img_user_like_3);
            reactionCountText = (TextView) itemView.findViewById(R.id.txt_n_reactions);
            yumButton = itemView.findViewById(R.id.yum);
            yumIcon = (ImageView) itemView.findViewById(R.id.img_yum);
            reactedUsersView = itemView.findViewById(R.id.content_feed_people_like);
            likeText = (TextView) itemView.findViewById(R.id.txt_like);
            shareText = (TextView) itemView.findViewById(R.id.txt_share);
            restaurantView = itemView.findViewById(R.id.feed_actions_restaurant);
            reviewCountText = (TextView) itemView.findViewById(R.id.txt_feed_review_count);
            commentsCountText = (TextView) itemView.findViewById(R.id.txt_comments_count);
            commentView = itemView.findViewById(R.id.feed_actions_comment);
            followersText = itemView.findViewById(R.id.txt_followers);
            moreMenuView = itemView.findViewById(R.id.three_dots_background);
            reactedUsersRow = itemView.findViewById(R.id.content_feed_reacted_users);
            bulletSeparator = itemView.findViewById(R.id.feed_detail_bullet_seperator);
            followText = itemView.findViewById(R.id.txt_feed_detail_follow);
            followLayout = itemView.findViewById(R.id.feed_detail_follow_view);
        }

        public void bind(final FeedModel feed) {
            // The last name is appended only when present, so a missing one leaves just the first
            // name with no trailing space.
            String userFullName = "";
            userFullName = feed.getUserFirstName();

            if (feed.getUserLastName() != null)
                userFullName = userFullName + " " + feed.getUserLastName();

            userName.setText(userFullName);
            // Gives an empty string for zero, "1 Review" for one and, for example, "3 Reviews"
            // above that.
            String reviewCount = feed.getUserReviewCount() == 0 ? "" : (feed.getUserReviewCount() + (feed.getUserReviewCount() == 1 ? " Review" : " Reviews"));
            reviewCountText.setText(reviewCount);
            selfReviewText.setText(feed.getReview() != null ? feed.getReview() : "");
            // Editing is offered only on the signed-in user's own post and only when it carries a
            // rating.
            editButton.setVisibility(feed.getUserId().equals(AppUtils.userId) && feed.getRating() != null ? View.VISIBLE : View.GONE);
            // Switches the header into edit mode: the edit field replaces the review text, the
            // pencil hides and focus moves into the field before the listener is told; leaving
            // edit mode goes through setSelfReviewEditVisible and setSelfReviewTextVisible.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selfReviewEdit.setVisibility(View.VISIBLE);
                    selfReviewText.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    selfReviewEdit.requestFocus();
                    listener.onSelfReviewEdit(feed);
                }
            });


            if (feed.getFollowerCount() > 0) {
                // The ", " prefix is added only when a review count is shown before it, giving "3
                // Reviews, 5 Followers" or just "5 Followers". A zero count clears the text.
                followersText.setText(feed.getFollowerCount() > 1 ? (feed.getUserReviewCount() > 0 ? ", " : "") + feed.getFollowerCount() + " Followers" : (feed.getUserReviewCount() > 0 ? ", " : "") + feed.getFollowerCount() + " Follower");
            } else {
                followersText.setText("");
            }

            userProfilePic.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("onTapUserProfileFromFeedDetail");
                listener.onUserProfileTap(feed);
            });

            userName.setOnClickListener(view -> {
                listener.onUserProfileTap(feed);
            });

            // Glide is given the application context, so the request follows the application's
            // lifecycle rather than the screen's; the placeholder shows until the thumbnail
            // arrives or if it fails.
            Glide.with(context.getApplicationContext()).load(AppUtils.buildThumbnailUrl(feed.getUserImageUrl()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_inactive)
                            .centerCrop().dontAnimate().dontTransform())
                    .into(userProfilePic);
            // lastUpdated is a numeric string parsed as a long; when it is absent the time text is
            // left as it was.
            if (feed.getLastUpdated() != null) {
                feedTime.setText(AppUtils.timeAgo(Long.parseLong(feed.getLastUpdated())));
            }
            // Hides every reaction view first so bindReactions only has to show the ones that
            // apply; without this, images from an earlier bind with more reactors would remain
            // visible.
            firstReactText.setVisibility(View.GONE);
            reactor1Pic.setVisibility(View.GONE);
            reactor2Pic.setVisibility(View.GONE);
            reactor3Pic.setVisibility(View.GONE);
            reactionCountText.setVisibility(View.GONE);


            bindCommentCount(feed);
            bindReactions(feed);

            // The signed-in user gets no follow control or separator on their own post.
            if (feed.getUserId().equals(AppUtils.userId)) {
                bulletSeparator.setVisibility(View.GONE);
                followLayout.setVisibility(View.GONE);
            } else {
                bulletSeparator.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.VISIBLE);
                followText.setText(feed.isFollowing() ? "Following" : "Follow");
            }
            // The highlighted icon and colour are used only when the user's reaction is "yum".
            if (feed.getUserReaction() != null && feed.getUserReaction().equals("yum")) {

                yumIcon.setImageResource(R.drawable.yum_selected);
                likeText.setTextColor(context.getResources().getColor(R.color.btn_next));
            } else {
                yumIcon.setImageResource(R.drawable.yum_default);
                likeText.setTextColor(context.getResources().getColor(R.color.black_dim));
            }
            yumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.recordTimedEvent("OnTapReact");
                    listener.onYumTap(feed);
                }
            });
            followLayout.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("followAndUnfollowFromFeedDetail");
                // The listener gets the state before the toggle together with the author's
                // details; the header changes only once updateFollowState is called.
                listener.onFollowToggle(feed.isFollowing(), feed.getUserId(), feed.getUserReviewCount(), feed.getFollowerCount(), feed.getUserFirstName(), feed.getUserLastName(), feed.getUserImageUrl());
            });
            // Both the people view and the reacted-users row open the reactor list; bindReactions
            // decides which of them is enabled.
            reactedUsersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReactedUsersTap(feed);
                }
            });
            reactedUsersRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.recordTimedEvent("onTapReactionListFromFeedDetail");
                    listener.onReactedUsersTap(feed);
                }
            });
            restaurantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.recordTimedEvent("tapOnResturentDetailFromFeedDetail");
                    listener.onRestaurantTap(feed);
                }
            });
            shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.recordTimedEvent("OnTapShare");
                    listener.onShareTap(feed);
                }
            });

            commentView.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("OnTapCommentViewOnFeedDetail");
                listener.onCommentsTap();
            });
            // The menu is built fresh on each tap, so the reported state and ownership are read at
            // that moment.
            moreMenuView.setOnClickListener(view -> showPopupMenu(feed));
        }

        private void showPopupMenu(FeedModel feed) {

            // The report item is enabled only when the meal id is not in AppConstants.reportedMealIds;
            // otherwise it is disabled and retitled.
            boolean canReport = !AppConstants.reportedMealIds.contains(feed.getMealId());

            PopupMenu popup = new PopupMenu(context, moreMenuView);
            // Right gravity on PopupMenu exists only from API 23, so older devices keep the
            // default placement.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                popup.setGravity(Gravity.RIGHT);
            }
            //inflating menu from xml resource
            popup.inflate(R.menu.menu_edit_report_delete);
            // A null userId is compared as an empty string, so without a signed-in id edit and
            // delete stay hidden.
            if (feed.getUserId().equals(AppUtils.userId != null ? AppUtils.userId : "")) {
                popup.getMenu().findItem(R.id.menu_delete).setVisible(true);
                popup.getMenu().findItem(R.id.menu_edit).setVisible(true);
            } else {
                popup.getMenu().findItem(R.id.menu_delete).setVisible(false);
                popup.getMenu().findItem(R.id.menu_edit).setVisible(false);
            }
            // Follow is never offered in this menu; the header has its own follow control.
            popup.getMenu().findItem(R.id.menu_follow).setVisible(false);
            popup.getMenu().findItem(R.id.menu_report).setTitle(canReport ? "Report" : "You have already reported this item");
            popup.getMenu().findItem(R.id.menu_report).setEnabled(canReport);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        AppUtils.recordTimedEvent("onTapEditFeedFromFeedDetail");
                        listener.onEditFeed(feed);
                        break;
                    case R.id.menu_delete:
                        AppUtils.recordTimedEvent("OnTapDeleteOnFeedDetail");
                        listener.onDeleteFeed(feed);
                        break;
                    case R.id.menu_report:
                        AppUtils.recordTimedEvent("OnTapReport");
                        listener.onReportFeed(feed);
                        break;
                    default: // do nothing
                        break;
                }
                // Returning false reports the click as not consumed; each action has already been
                // forwarded to the listener.
                return false;
            });
            popup.show();
        }

        /**
         * Hides the count when it is null or zero; 1 gives "1 Comment" and 7 gives "7 Comments".
         */
        private void bindCommentCount(FeedModel currentFeed) {
            if (currentFeed.getCommentsCount() != null && currentFeed.getCommentsCount() > 0) {
                commentsCountText.setVisibility(View.VISIBLE);
                if (currentFeed.getCommentsCount() == 1) {
                    commentsCountText.setText(currentFeed.getCommentsCount() + " Comment");
                } else {
                    commentsCountText.setText(currentFeed.getCommentsCount() + " Comments");
                }
            } else {
                commentsCountText.setVisibility(View.GONE);
            }
        }

        /**
         * Uses one of two layouts: with no reactors, a single text line stands in; with reactors,
         * up to three profile images and a yum count are shown.
         */
        private void bindReactions(FeedModel currentFeed) {

            List<ReactorDetails> reactors = currentFeed.getReactorDetails();
            if (reactors == null || reactors.size() == 0) {
                firstReactText.setVisibility(View.VISIBLE);
                // No reactors and no own reaction leaves nothing to list, so the row is disabled;
                // with an own reaction but an empty reactor list the yum count text shows and the
                // row stays tappable.
                if (currentFeed.getUserReaction() == null || currentFeed.getUserReaction().isEmpty()) {
                    firstReactText.setText("Be the first to react!");
                    reactedUsersRow.setEnabled(false);
                } else {
                    Integer yumCount = currentFeed.getYumCount();
                    String yummyText = "";
                    if (yumCount > 1) {
                        yummyText = yumCount + " Yums";
                    } else {

                        yummyText = "1 Yum";
                    }
                    firstReactText.setText(yummyText);
                    reactedUsersRow.setEnabled(true);

                }
                // The people view opens the reactor list only when reactors exist.
                reactedUsersView.setEnabled(false);
            } else {
                reactedUsersView.setEnabled(true);
                firstReactText.setVisibility(View.GONE);
                reactionCountText.setVisibility(View.VISIBLE);
                int n = reactors.size();
                // A null reactor leaves its slot null, so loadReactorPic gets a null url for that
                // image.
                String userImages[] = new String[reactors.size()];
                for (int i = 0; i < reactors.size(); ++i) {
                    ReactorDetails currentReactor = reactors.get(i);
                    if (currentReactor != null) {
                        userImages[i] = currentReactor.getUserImageUrl();
                    }
                }
                // One reactor fills slot 1, two fill slots 1 and 2, and three or more fill all
                // three slots from the first three entries; any further reactors are reflected
                // only in the count text.
                switch (n) {
                    case 1: {
                        if (userImages.length == 1) {
                            loadReactorPic(reactor1Pic, userImages[0]);
                        }
                        break;
                    }
                    case 2: {
                        if (userImages.length == 2) {
                            loadReactorPic(reactor2Pic, userImages[1]);
                            loadReactorPic(reactor1Pic, userImages[0]);
                        }
                        break;
                    }
                    default: {
                        loadReactorPic(reactor3Pic, userImages[2]);
                        loadReactorPic(reactor2Pic, userImages[1]);
                        loadReactorPic(reactor1Pic, userImages[0]);
                        break;
                    }
                }
                String reactionCount = "";
                Integer yumCount = currentFeed.getYumCount();
                // Any yum count not above one is shown as "1 Yum"; 4 gives "4 Yums".
                if (yumCount > 1) {
                    reactionCount = yumCount + " Yums";
                } else {
                    reactionCount = "1 Yum";
                }
                reactionCountText.setText(reactionCount);
            }
        }

        /**
         * Makes the slot visible before loading, undoing the hiding done at the start of bind.
         */
        private void loadReactorPic(CircleImageView view, String url) {
            view.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(AppUtils.buildThumbnailUrl(url))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_inactive)
                            .centerCrop().dontAnimate().dontTransform())
                    .into(view);
        }
    }

    /**
     * Binds one comment row; the position it receives is the index in the comment list, not the
     * adapter position.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic;
        TextView userName;
        TextView timeText;
        TextView commentText;
        View showPreviousView;
        Context context;

        public CommentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            profilePic = (ImageView) itemView.findViewById(R.id.comments_item_profile_pic);
            userName = (TextView) itemView.findViewById(R.id.comments_user_name);
            timeText = (TextView) itemView.findViewById(R.id.comments_item_time);
            commentText = (TextView) itemView.findViewById(R.id.comments_item_comment);
            showPreviousView = itemView.findViewById(R.id.comments_show_previous);
        }

        public void bind(final FetchCommentsResponse.Data comment, final int position) {
            // Only the first comment shows the earlier-comments link, and only while showPrevious
            // is set; every other bind hides it so recycled holders don't keep it.
            if (position == 0 && showPrevious) {
                showPreviousView.setVisibility(View.VISIBLE);
            } else {
                showPreviousView.setVisibility(View.GONE);
            }

            Glide.with(context.getApplicationContext()).load(AppUtils.buildThumbnailUrl(comment.getCommenterImageUrl()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_inactive)
                            .centerCrop().dontAnimate().dontTransform())
                    .into(profilePic);
            timeText.setText(AppUtils.timeAgo(comment.getCreatedAt()));
            userName.setText(comment.getCommenterFirstName());
            // Surrounding whitespace is trimmed before display, so the comment text must not be
            // null.
            commentText.setText(comment.getCommentText().trim());
            profilePic.setOnClickListener(v -> listener.onCommentUserTap(comment));
            userName.setOnClickListener(v -> listener.onCommentUserTap(comment));
            // Passes the bound comment, which is the first in the list whenever the link can be
            // seen.
            showPreviousView.setOnClickListener(view -> listener.onShowPreviousComments(comment));
        }
    }

    /**
     * Empty row placed after the last comment; it has no data to bind.
     */
    public class DummyViewHolder extends RecyclerView.ViewHolder {

        public DummyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These three act on the review views of the last created header, so they must not run before
     * the header exists; bind resets the review text, so changes made here last only until the
     * next rebind.
     */
    public void setSelfReviewTextVisible(boolean visible){
        if(visible){
            selfReviewText.setVisibility(View.VISIBLE);
        }else {
            selfReviewText.setVisibility(View.GONE);
        }
    }

    public void setSelfReviewEditVisible(boolean visible){
        if(visible){
            selfReviewEdit.setVisibility(View.VISIBLE);
        }else {
            selfReviewEdit.setVisibility(View.GONE);
        }
    }
    public void setSelfReviewText(String s){
        selfReviewText.setText(s);
    }

    /**
     * Callbacks for the taps in the header and comment rows; the adapter only reports them and
     * changes its own state when the matching update method is called.
     */
    public interface FeedDetailListener {

        void onReactedUsersTap(FeedModel feed);

        void onYumTap(FeedModel feed);

        void onUserProfileTap(FeedModel feed);

        void onRestaurantTap(FeedModel feed);

        void onCommentsTap();

        void onShareTap(FeedModel feed);

        void onReportFeed(FeedModel feed);

        void onEditFeed(FeedModel feed);

        void onDeleteFeed(FeedModel feed);

        /**
         * following is the state before the tap; the author's id, names, image and counts are
         * passed with it.
         */
        void onFollowToggle(boolean following, String id, int reviewCount, int followers, String firstName, String lastName, String imageUrl);

        void onSelfReviewEdit(FeedModel feed);

        void onCommentUserTap(FetchCommentsResponse.Data comment);

        void onShowPreviousComments(FetchCommentsResponse.Data data);
    }
}
