// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which isn't served here:
// a horizontal RecyclerView that settles one item in the centre (a fling may pass several when
// slide-on-fling is on), applies the item transformer while it scrolls, and tells its scroll
// state listeners when a scroll starts, how far it has got, and where it ends.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the library's scroll view with a plain horizontal LinearLayoutManager and a pager or
 * linear snap helper. It keeps the centred item in currentPosition, which changes only when a
 * scroll settles, and passes scroll start, progress and end to listeners. Listeners cannot be
 * removed.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      T currentHolder, T newCurrent);
    }

    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private SnapHelper snapHelper;
    private DiscreteScrollItemTransformer itemTransformer;
    private int currentPosition;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, which uses its own layout manager and rejects calls to
        // setLayoutManager, this stub lets callers replace this manager.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setSlideOnFling(false);
        addOnScrollListener(new OnScrollListener() {
            private int lastState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (lastState == SCROLL_STATE_IDLE && newState != SCROLL_STATE_IDLE) {
                    ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                    if (holder != null) {
                        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                            listener.onScrollStart(holder, currentPosition);
                        }
                    }
                } else if (newState == SCROLL_STATE_IDLE && lastState != SCROLL_STATE_IDLE) {
                    View centre = snapHelper.findSnapView(getLayoutManager());
                    if (centre != null) {
                        ViewHolder holder = getChildViewHolder(centre);
                        currentPosition = holder.getAdapterPosition();
                        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                            listener.onScrollEnd(holder, currentPosition);
                        }
                    }
                }
                lastState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
                ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
                if (dx == 0 || current == null) {
                    return;
                }
                int newPosition = currentPosition + (dx > 0 ? 1 : -1);
                float position = Math.max(-1f, Math.min(1f, -offsetFromCentre(current.itemView)));
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                    listener.onScroll(position, currentPosition, newPosition, current,
                            findViewHolderForAdapterPosition(newPosition));
                }
            }
        });
    }

    public void setSlideOnFling(boolean slideOnFling) {
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformation();
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            itemTransformer.transformItem(getChildAt(i), offsetFromCentre(getChildAt(i)));
        }
    }

    // The distance of the item's centre from this view's centre, in item widths.
    private float offsetFromCentre(View item) {
        if (item.getWidth() == 0) {
            return 0f;
        }
        float itemCentre = (item.getLeft() + item.getRight()) / 2f;
        return (itemCentre - getWidth() / 2f) / item.getWidth();
    }
}
