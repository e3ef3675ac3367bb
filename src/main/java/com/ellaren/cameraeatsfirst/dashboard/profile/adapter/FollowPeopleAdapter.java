/*
 * Shows a list of people, each with a follow button, plus one extra trailing row that is not a
 * person. Taps on a name, avatar or follow button go to OnPeopleActionListener, as a
 * UserProfileModel or as raw fields, and the adapter leaves its own data unchanged on those taps.
 * Callers report the outcome through followPerson or unfollowPerson. These update matching rows in
 * place, add or remove rows, or ask the listener to clear, then redraw the whole list.
 * currentUserId hides the follow button on the user's own row and decides when a clear is
 * requested.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse.SearchPeopleModel;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FollowPeopleAdapter extends RecyclerView.Adapter {

    private OnPeopleActionListener listener;

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView primaryText;
        final TextView secondaryText;
        final TextView followButton;

        public PersonViewHolder(View itemView) {
            super(itemView);
            primaryText = (TextView) itemView.findViewById(R.id.item_followpeople_primarytext);
            secondaryText = (TextView) itemView.findViewById(R.id.item_followpeople_secondarytext);
            avatar = (CircleImageView) itemView.findViewById(R.id.item_followpeople_circleimageview);
            followButton = (TextView) itemView.findViewById(R.id.item_followpeople_button);
        }

        public void bind(final SearchPeopleModel model) {
            primaryText.setText(model.getFirstName() + " " + model.getLastName());
            // Sets the plain review text early so rows without a user id still show a count; rows
            // with an id overwrite it with the combined text below.
            if (model.getReviewCount() > 0)
                secondaryText.setText(model.getReviewCount() + " Reviews");

            // Rows without a user id skip everything below. A recycled holder's avatar and click
            // listeners are cleared, so the row neither shows nor opens the person shown before.
            if (null == model.getUserId()) {
                followButton.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(avatar.getContext().getApplicationContext()).clear(avatar);
                avatar.setImageResource(R.drawable.profile_inactive);
                primaryText.setOnClickListener(null);
                avatar.setOnClickListener(null);
                return;
            }

            // The signed-in user's own row gets no follow button; a null currentUserId makes
            // equals false, so the button shows.
            if (model.getUserId().equals(currentUserId))
                followButton.setVisibility(View.GONE);
            else
                followButton.setVisibility(View.VISIBLE);

            // Builds review and follower text with singular and plural forms: 1 review and 0
            // followers give "1 Review, No Follower", 3 and 2 give "3 Reviews, 2 Followers", 0 and
            // 1 give "No review, 1 Follower".
            secondaryText.setText((model.getReviewCount() > 0 ? model.getReviewCount() + ((model.getReviewCount() == 1) ? " Review" : " Reviews") : "No review")
                    + ((model.getFollowerCount() == 0) ? ", No Follower" : ", " + model.getFollowerCount() + (model.getFollowerCount() == 1 ? " Follower" : " Followers"))
            );


            // Text, background, text colour and left icon all follow isFollowing, so a recycled
            // row never keeps the previous person's style.
            followButton.setText(model.isFollowing() ? "Following" : "Follow");

            // setBackground exists from API 16 (Jelly Bean); older releases use
            // setBackgroundDrawable with the same drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                followButton.setBackground(model.isFollowing()
                        ? followButton.getContext().getResources().getDrawable(R.drawable.round_border)
                        : followButton.getContext().getResources().getDrawable(R.drawable.round_colored_border));
            } else {
                followButton.setBackgroundDrawable(model.isFollowing()
                        ? followButton.getContext().getResources().getDrawable(R.drawable.round_border)
                        : followButton.getContext().getResources().getDrawable(R.drawable.round_colored_border));
            }

            followButton.setTextColor(model.isFollowing()
                    ? followButton.getContext().getResources().getColor(R.color.colorPrimary)
                    : followButton.getContext().getResources().getColor(R.color.white)
            );

            followButton.setCompoundDrawablesWithIntrinsicBounds(model.isFollowing() ? R.drawable.check_orange : R.drawable.add_white, 0, 0, 0);

            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than the activity's; the placeholder shows until the image arrives.
            com.bumptech.glide.Glide.with(avatar.getContext().getApplicationContext()).load(model.getImageUrl())
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.profile_inactive).centerCrop().dontAnimate().dontTransform())
                    .into(avatar);


            // The lambda captures this bind call's model, so a tap opens the person now shown in
            // the row; without a listener nothing happens.
            primaryText.setOnClickListener(view -> {
                UserProfileModel profile = new UserProfileModel(model.getFirstName() + " " + model.getLastName(),
                        model.getUserId(),
                        model.getImageUrl(),
                        model.isFollowing());

                if (null != listener) listener.onUserProfileClicked(profile);
            });

            // Builds the same profile as a name tap but also records timed events, two more when
            // the person is already followed.
            avatar.setOnClickListener(view -> {
                AppUtils.recordTimedEvent("onTapUserProfileFromMyProfile");
                if (model.isFollowing()) {
                    AppUtils.recordTimedEvent("OpenUserProfilePageFromFollowing");
                    AppUtils.recordTimedEvent("OpenUserPostsFromFollowing");
                }
                UserProfileModel profile = new UserProfileModel(model.getFirstName() + " " + model.getLastName(),
                        model.getUserId(),
                        model.getImageUrl(),
                        model.isFollowing());
                if (null != listener) listener.onUserProfileClicked(profile);
            });

            // Passes the state from before the tap; the row changes only when the caller later
            // calls followPerson or unfollowPerson. The timed event is recorded only for an
            // unfollow.
            followButton.setOnClickListener(view -> {
                if (null != listener) {
                    if (model.isFollowing())
                        AppUtils.recordTimedEvent("followAndUnfollowFromFollowersScreen");
                    listener.onFollowToggled(model.isFollowing(),
                            model.getUserId(),
                            model.getReviewCount(),
                            model.getFollowerCount(),
                            model.getFirstName(),
                            model.getLastName(),
                            model.getImageUrl());
                }
            });
        }
    }

    public class DummyViewHolder extends RecyclerView.ViewHolder {
        public DummyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPeopleActionListener {
        void onFollowToggled(boolean isCurrentlyFollowing,
                             String followingUserId,
                             int followingReviewCount,
                             int followingFollowerCount,
                             String followingFirstName,
                             String followingLastName,
                             String followingImageUrl);

        void onUserProfileClicked(UserProfileModel profile);

        /**
         * Called by unfollowPerson and followPerson in the cases where they do not update rows
         * themselves.
         */
        void onClearRequested();
    }

    private ArrayList<SearchPeopleModel> people = new ArrayList<>();
    /**
     * Must be non-null by the time unfollowPerson or followPerson is called, since both call
     * isEmpty on it.
     */
    private String currentUserId;

    public FollowPeopleAdapter(OnPeopleActionListener listener, String currentUserId) {
        this.listener = listener;
        this.currentUserId = currentUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_people, parent, false);
            return new PersonViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dummy_row, parent, false);
            return new DummyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PersonViewHolder) {
            // Only positions below people.size() have type 0, so get never reads past the list.
            SearchPeopleModel m = people.get(position);
            ((PersonViewHolder) holder).bind(m);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The one position at or past the end is the trailing row: with 3 people, positions 0 to 2
        // return 0 and position 3 returns 1.
        if (position >= people.size())
            return 1;
        else
            return 0;
    }

    /**
     * Empties the list without notifying, so the RecyclerView keeps showing old rows until a later
     * notify.
     */
    public void clear() {
        if (null != people)
            people.clear();
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the trailing row, so an empty list still has one item.
        return null == people ? 0 : people.size() + 1;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen; a null argument throws in addAll.
     */
    public void setPeople(List<SearchPeopleModel> people) {
        this.people.clear();
        this.people.addAll(people);
        notifyDataSetChanged();
    }

    public void appendPeople(List<SearchPeopleModel> people) {
        this.people.addAll(people);
        notifyDataSetChanged();
    }

    /**
     * If currentUserId is non-empty or the list is empty, the listener is asked to clear and no
     * row is edited. Otherwise every row with the id is either removed (both flags true) or marked
     * not following with one follower fewer. Rows without a user id never match.
     */
    public void unfollowPerson(String userId, boolean isCurrentlyFollowing, boolean removeFromList) {
        // currentUserId must be non-null here; the redraw after the branches runs in both cases.
        if (!currentUserId.isEmpty() || null == people || people.size() == 0) {
            listener.onClearRequested();
        } else {
            // Removing through the iterator lets rows be dropped during the loop without a
            // ConcurrentModificationException.
            for (Iterator<SearchPeopleModel> iterator = people.iterator(); iterator.hasNext(); ) {
                SearchPeopleModel m = iterator.next();
                if (userId.equals(m.getUserId())) {
                    if (isCurrentlyFollowing && removeFromList)
                        iterator.remove(); //remove from list
                    else {
                        // When either flag is false the row stays: 5 followers become 4 and the
                        // button goes back to Follow.
                        m.setFollowerCount(m.getFollowerCount() - 1);
                        m.setFollowing(false);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With both flags true, a new followed row goes to the top with followerCount plus one, so 4
     * becomes 5, and existing rows with that id are not looked at. Otherwise every row with the id
     * is marked followed with one more follower. If none matched while currentUserId is non-empty,
     * the listener is asked to clear.
     */
    public void followPerson(boolean isCurrentlyFollowing, String userId, int reviewCount, int followerCount, String firstName, String lastName, String imageUrl, boolean moveToTheListTop) {
        if (isCurrentlyFollowing && moveToTheListTop) {
            // SearchPeopleModel is an inner class of SearchPeopleResponse, so a new response
            // object serves as its enclosing instance.
            SearchPeopleModel m = new SearchPeopleResponse().new SearchPeopleModel();
            m.setUserId(userId);
            m.setReviewCount(reviewCount);
            m.setFollowerCount(followerCount + 1);
            m.setFirstName(firstName);
            m.setLastName(lastName);
            m.setImageUrl(imageUrl);
            m.setFollowing(true);
            people.add(0, m); //add to top
        } else {
            boolean found = false;
            for (SearchPeopleModel m : people) {
                if (userId.equals(m.getUserId())) {
                    m.setFollowing(true);
                    m.setFollowerCount(m.getFollowerCount() + 1);
                    found = true;
                }
            }

            if (!currentUserId.isEmpty() && !found)
                listener.onClearRequested();
        }

        notifyDataSetChanged();
    }

}
