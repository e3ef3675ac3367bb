/*
 * Feeds a RecyclerView with a user's own meal posts. The rows come from the shared details list,
 * each row is inflated from my_post_item and filled by PostViewHolder.bind, and every tap is
 * passed to the PostActionListener given at construction. The public methods outside the holder
 * replace, append, insert, remove or patch entries in that list in place, matching by meal id.
 * Most of them then call notifyDataSetChanged, so every visible row is rebound rather than just
 * the changed one. showMenu is fixed at construction and decides in bind whether the three-dots
 * menu and the rate-now prompt can appear.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.ReactorDetails;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.EditPost;
import com.ellaren.cameraeatsfirst.dashboard.profile.model.UserLogsResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;
import com.ellaren.cameraeatsfirst.utils.SquareImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared with the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder back to
 * PostViewHolder; onCreateViewHolder only ever creates that one holder type.
 */
public class PostAdapter extends RecyclerView.Adapter
{
    /**
     * Receives every click callback from the rows; it is used without a null check, so it must be
     * non-null before any row is tapped.
     */
    PostActionListener listener;
    /**
     * Starts null until setDetails or insertDetail runs, and getItemCount treats null as an empty
     * list. setDetails stores the caller's list object itself, so changes made here also show up
     * in the caller's list.
     */
    List<UserLogsResponse.RestaurantDetail> details;

    boolean showMenu=true;  //shows the post menu and the rate-now prompt
    public PostAdapter(PostActionListener listener, boolean showMenu)
    {
        this.listener = listener;
        this.showMenu=showMenu;
    }

    /**
     * Replaces the whole list and rebinds; passing null empties the adapter because getItemCount
     * then returns 0.
     */
    public void setDetails(List<UserLogsResponse.RestaurantDetail> details)
    {
        this.details = details;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, so setDetails or insertDetail must have run first or the field
     * is still null.
     */
    public void addDetails(List<UserLogsResponse.RestaurantDetail> details)
    {
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    /**
     * Marks the new entry so its row shows the date header, then inserts it at position, which
     * must lie between 0 and the current size. When no list exists yet, a fresh one is created and
     * only position 0 is valid.
     */
    public void insertDetail(int position, UserLogsResponse.RestaurantDetail detail)
    {
        detail.setShowDate(true);

        if(details != null)
        {
            details.add(position, detail);
        }
        else
        {
            details = new ArrayList<>();
            details.add(position, detail);
        }

        notifyDataSetChanged();
    }

    /**
     * Linear scan comparing meal ids with equals, so every stored entry needs a non-null meal id;
     * a null list simply means no match.
     */
    public boolean containsDetail(String mealId)
    {
        if(details == null) return false;

        for(int idx = 0; idx < details.size(); idx++)
        {
            if(details.get(idx).getMealId().equals(mealId))
                return true;
        }

        return false;
    }

    /**
     * Removes the entry carrying the given meal id, then rebinds all rows; the list must already
     * be set.
     */
    public void removeDetail(String mealId)
    {
        for(int idx = 0; idx < details.size(); idx++)
        {
            if(details.get(idx).getMealId().equals(mealId))
                details.remove(idx);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_post_item, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((PostViewHolder) holder).bind(details.get(position));
    }

    @Override
    public int getItemCount()
    {
        // Null list reads as zero rows, which lets the adapter be attached before any data
        // arrives.
        if(details == null) return 0;
        else return details.size();
    }

    /**
     * Inner, non-static holder, so it reads the outer listener and showMenu directly. All child
     * views are looked up once here and reused every time the row is recycled.
     */
    class PostViewHolder extends RecyclerView.ViewHolder
    {
        View dateView;
        private TextView postTimeText;
        private TextView postDateText;
        private SquareImageView foodImage;
        private TextView restaurantNameText;
        private TextView restaurantAddressText;
        private TextView dishNameText;
        private TextView likeCountText;
        private TextView  ratingText;
        private TextView commentsCountText;
        private ImageView restaurantImage, threeDotsIcon;
        private TextView firstReactText;
        private TextView reactionsCountText;
        private CircleImageView userLikeImage1;
        private CircleImageView userLikeImage2;
        private CircleImageView userLikeImage3;

        View ratingLayout;  //the layout containing the rating star, make it gone to hide the rating
        View ratingStar;    //the rating star
        View rateNowNotification;   //Rate Now! View, make it visible  to notify user to rate their food
        View restaurantButton;      //clickable button to bring up the restaurant detail screen

        View yumButton;             //clickable Button to react to the meal
        ImageView yumIcon;          //swapped to the selected icon when the user has reacted

        View shareButton;           //clickable button to share to other app

        View reactedUsersButton;    //clickable button to bring up the reacted user screen. Its enabled value is set in bindReactions

        View threeDotsBackground;   //clickable background of the three dots, opens the popup menu
        Context context;

        View peopleLikeLayout;
        View restaurantBackground;
        View commentsButton; //clickable button to bring up the comments screen

        public PostViewHolder(View itemView)
        {
            super(itemView);

            // Kept for Glide loads, colour lookups and the popup menu anchor.
            context = itemView.getContext();

            dateView = itemView.findViewById(R.id.my_post_date_view);
            postTimeText = (TextView) itemView.findViewById(R.id.my_profile_post_time);
            postDateText = (TextView) itemView.findViewById(R.id.my_profile_post_date);

            rateNowNotification = itemView.findViewById(R.id.my_post_item_food_rate_now_noification);
            restaurantNameText = (TextView) itemView.findViewById(R.id.my_post_restaurant_name);
            restaurantAddressText = (TextView) itemView.findViewById(R.id.my_post_restaurant_address);
            foodImage = (SquareImageView) itemView.findViewById(R.id.image_food);

            ratingText = (TextView) itemView.findViewById(R.id.my_post_txt_rating);
            ratingStar = itemView.findViewById(R.id.my_post_img_rating_star);

            dishNameText = (TextView) itemView.findViewById(R.id.txt_dish_name);

            yumButton = itemView.findViewById(R.id.yum);
            yumIcon = (ImageView) itemView.findViewById(R.id.img_yum);
            likeCountText = (TextView) itemView.findViewById(R.id.txt_like);

            shareButton = itemView.findViewById(R.id.share);

            restaurantButton = itemView.findViewById(R.id.restaurant);

            //my likes
            peopleLikeLayout = itemView.findViewById(R.id.my_post_people_like);
            firstReactText = (TextView) itemView.findViewById(R.id.txt_first_react);
            reactionsCountText = (TextView) itemView.findViewById(R.id.txt_n_reactions);
            userLikeImage1 = (CircleImageView) itemView.findViewById(R.id.img_user_like_1);
            userLikeImage2 = (CircleImageView) itemView.findViewById(R.id.img_user_like_2);
            userLikeImage3 = (CircleImageView) itemView.findViewById(R.id.img_user_like_3);

            restaurantImage = (ImageView) itemView.findViewById(R.id.img_restaurant);
            threeDotsIcon = (ImageView) itemView.findViewById(R.id.my_post_three_dots);
            threeDotsBackground = itemView.findViewById(R.id.my_post_three_dots_background);

            //comments
            commentsCountText=(TextView)itemView.findViewById(R.id.txt_comments_count);

            restaurantBackground = itemView.findViewById(R.id.my_post_rest_background);
            commentsButton = itemView.findViewById(R.id.comments);

            ratingLayout = itemView.findViewById(R.id.my_post_layout_rating);

            reactedUsersButton = itemView.findViewById(R.id.my_post_reacted_users);
        }

        /**
         * Every view state is set on each call, because a recycled holder still carries the
         * previous post's visibility, text, icon and listeners. Each click listener captures this
         * call's detail, so a tap always reports the post that is currently bound.
         */
        public void bind(final UserLogsResponse.RestaurantDetail detail)
        {
            // showDate is a Boolean that may be null, and null counts as false. The timestamp
            // string goes through Long.valueOf, so it must hold a plain number or a
            // NumberFormatException is thrown.
            if(detail.getShowDate()!=null && detail.getShowDate()){
                dateView.setVisibility(View.VISIBLE);

                String date = AppUtils.formatDate(Long.valueOf(detail.getTimestamp()));
                postDateText.setText(date);

                // The formatted time is lowercased before display.
                String time = AppUtils.formatTime(Long.valueOf(detail.getTimestamp())).toLowerCase();
                postTimeText.setText(time);
            }
            else{
                dateView.setVisibility(View.GONE);
            }

            bindComments(detail);

            // The icon and its larger touch area are shown or hidden together so a hidden menu
            // cannot still be tapped.
            threeDotsIcon.setVisibility(showMenu ? View.VISIBLE:View.GONE);
            threeDotsBackground.setVisibility(showMenu ? View.VISIBLE:View.GONE);

            String restaurantNameString = detail.getRestaurantName();
            // Null names are shown as empty text so a recycled row never keeps the previous post's
            // name.
            restaurantNameText.setText(restaurantNameString != null ? restaurantNameString : "");

            String restaurantAddressString = detail.getAddress();
            restaurantAddressText.setText(restaurantAddressString != null ? restaurantAddressString : "");

            // The restaurant background and restaurantButton both lead to onRestaurantTap with the
            // same detail.
            restaurantBackground.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onRestaurantTap(detail);
                }
            });

            // A missing rating becomes 0, which bindRating treats as unrated.
            float rating = detail.getRating() != null ? detail.getRating() : 0;
            bindRating(rating,ratingLayout);
            if(!showMenu){
                rateNowNotification.setVisibility(View.GONE);
            }

            String dishNameString = detail.getMenuItemName() != null ? detail.getMenuItemName() : "";
            dishNameText.setText(dishNameString);

            // Only the first image URL is shown, so getImageUrls must return a non-null array with
            // at least one element. The placeholder fills the square view while the load is in
            // progress.
            Glide.with(context)
                    .load(detail.getImageUrls()[0])
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.placeholder)
                                    .centerCrop()
                                    .dontAnimate()
                                    .dontTransform()
                    )
                    .into(foodImage);

            bindReactions(detail);

            //default state
            likeCountText.setTextColor(context.getResources().getColor(R.color.black_dim));
            // Reset to the unselected icon and colour first, because a recycled row may still show
            // the selected state of an earlier post.
            yumIcon.setImageResource(R.drawable.yum_default);
            //SELECTED STATE
            if (detail.getSelfReactionDetails() != null && detail.getSelfReactionDetails().getReactionType() != null) {
                yumIcon.setImageResource(R.drawable.yum_selected);
                likeCountText.setTextColor(context.getResources().getColor(R.color.btn_next));
            }

            yumButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.recordTimedEvent("OnTapReact");
                    listener.onReactTap(detail);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.recordTimedEvent("OnTapShare");
                    // The bitmap is captured from the food image view as it is drawn at the moment
                    // of the tap, placeholder included if the load has not finished.
                    listener.onShare(AppUtils.viewToBitmap(foodImage));
                }
            });

            threeDotsBackground.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPopupMenu(detail);
                }
            });

            foodImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.recordTimedEvent("tapFeedDetailFromProfilePage");
                    listener.onPhotoTap(detail);
                }
            });

            restaurantButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onRestaurantTap(detail);
                }
            });

            commentsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.recordTimedEvent("tapCommentFromProfilePage");
                    listener.onCommentTap(detail);
                }
            });
        }

        /**
         * A rating above 0 shows the rating layout, coloured by its integer part, and hides the
         * rate-now prompt. A rating of 0 or less hides the layout and shows the prompt, but only
         * when showMenu is on.
         */
        private void bindRating(Float rating, View ratingLayout) {

            if (rating != null && rating > 0) {
                double value = rating.doubleValue();

                ratingLayout.setVisibility(View.VISIBLE);

                // The float prints as itself, so 4 shows as "4.0", 4.5 as "4.5" and 3.7 as "3.7".
                String ratingString = rating.toString();
                ratingText.setText(ratingString);
                ratingLayout.setVisibility(View.VISIBLE);
                // The cast truncates the rating, so 4.9 is passed as 4 and 3.2 as 3 when picking
                // the colour.
                ratingLayout.setBackgroundColor(AppUtils.ratingColor(((int) value)));
                rateNowNotification.setVisibility(View.GONE);
            }
            else {
                ratingLayout.setVisibility(View.GONE);
                ratingLayout.setVisibility(View.GONE);
                rateNowNotification.setVisibility(showMenu ? View.VISIBLE:View.GONE);
            }


        }

        /**
         * The comment-count label and its click listener only exist for a positive count; a null
         * or 0 count hides the label. For example, 1 reads "1 Comment" and 5 reads "5 Comments".
         */
        private void bindComments(final UserLogsResponse.RestaurantDetail detail){

            if(detail.getCommentsCount() != null && detail.getCommentsCount() > 0){
                commentsCountText.setVisibility(View.VISIBLE);
                commentsCountText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onCommentsCountTap(detail);
                    }
                });
                if (detail.getCommentsCount() == 1) {
                    commentsCountText.setText(detail.getCommentsCount() + " Comment");
                } else {
                    commentsCountText.setText(detail.getCommentsCount() + " Comments");
                }
            }
            else{
                commentsCountText.setVisibility(View.GONE);
            }

        }

        //Edit, Report, Delete
        private void showPopupMenu(final UserLogsResponse.RestaurantDetail detail)
        {
            // A new popup is built on each tap and anchored to the three-dots touch area;
            // setGravity is only called on API 23 and above, the first level that offers it.
            PopupMenu popupMenu = new PopupMenu(context, threeDotsBackground);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                popupMenu.setGravity(Gravity.END);

            popupMenu.inflate(R.menu.menu_edit_report_delete);

            //hide follow and report option as this is your own post
            popupMenu.getMenu().findItem(R.id.menu_follow).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_report).setVisible(false);
            // The delete item's title is set in code here, replacing whatever the menu resource
            // gives it.
            popupMenu.getMenu().findItem(R.id.menu_delete).setTitle("Delete");

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    if (item.getItemId() == R.id.menu_delete) {
                        AppUtils.recordTimedEvent("OnTapDeleteOnMyPost");
                        listener.onDeleteTap(detail);
                    }
                    else if (item.getItemId() == R.id.menu_edit) {
                        AppUtils.recordTimedEvent("onTapEditFeedFromMyPost");
                        listener.onEditTap(detail);
                    }
                    // Returning false reports the click as not consumed, even after the delete or
                    // edit callback has run.
                    return false;
                }
            });
            popupMenu.show();
        }


        /**
         * Both peopleLikeLayout and reactedUsersButton open the reaction list; the enabled flags
         * set further down decide which of them accepts taps for this post.
         */
        private void bindReactions(final UserLogsResponse.RestaurantDetail detail)
        {
            peopleLikeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.recordTimedEvent("onTapReactionListFromUserProfileFeedList");
                    listener.onReactionListTap(detail);
                }
            });

            //reacted user button
            reactedUsersButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.recordTimedEvent("onTapReactionListFromUserProfileFeedList");
                    listener.onReactionListTap(detail);
                }
            });

            // A missing self reaction is only logged here; the branches below treat it as the
            // viewer not having reacted.
            if(detail.getSelfReactionDetails() == null)
            {
                Log.d("Post", "self reaction is null");
            }

            // All reaction views are hidden first, and only the ones the branches below need are
            // shown again, because a recycled row may still show an earlier post's avatars.
            firstReactText.setVisibility(View.GONE);
            userLikeImage1.setVisibility(View.GONE);
            userLikeImage2.setVisibility(View.GONE);
            userLikeImage3.setVisibility(View.GONE);
            reactionsCountText.setVisibility(View.GONE);

            List<UserLogsResponse.ReactorDetail> reactors = detail.getReactorDetails();
            if(reactors != null && reactors.size() >= 1)
            {
                peopleLikeLayout.setEnabled(true);
                reactedUsersButton.setEnabled(true);

                firstReactText.setVisibility(View.GONE);
                reactionsCountText.setVisibility(View.VISIBLE);

                int userTotalReact = reactors.size();

                // The array has one slot per reactor, and a null reactor leaves its slot null,
                // which is then passed on to buildThumbnailUrl.
                String[] imgUrls = new String[userTotalReact];

                for (int i = 0; i < userTotalReact; i++)
                {
                    UserLogsResponse.ReactorDetail reactor = reactors.get(i);
                    if(reactor != null)
                    {
                        imgUrls[i] = reactor.getUserImageUrl();
                    }
                }

                // Up to three avatars are shown, filling slot 1 first: one reactor fills slot 1,
                // two fill slots 1–2, and three or more fill slots 1–3. For example, seven
                // reactors still show only three faces.
                switch (userTotalReact)
                {
                    case 1:
                        loadUserImage(userLikeImage1, imgUrls[0]);
                        break;
                    case 2:
                        loadUserImage(userLikeImage2, imgUrls[1]);
                        loadUserImage(userLikeImage1, imgUrls[0]);
                        break;
                    default:
                        loadUserImage(userLikeImage3, imgUrls[2]);
                        loadUserImage(userLikeImage2, imgUrls[1]);
                        loadUserImage(userLikeImage1, imgUrls[0]);
                        break;
                }

                //set the text of react
                Integer likes = detail.getReactionDetails().getYumCount();
                String reactText = likes > 1 ? likes+" Yums" : 1+" Yum";
                reactionsCountText.setText(reactText);

            }
            else
            {
                // With no reactors, the prompt line shows either "Be the first to react!" or the
                // yum count if the viewer has reacted. The reacted-users button is enabled only in
                // the second case, and the avatar area is disabled either way.
                firstReactText.setVisibility(View.VISIBLE);

                if(detail.getSelfReactionDetails() == null || detail.getSelfReactionDetails().getReactionType() == null)
                {
                    reactedUsersButton.setEnabled(false);
                    firstReactText.setText("Be the first to react!");
                }
                else
                {
                    //set the text of react
                    Integer likes = detail.getReactionDetails().getYumCount();
                    String reactText = likes > 1 ? likes+" Yums" : 1+" Yum";
                    firstReactText.setText(reactText);
                    reactedUsersButton.setEnabled(true);
                }

                peopleLikeLayout.setEnabled(false);
            }
        }

        /**
         * The avatar is made visible before loading, and the profile_inactive placeholder shows
         * while the thumbnail loads or if none is available.
         */
        private void loadUserImage(CircleImageView circleImageView, String imageUrl)
        {
            circleImageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(AppUtils.buildThumbnailUrl(imageUrl))
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.profile_inactive)
                                    .centerCrop()
                                    .dontAnimate()
                                    .dontTransform()
                    )
                    .into(circleImageView);
        }
    }


    /**
     * The int rating is stored as a Float, so 4 is later shown as "4.0"; each matching post
     * triggers its own full rebind.
     */
    public void updateRating(String reviewId, int rating, String review, String mealId)
    {
        if(details == null) return;

        for(UserLogsResponse.RestaurantDetail detail : details)
        {
            if(detail.getMealId().equals(mealId))
            {
                detail.setRating(Float.valueOf(rating));
                detail.setReview(review);
                detail.setReviewId(reviewId);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the reactor list for the matching post and adjusts the count by one. "yum" sets the
     * self reaction and adds 1, so 3 becomes 4; any other value, null included, clears it and
     * subtracts 1, so 3 becomes 2. reactionDetails must be non-null.
     */
    public void updateReactions(String mealId, String yumString, List<ReactorDetails> reactorsDetails)
    {
        if(details == null) return;

        for(UserLogsResponse.RestaurantDetail detail : details)
        {
            if(detail.getMealId().equals(mealId))
            {
                detail.setReactorDetailsList(reactorsDetails);
                if(yumString != null && yumString.equals("yum"))
                {
                    detail.setSelfReactionType("yum");
                    detail.getReactionDetails().setYumCount(detail.getReactionDetails().getYumCount()+1);
                }
                else
                {
                    detail.getReactionDetails().setYumCount(detail.getReactionDetails().getYumCount()-1);
                    detail.setSelfReactionType((String) null);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The list must already be set; all entries with the meal id get the new count, then every row
     * is rebound.
     */
    public void updateCommentCount(String mealId, Integer commentsCount)
    {
        for(UserLogsResponse.RestaurantDetail detail : details)
        {
            if(detail.getMealId().equals(mealId))
            {
                detail.setCommentsCount(commentsCount);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the groups whose id is present in the edit are overwritten: name when a menu item id is
     * given, restaurant fields when a restaurant id is given, review fields when a review id is
     * given. Within the review group, a rating of 0 leaves the old rating in place and a null
     * review leaves the old text. For example, a review id with rating 0 and review "great"
     * changes only the review.
     */
    public void applyEdit(EditPost editPost)
    {
        for(UserLogsResponse.RestaurantDetail detail : details)
        {
            if(detail.getMealId().equals(editPost.getMealId()))
            {
                if(editPost.getMenuItemId() != null)
                {
                    //name
                    detail.setMenuItemId(editPost.getMenuItemId());
                    detail.setMenuItemName(editPost.getMenuItemName());
                }

                if(editPost.getRestaurantId() != null)
                {
                    //restaurant
                    detail.setRestaurantId(editPost.getRestaurantId());
                    detail.setRestaurantName(editPost.getRestaurantName());
                    detail.setAddress(editPost.getAddress());
                }

                if(editPost.getReviewId() != null)
                {
                    detail.setReviewId(editPost.getReviewId());

                    if(editPost.getRating() != 0)
                    {
                        //rating
                        detail.setRating(Float.valueOf(editPost.getRating()));
                    }

                    if(editPost.getReview() != null)
                    {
                        //review
                        detail.setReview(editPost.getReview());
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The note text is written into the review field of each matching post; the list must already
     * be set.
     */
    public void updateNote(final String mealId, final String noteText)
    {
        for(UserLogsResponse.RestaurantDetail detail : details)
        {
            if(detail.getMealId().equals(mealId))
            {
                detail.setReview(noteText);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The entry is found with the element type's equals. A date header already shown at that slot
     * is kept on the replacement, while a replacement that arrives with showDate true keeps it
     * even if the old entry had none.
     */
    public void replaceDetail(UserLogsResponse.RestaurantDetail newDetail)
    {
        if(details != null && details.contains(newDetail))
        {
            int idx = details.indexOf(newDetail);
            if(details.get(idx) != null && Boolean.TRUE.equals(details.get(idx).getShowDate()))
                newDetail.setShowDate(true);

            details.set(idx, newDetail);

            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the screen hosting the list; every callback is called from a click listener
     * on the UI thread, with the detail bound at the time of the tap.
     */
    public interface PostActionListener
    {
        void onRestaurantTap(UserLogsResponse.RestaurantDetail detail);
        void onPhotoTap(UserLogsResponse.RestaurantDetail detail);
        void onCommentsCountTap(UserLogsResponse.RestaurantDetail detail);
        void onCommentTap(UserLogsResponse.RestaurantDetail detail);
        void onReactTap(UserLogsResponse.RestaurantDetail detail);
        void onShare(Bitmap bitmap);
        void onEditTap(UserLogsResponse.RestaurantDetail detail);
        void onDeleteTap(UserLogsResponse.RestaurantDetail detail);
        void onReactionListTap(UserLogsResponse.RestaurantDetail detail);
    }
}
