/*
 * Shows tags as checkbox rows in a RecyclerView, keeps up to 10 of them selected and reports the
 * selection count to a SelectionListener. Three list references drive the rows: allTags is the
 * filter source, displayedTags is what gets bound, and unfilteredTags is what showAllTags
 * restores. showSelectedTags points displayedTags at the live selection list itself. Checkbox
 * changes add or remove tags by name, while bindViewHolder raises suppressCallbacks so that
 * setting a row's checked state does not remove anything. Filter results replace both
 * displayedTags and unfilteredTags.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.common.model.Tag;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryAdapter extends RecyclerView.Adapter implements Filterable {
    private SelectionListener selectionListener;
    /**
     * Backs getItemCount and binding. After showSelectedTags it is the same object as
     * selectedTags, so removing a selection also removes that row.
     */
    ArrayList<Tag> displayedTags = new ArrayList<>();
    ArrayList<Tag> selectedTags = new ArrayList<>();
    /**
     * The constructor points all three list fields at the caller's list, so edits made to that
     * list by the caller show up here.
     */
    ArrayList<Tag> allTags;
    /**
     * Saved by showSelectedTags and by each filter result, and restored by showAllTags.
     */
    ArrayList<Tag> unfilteredTags = new ArrayList<>();
    /**
     * True only while bindViewHolder runs, so deselectTag ignores the unchecks that binding
     * triggers. Checks during binding add nothing, because binding only checks tags that are
     * already selected.
     */
    private boolean suppressCallbacks = false;

    public CategoryAdapter(ArrayList<Tag> tags) {
        allTags = tags;
        displayedTags = allTags;
        unfilteredTags = displayedTags;
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Tag> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckBox checkBox;
        Tag tag;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.categories_chkbox);
            nameView = itemView.findViewById(R.id.categories_tv_tagName);
            // The listener reads the holder's tag field, which bindViewHolder sets before it
            // touches the checkbox.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // The name check keeps a re-check of an already selected tag from adding a
                    // duplicate.
                    if (!isTagSelected(tag.getTagName())) {
                        // Cap of 10. An 11th check is undone by setChecked(false), which re-enters
                        // this listener with false. deselectTag then finds no match and, with 10
                        // still selected, only refreshes the rows.
                        if (selectedTags.size() < 10) {
                            selectedTags.add(tag);
                            if (selectionListener != null) {
                                selectionListener.onSelectionCountChanged(selectedTags.size());
                            }
                        } else {
                            checkBox.setChecked(false);
                            Toast.makeText(checkBox.getContext(), "You can only select up to 10 cuisines or categories", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    deselectTag(tag.getTagName());
                }
            });
        }

    }

    /**
     * Matches by tag name, not by object, and a null name never counts as selected.
     */
    private boolean isTagSelected(String tagName) {
        if (tagName == null) return false;
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags != null && selectedTags.get(i) != null && selectedTags.get(i).getTagName() != null && selectedTags.get(i).getTagName().equals(tagName)) {
                return true;
            }
        }
        return false;
    }

    private void deselectTag(String tagName) {
        // Skipped during binding, so a row bound unchecked does not drop a selection.
        if(suppressCallbacks) return;
        Iterator<Tag> iterator = selectedTags.iterator();
        while (iterator.hasNext()) {
            // Removes every entry with that name and reports the count after each removal.
            if (iterator.next().getTagName().equals(tagName)) {
                iterator.remove();
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedTags.size());
                }
            }
        }
        // Removing the last selection returns the rows to unfilteredTags. For example, with the
        // selected-only view showing 1 tag, unchecking it brings back the full or filtered list.
        if (selectedTags.size() < 1) {
            showAllTags();
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    public void bindViewHolder(CategoryViewHolder holder, int position) {
        // Checkbox changes made while binding must not alter the selection
        suppressCallbacks = true;
        // The tag must be assigned before setChecked, because the checkbox listener reads it.
        holder.tag = displayedTags.get(position);
        if (isTagSelected(displayedTags.get(position).getTagName())) {
            holder.checkBox.setChecked(true);
            // A timed event is recorded on every bind of a selected row.
            AppUtils.recordTimedEvent("tapOncategoryListForFeed");
        } else {
            holder.checkBox.setChecked(false);
        }
        // A null tag name is shown as empty text.
        holder.nameView.setText(displayedTags.get(position).getTagName() != null ? displayedTags.get(position).getTagName() : "");
        suppressCallbacks = false;
    }

    @Override
    public int getItemCount() {
        return displayedTags != null ? displayedTags.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        disableRecycling((CategoryViewHolder) holder);
    }

    public void disableRecycling(CategoryViewHolder holder) {
        // Each holder that reaches the window is marked non-recyclable, so RecyclerView does not
        // reuse it for another position.
        holder.setIsRecyclable(false);
        super.onViewAttachedToWindow(holder);
    }

    public void showSelectedTags() {
        // Call it at most once before showAllTags. A second call would store selectedTags itself
        // as the list to restore.
        unfilteredTags = displayedTags;
        displayedTags = selectedTags;
        notifyDataSetChanged();
    }

    public void showAllTags() {
        displayedTags = unfilteredTags;
        notifyDataSetChanged();
    }


    public void setSelectedTags(ArrayList<Tag> selectedTags) {
        // Replaces the selection reference without notifying, so the rows reflect it only on the
        // next bind.
        this.selectedTags = selectedTags;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match over allTags; for example "tha" matches "Thai".
                // An empty query shows every tag. This runs on the filter's worker thread, so the
                // rows on screen change only in publishResults.
                String charString = constraint.toString();
                ArrayList<Tag> matchingTags;
                if (charString.isEmpty()) {
                    // An empty query returns allTags itself, not a copy.
                    matchingTags = allTags;
                } else {
                    ArrayList<Tag> filteredList = new ArrayList<>();
                    for (Tag tag : allTags) {
                        if (tag.getTagName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(tag);
                        }
                    }

                    matchingTags = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matchingTags;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                displayedTags = (ArrayList<Tag>) results.values;
                // The filtered list also becomes the one showAllTags restores, so returning from
                // the selected-only view keeps the current filter.
                unfilteredTags = displayedTags;
                notifyDataSetChanged();
            }
        };
    }
}
