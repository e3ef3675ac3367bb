/*
 * Feeds a RecyclerView for a restaurant's detail screen from two separately loaded pieces: the
 * detail record set through setDetail and the post list set through setItems, each of which
 * redraws the whole list. getItemCount and getItemViewType work out the row layout from which of
 * the two are non-null, and onCreateViewHolder and onBindViewHolder map each view type to one of
 * four holder classes. Nothing is shown until the detail arrives; after that, a single placeholder
 * row stands in for the posts until the list is set. Taps on the info row's buttons and on post
 * images go to the Listener given at construction, and every tap except the menu tap also logs an
 * analytics event.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantDetailResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchRestaurantPostsResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.util.SquareImageView;
import com.ellaren.cameraeatsfirst.utils.LogUtil;

import java.util.List;

public class RestaurantDetailAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks the hosting screen implements to receive the taps made inside the adapter's rows.
     */
    public interface Listener {

        void onPostClick(FetchRestaurantPostsResponse.Item item);

        void onDirectionsClick(FetchRestaurantDetailResponse.Data data);

        void onMenuClick(String menuUrl);

        void onCallClick(FetchRestaurantDetailResponse.Data data);
    }

    /**
     * Shared by all inner holder classes, which call it from their click handlers.
     */
    Listener listener;

    private FetchRestaurantDetailResponse.Data detail;
    private List<FetchRestaurantPostsResponse.Item> items;
    /**
     * Becomes true once setItems has run, even with a null list, and nothing sets it back;
     * showEmpty reads it to tell posts not yet set from posts set but absent.
     */
    private boolean postsLoaded = false;

    public RestaurantDetailAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * View types 0 to 3 are the values getItemViewType returns, and each gets its own layout and
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.restaurant_detail_info, parent, false);
                return new DetailViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.restaurant_detail_posts_count_item, parent, false);
                return new TotalPostsViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.restaurant_post_item, parent, false);
                return new PostViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.dummy_row, parent, false);
                return new EmptyViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class rather than position; EmptyViewHolder rows need no binding
        // and match no branch.
        if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            detailViewHolder.bind(detail);
        } else if (holder instanceof TotalPostsViewHolder) {
            TotalPostsViewHolder totalPostsViewHolder = (TotalPostsViewHolder) holder;
            totalPostsViewHolder.bindTotal();
        } else if (holder instanceof PostViewHolder) {
            // A PostViewHolder with no list is the lone placeholder row that getItemViewType gives
            // to position 1 while only the detail is loaded.
            if (items != null) {
                // Posts start after the info and count rows, so position 2 maps to item 0; with 4
                // items, positions 2 to 5 map to items 0 to 3.
                FetchRestaurantPostsResponse.Item item = items.get(position - 2);
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.bind(item);
            } else {
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.showEmpty();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Detail alone gives 2 rows (info plus the posts placeholder), and detail with posts gives
        // the post count plus 3 (info, count, spacer), so 4 posts give 7 rows. Posts without
        // detail give 0, so no row appears until setDetail has been given non-null data.
        if (detail != null && items == null)
            return 2;
        else if (detail == null && items == null)
            return 0;
        else if (detail != null && items != null)
            return items.size() + 3;
        else
            return 0;
    }

    // Row 0 is the restaurant info, row 1 the post count, the last row a spacer and the rest posts.
    @Override
    public int getItemViewType(int position) {
        // When items is null, position 1 falls through to type 2, the posts placeholder. With 4
        // items the spacer is position 6 (4 + 2), the last of 7 rows.
        if (position == 0) return 0;
        else if (position == 1 && items != null) return 1;
        else if (items != null && (position == items.size() + 2)) return 3;
        return 2;
    }

    /**
     * Replaces the post list and redraws every row; a null list is accepted and lets the posts
     * placeholder show its empty state.
     */
    public void setItems(List<FetchRestaurantPostsResponse.Item> items) {
        this.items = items;
        notifyDataSetChanged();
        postsLoaded = true;
    }

    /**
     * Replaces the detail record and redraws every row; passing null leaves no rows, since
     * getItemCount then returns 0.
     */
    public void setDetail(FetchRestaurantDetailResponse.Data detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {

        Context context;

        TextView nameText;
        TextView addressText;
        TextView descriptionText;
        TextView timingText;
        View callButton;
        ImageView callIcon;
        ImageView menuIcon;
        View menuButton;
        View directionsButton;
	    ImageView poweredByImage;

        public DetailViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();

            nameText = (TextView) itemView.findViewById(R.id.restaurant_info_name);
            addressText = (TextView) itemView.findViewById(R.id.restaurant_info_address);
            descriptionText = (TextView) itemView.findViewById(R.id.restaurant_info_description);
            timingText = (TextView) itemView.findViewById(R.id.restaurant_info_timing_value);
            callButton = itemView.findViewById(R.id.restaurant_detail_actions_call);
            callIcon = (ImageView) itemView.findViewById(R.id.restaurant_detail_actions_call_img);
            menuIcon = (ImageView) itemView.findViewById(R.id.restaurant_detail_actions_menu_img);
            menuButton = itemView.findViewById(R.id.restaurant_detail_actions_menu);
            directionsButton = itemView.findViewById(R.id.restaurant_detail_actions_directions);
	        poweredByImage = (ImageView) itemView.findViewById(R.id.restaurant_detail_poweredby);
        }

        /**
         * Does nothing for null data, so the views keep what they held. Listeners are attached
         * again on each bind so they capture the current data, not the record of a recycled
         * holder's earlier bind.
         */
        public void bind(final FetchRestaurantDetailResponse.Data data) {
            if (data != null) {

                nameText.setText(data.getRestaurantName());
                addressText.setText(data.getAddress());
                // A null or empty description sets the view to GONE, so it takes no space in the
                // layout.
                if (data.getDescription() != null && !data.getDescription().contentEquals("")  ) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(data.getDescription());
                }
                else {
                    descriptionText.setVisibility(View.GONE);
                }

                if(data.getStatusNow() != null){
                    timingText.setVisibility(View.VISIBLE);
                    timingText.setText(data.getStatusNow());
                }else{
                    timingText.setVisibility(View.GONE);
                }

                // Call and menu buttons stay visible but switch to an inactive icon and are
                // disabled when their value is null or empty.
                if (data.getContact() != null && data.getContact().length() > 0) {
                    callIcon.setImageResource(R.drawable.call_active);
                    callButton.setEnabled(true);
                } else {
                    callIcon.setImageResource(R.drawable.call_inactive);
                    callButton.setEnabled(false);
                }

                if (data.getMenuUrl() != null && data.getMenuUrl().length() > 0) {
                    menuIcon.setImageResource(R.drawable.menu_active);
                    menuButton.setEnabled(true);
                } else {
                    menuIcon.setImageResource(R.drawable.menu_inactive);
                    menuButton.setEnabled(false);
                }

	            // A provider string containing the substring google selects one attribution logo,
	            // any other non-empty value selects the other, and a null or empty value hides the
	            // image.
	            if (data.getVenueInfoProvider() != null && data.getVenueInfoProvider().length() > 0) {
			        poweredByImage.setVisibility(View.VISIBLE);
		            if(data.getVenueInfoProvider().contains("google"))
			            poweredByImage.setImageResource(R.drawable.powered_by_google_on_white);
		            else
						poweredByImage.setImageResource(R.drawable.powered_by_foursquare_full_color_600);
	            }  else {
		            poweredByImage.setVisibility(View.GONE);
	            }

                // Unlike the directions and call taps, this tap logs no event and passes only the
                // menu URL.
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick(data.getMenuUrl());
                    }
                });
                directionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.logEvent("onTapDirectionOfResturentFromResturentDetailPage");
                        listener.onDirectionsClick(data);
                    }
                });
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.logEvent("onTapCallResturentFromResturentDetailPage");
                        listener.onCallClick(data);
                    }
                });
            }
        }
    }

    class TotalPostsViewHolder extends RecyclerView.ViewHolder {

        TextView totalPostsText;

        public TotalPostsViewHolder(View itemView) {
            super(itemView);

            totalPostsText = (TextView) itemView.findViewById(R.id.restaurant_detail_total_posts);
        }

        void bindTotal() {
            // items is non-null here because view type 1 is only produced when items is set; 3
            // items give "3 DISH POSTED".
            totalPostsText.setText(items.size() + " DISH POSTED");
        }
    }

    class PostViewHolder extends RecyclerView.ViewHolder {

        Context context;
        View foodRoot;
        View emptyView;
        SquareImageView foodImage;
        View ratingLayout;
        TextView ratingText;
        TextView dishName;
        TextView ratingTotal;
	    ImageView ratingStar;

        public PostViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();

            foodRoot = itemView.findViewById(R.id.restaurant_post_item_food_root);
            // The food content starts hidden, so a fresh row shows nothing until bind or showEmpty
            // sets its state.
            foodRoot.setVisibility(View.GONE);

            emptyView = itemView.findViewById(R.id.empty_restaurant_content);

            foodImage = (SquareImageView) itemView.findViewById(R.id.restaurant_post_image_food);
            ratingLayout = itemView.findViewById(R.id.restaurant_post_layout_rating);
            ratingText = (TextView) itemView.findViewById(R.id.restaurant_post_txt_rating);
            ratingTotal = (TextView) itemView.findViewById(R.id.restaurant_post_rating_total);
	        ratingStar = (ImageView) itemView.findViewById(R.id.restaurant_post_img_rating_star);
            dishName = (TextView) itemView.findViewById(R.id.restaurant_post_txt_dish_name);
        }

        public void bind(final FetchRestaurantPostsResponse.Item item) {
            // Undoes any empty state that showEmpty left on a recycled holder.
            foodRoot.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            Double averageRating = item.getAverageRating();
            int ratingCount = item.getReviewsCount();
            String name = item.getMenuItemName();

            // Loads through the application context, so the request follows the app's lifecycle
            // rather than the activity's; the placeholder drawable shows until the image arrives.
            Glide.with(context.getApplicationContext()).load(item.getImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop().dontAnimate().dontTransform()).into(foodImage);

            // A null or zero average counts as unrated and hides the rating layout, its text and
            // its star.
            if (averageRating != null && averageRating != 0.0) {
                ratingLayout.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);
                ratingStar.setVisibility(View.VISIBLE);

                // Rounds to one decimal: 4.26 times 10 is 42.6, which rounds to 43, and 43 divided
                // by 10 gives 4.3.
                Float roundedRating = ((float) Math.round(averageRating * 10)) / 10;
                ratingText.setText(roundedRating.toString());
            } else {
                ratingLayout.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
	            ratingStar.setVisibility(View.GONE);
            }

            // A count of 1 gives the singular "1 rating", 12 gives "12 ratings", and zero or less
            // hides the count.
            if (ratingCount == 1) {
                ratingTotal.setVisibility(View.VISIBLE);
                ratingTotal.setText("1 rating");
            } else if (ratingCount > 1) {
                ratingTotal.setVisibility(View.VISIBLE);
                ratingTotal.setText(ratingCount + " ratings");
            } else {
                ratingTotal.setVisibility(View.GONE);
            }

            if (name != null) {
                dishName.setText(name);
            }

            // Only the image is tappable; a tap logs an event and hands this row's item to the
            // listener.
            foodImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.logEvent("tapOnMenuDetailFromResturentDetail");
                    listener.onPostClick(item);
                }
            });

        }

        public void showEmpty() {
            // Before setItems has run the row stays blank, so no empty message appears while posts
            // have not been set.
            if (!postsLoaded) return;
            foodRoot.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the spacer row at the end of the list; its layout needs no binding.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
