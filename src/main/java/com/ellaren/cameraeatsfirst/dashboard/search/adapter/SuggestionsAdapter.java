/*
 * Keeps a list of suggestions that setItems replaces as a whole, and binds each one to a title and
 * subtitle row. A tap passes that row's suggestion to the single listener given to the
 * constructor.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.search.model.SearchSuggestionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions (cuisines, dishes and places) as title and subtitle rows.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionViewHolder> {

    private final OnSuggestionClickListener listener;
    private final List<SearchSuggestionItem> items = new ArrayList<>();

    public SuggestionsAdapter(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears before copying, so each call shows exactly the new suggestions; an empty list leaves
     * no rows.
     */
    public void setItems(List<SearchSuggestionItem> suggestions) {
        items.clear();
        items.addAll(suggestions);
        notifyDataSetChanged();
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_suggestion, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        final SearchSuggestionItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getSubTitle());
        // The listener is set again on each bind so a recycled row reports the suggestion now at
        // its position.
        holder.itemView.setOnClickListener(v -> listener.onSuggestionClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_suggestion_title);
            subTitle = itemView.findViewById(R.id.search_suggestion_sub_title);
        }
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClick(SearchSuggestionItem item);
    }
}
