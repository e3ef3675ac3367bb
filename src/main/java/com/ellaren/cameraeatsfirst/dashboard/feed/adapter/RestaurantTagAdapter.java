/*
 * Shows a list of strings as tag rows in a RecyclerView, each inflated from the same tag layout.
 * setTags swaps the list and redraws every row, and a null list gives zero rows.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;

import java.util.List;

public class RestaurantTagAdapter extends RecyclerView.Adapter {

    private List<String> tags;

    public void setTags(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.restaurant_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        // position is always below tags.size(), since getItemCount reports 0 while tags is null.
        tagViewHolder.bind(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagName;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagName = (TextView) itemView.findViewById(R.id.restaurant_detail_tag_name);
        }

        void bind(String name) {
            // A null entry leaves the row's text as it was from inflation or an earlier bind.
            if (name != null) {
                tagName.setText(name);
            }
        }
    }
}
