/*
 * Adapts one RecyclerView to show either people or dish search results, using a single row layout
 * for both. The showPeople flag is fixed at construction and decides which list sets the row count
 * and which bind method fills each row. The setters swap in a new list and redraw every row.
 * toggleFollow edits the people models in place. The id getters gather ids from the current lists.
 * Taps on a row are passed to the SearchPeopleListener, which is given the ids and display names
 * of that row.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.common.UserProfileModel;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchDishResponse;
import com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.response.SearchPeopleResponse;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {
  private List<SearchPeopleResponse.SearchPeopleModel> peopleModels;
  private List<SearchDishResponse.SearchDishModel> dishModels;
  private final SearchPeopleFragment.SearchPeopleListener listener;
  /**
   * Assigned only in the constructor, so an adapter stays in one mode for its whole life; the list
   * for the other mode is stored but never drawn.
   */
  private boolean showPeople = false;

  /**
   * Both lists are kept by reference, so later changes to them made by the caller show up on the
   * next bind or count.
   */
  public SearchResultsAdapter(List<SearchDishResponse.SearchDishModel> dishModels,
                              List<SearchPeopleResponse.SearchPeopleModel> peopleModels,
                              SearchPeopleFragment.SearchPeopleListener listener, boolean showPeople) {
    this.peopleModels = peopleModels;
    this.listener = listener;
    this.dishModels = dishModels;
    this.showPeople = showPeople;
  }

  @Override
  public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // People rows and dish rows share this layout; bindPerson and bindDish switch child visibility
    // to turn it into one kind of row or the other.
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_searchpeople, parent, false);

    return new ResultViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(ResultViewHolder holder, int position) {
    if (holder instanceof ResultViewHolder) {
      // The position indexes whichever list the mode selects, matching the count that getItemCount
      // gives for the same mode.
      if (showPeople) {
        holder.bindPerson(peopleModels.get(position));
      } else {
        holder.bindDish(dishModels.get(position));
      }
    }
  }

  public void setPeopleModels(List<SearchPeopleResponse.SearchPeopleModel> peopleModels) {
    this.peopleModels = peopleModels;
    this.notifyDataSetChanged();
  }

  /**
   * Flips the flag on every model whose id matches, without stopping at the first match. It does
   * nothing while no people list has been set. The full redraw lets later taps see the new value,
   * because the profile click handlers read isFollowing when the tap happens.
   */
  public void toggleFollow(String userId) {
    if(peopleModels == null) return;

    for (SearchPeopleResponse.SearchPeopleModel model : peopleModels) {
      if (model.getUserId().equals(userId)) {
        model.setFollowing(!model.isFollowing());
      }
    }
    this.notifyDataSetChanged();
  }

  public void setDishModels(List<SearchDishResponse.SearchDishModel> dishModels) {
    this.dishModels = dishModels;
    this.notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // Counts from the same list that onBindViewHolder reads, so positions never go past the end of
    // the active list.
    final int retVal;
    if (showPeople) {
      retVal = peopleModels.size();
    } else {
      retVal = dishModels.size();
    }
    return retVal;
  }

  /**
   * Flattens each dish's menu item ids into one list, keeping their order and any duplicates. For
   * example, dishes with ids [a, b] and [c] give [a, b, c].
   */
  public ArrayList<String> getDishIds() {
    ArrayList<String> menuItemIds = new ArrayList<>();
    for (SearchDishResponse.SearchDishModel model : dishModels) {
      menuItemIds.addAll(model.getMenuItemIds());
    }
    return menuItemIds;
  }

  /**
   * Gives one id per person in list order, so its positions line up with the adapter positions in
   * people mode.
   */
  public ArrayList<String> getUserIds() {
    ArrayList<String> userIds = new ArrayList<>();
    for (SearchPeopleResponse.SearchPeopleModel model : peopleModels) {
      userIds.add(model.getUserId());
    }
    return userIds;
  }

  /**
   * Finds every child view once; the same holder is reused for whatever row it is bound to next.
   */
  public class ResultViewHolder extends RecyclerView.ViewHolder {
    final TextView primaryText;
    final CircleImageView avatarImage;
    final TextView secondaryText;
    final ImageView image;
    final TextView viewPostText;
    final LinearLayout parentLayout;

    public ResultViewHolder(View itemView) {
      super(itemView);
      primaryText = (TextView) itemView.findViewById(R.id.item_searchpeople_primarytext);
      secondaryText = (TextView) itemView.findViewById(R.id.item_searchpeople_secondarytext);
      image = (ImageView) itemView.findViewById(R.id.item_searchpeople_imageview);
      avatarImage = (CircleImageView) itemView.findViewById(R.id.item_searchpeople_circleimageview);
      viewPostText = (TextView) itemView.findViewById(R.id.item_searchpeople_viewPost);
      parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
    }

    /**
     * A null last name reads as an empty string, so "Ann" with no last name shows as "Ann " rather
     * than "Ann null".
     */
    public void bindPerson(SearchPeopleResponse.SearchPeopleModel searchPeopleModel) {
      image.setVisibility(View.GONE);
      avatarImage.setVisibility(View.VISIBLE);
      viewPostText.setVisibility(View.VISIBLE);

      primaryText.setText(searchPeopleModel.getFirstName() + " " + searchPeopleModel.getLastName());
      secondaryText.setText(searchPeopleModel.getReviewCount() + " reviews");

      // The placeholder stays in the avatar view until the image at the URL has loaded.
      RequestOptions options = new RequestOptions()
              .placeholder(R.drawable.profile_inactive)
              .centerCrop()
              .dontAnimate()
              .dontTransform();
      Glide.with(avatarImage.getContext()).load(searchPeopleModel.getImageUrl()).apply(options).into(avatarImage);
      // The name and the avatar open the same profile. The UserProfileModel is built inside the
      // handler, so it holds the follow state at the time of the tap, not at the time of binding.
      primaryText.setOnClickListener(view -> {
        UserProfileModel model = new UserProfileModel(searchPeopleModel.getFirstName() + " " + searchPeopleModel.getLastName(), searchPeopleModel.getUserId(), searchPeopleModel.getImageUrl(), searchPeopleModel.isFollowing());
        listener.onUserProfileTapped(model);
        AppUtils.recordTimedEvent("onTapUserProfileFromFindUserList");
      });

      avatarImage.setOnClickListener(view -> {
        UserProfileModel model = new UserProfileModel(searchPeopleModel.getFirstName() + " " + searchPeopleModel.getLastName(), searchPeopleModel.getUserId(), searchPeopleModel.getImageUrl(), searchPeopleModel.isFollowing());
        listener.onUserProfileTapped(model);
        AppUtils.recordTimedEvent("onTapUserProfileFromFindUserList");
      });
      // Passes the user id and the same "first last" name built for the title text.
      viewPostText.setOnClickListener(view -> listener.onUserPostsRequested(searchPeopleModel.getUserId(),searchPeopleModel.getFirstName() + " " + searchPeopleModel.getLastName()));
    }

    /**
     * INVISIBLE keeps the avatar's space in the layout, so dish text lines up with where person
     * text would sit; the view-posts link is removed from the layout instead.
     */
    public void bindDish(SearchDishResponse.SearchDishModel searchDishModel) {
      image.setVisibility(View.VISIBLE);
      avatarImage.setVisibility(View.INVISIBLE);
      viewPostText.setVisibility(View.GONE);

      primaryText.setText(searchDishModel.getDishName());
      secondaryText.setText(searchDishModel.getCount() + " dishes");

      // The whole row reacts to a tap and hands over every menu item id grouped under this dish
      // name.
      parentLayout.setOnClickListener(view -> listener.onDishPostsRequested(searchDishModel.getMenuItemIds(), searchDishModel.getDishName()));
    }
  }
}
