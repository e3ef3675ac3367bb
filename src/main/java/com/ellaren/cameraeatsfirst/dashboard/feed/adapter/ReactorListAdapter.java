/*
 * Lists the users who reacted to a post, one row each with name, time since reacting and avatar,
 * taken from the list passed in at construction. The adapter keeps that list reference rather than
 * copying it. updateReactorFollow edits its entries in place and then rebinds. Tapping a row opens
 * that user's profile through ReactorClickListener, carrying the row's follow state.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.model.FetchReactorListResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReactorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount and updateReactorFollow both treat null as an empty list.
     */
    private List<FetchReactorListResponse.ReactorUser> reactors;
    private ReactorClickListener clickListener;


    public ReactorListAdapter(List<FetchReactorListResponse.ReactorUser> users, ReactorClickListener listener) {
        reactors = users;
        clickListener = listener;
    }

    /**
     * There is only one row type, so viewType is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reacted_users_list_item,
                        parent, false);

        return new ReactorViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FetchReactorListResponse.ReactorUser user = reactors.get(position);
        ((ReactorViewHolder)holder).bind(user);
    }

    @Override
    public int getItemCount() {
        return reactors != null ? reactors.size() : 0;
    }

    /**
     * Unlike FeedAdapter.updateFollowState, following here is the new state and is stored as
     * given. Every entry for userId is updated. A null list returns without notifying.
     */
    public void updateReactorFollow(boolean following, String userId) {
        if(reactors == null) {
            return;
        }

        for(FetchReactorListResponse.ReactorUser reactor : reactors) {
            if(reactor.getUserId().equals(userId)) {
                reactor.setFollowing(following);
            }
        }
        notifyDataSetChanged();
    }


    class ReactorViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private TextView nameText;
        private TextView timeText;
        /**
         * Taken from the item view and used for this row's Glide loads.
         */
        private Context context;
        private ConstraintLayout parentLayout;


        public ReactorViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            profileImage = itemView.findViewById(R.id.reacted_users_img_user_profile);
            nameText = itemView.findViewById(R.id.reacted_user_txt_user_name);
            timeText = itemView.findViewById(R.id.reacted_user_txt_reaction_time);
            parentLayout = itemView.findViewById(R.id.reacted_user_parentLayout);
        }

        /**
         * A null timestamp becomes 0 and a null image URL becomes an empty string before they
         * reach timeAgo and buildThumbnailUrl.
         */
        public void bind(FetchReactorListResponse.ReactorUser user) {
            nameText.setText(String.format("%s %s", user.getUserFirstName(), user.getUserLastName()));
            timeText.setText(AppUtils.timeAgo(user.getTimestamp() != null ? user.getTimestamp() : 0));
            Glide.with(context)
                    .load(AppUtils.buildThumbnailUrl(user.getUserImageUrl() != null ? user.getUserImageUrl() : ""))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.profile_inactive)
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform())
                    .into(profileImage);

            // The profile model carries the follow state read when the row was bound.
            // updateReactorFollow and its rebind keep that state current.
            parentLayout.setOnClickListener((view) -> {
                AppUtils.recordTimedEvent("onTapUserProfileFromUserReactionListPage");
                clickListener.onProfileClick(new UserProfileModel(user.getUserFirstName() + " " + user.getUserLastName(), user.getUserId(), user.getUserImageUrl(), user.getFollowing()));
            });
        }
    }

    public interface ReactorClickListener {
        void onProfileClick(UserProfileModel user);
    }
}
