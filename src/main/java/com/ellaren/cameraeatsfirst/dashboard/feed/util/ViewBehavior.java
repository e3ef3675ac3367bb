/*
 * A CoordinatorLayout behavior that moves a HeaderView as an AppBarLayout collapses. It links the
 * header to any AppBarLayout; on each app bar change it finds how far the bar has scrolled, from 0
 * to 1, and uses that share to set the header's Y position and left margin. The margin sizes are
 * read from resources on first use and then kept in fields.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.util;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ellaren.cameraeatsfirst.R;

public class ViewBehavior extends CoordinatorLayout.Behavior {
    private int startMarginLeft;
    private int endMarginLeft;
    private int endMarginRight;
    private int startMarginBottom;
    /**
     * Records whether the pre-Lollipop branch has set the header to GONE, so its visibility only
     * changes when the scroll state crosses the fully collapsed point.
     */
    private boolean headerHidden;
    private Context context;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The cast means this behavior can only be attached to a HeaderView; any other child type
        // throws ClassCastException here.
        return isAppBarDependency(parent, (HeaderView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateHeaderPosition(parent, (HeaderView) child, dependency);
    }

    public ViewBehavior(Context context, AttributeSet attrs) {
        this.context = context;
    }

    public boolean isAppBarDependency(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateHeaderPosition(CoordinatorLayout parent, HeaderView child, View dependency) {
        loadDimensions(child, dependency);
        int totalScrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
        // The app bar's Y runs from 0 down to minus its total scroll range. For example, a Y of
        // -200 with a range of 400 gives 0.5.
        float scrollPercentage = Math.abs(dependency.getY()) / (float) totalScrollRange;
        // At a share of 0, the header sits startMarginBottom above the bar's bottom edge. As the
        // bar collapses, that gap shrinks and the header is pulled up by half the gap between the
        // action bar size and its own height. For example, with bar height 600, Y -200, header
        // height 40, action bar 56, margin 32 and share 0.5: 600 - 200 - 40 - 4 - 16 = 340.
        float childPositionY = dependency.getHeight()
                + dependency.getY()
                - child.getHeight()
                - ((getActionBarSize() - child.getHeight()) * scrollPercentage / 2)
                - (startMarginBottom * (1 - scrollPercentage));
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The left margin grows in line with the scroll share, from startMarginLeft to
        // startMarginLeft + endMarginLeft; the right margin stays fixed.
        layoutParams.leftMargin = (int) (endMarginLeft * scrollPercentage) + startMarginLeft;
        layoutParams.rightMargin = endMarginRight;
        child.setLayoutParams(layoutParams);
        child.setY(childPositionY);
        // Below Lollipop, the header is set to GONE once the bar is fully collapsed (a share of
        // exactly 1) and shown again as soon as it opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (headerHidden && scrollPercentage < 1.0f) {
                child.setVisibility(View.VISIBLE);
                headerHidden = false;
            } else if (!headerHidden&& scrollPercentage == 1.0f) {
                child.setVisibility(View.GONE);
                headerHidden = true;
            }
        }
        return true;
    }

    /**
     * A zero field means "not loaded yet", so each dimension is read from resources on the first
     * call only; a resource that really is zero is read again on every call.
     */
    private void loadDimensions(HeaderView child, View dependency) {
        if (startMarginLeft == 0) {
            startMarginLeft = context.getResources().getDimensionPixelOffset  (R.dimen.header_view_start_margin_left);
        }
        if (endMarginLeft == 0) {
            endMarginLeft = context.getResources().getDimensionPixelOffset  (R.dimen.header_view_end_margin_left);
        }
        if (startMarginBottom == 0) {
            startMarginBottom = context.getResources().getDimensionPixelOffset  (R.dimen.header_view_start_margin_bottom);
        }
        if (endMarginRight == 0) {
            endMarginRight = context.getResources().getDimensionPixelOffset  (R.dimen.header_view_end_margin_right);
        }
    }

    /**
     * Reads the theme's action bar height and turns it into pixels for this display; if the theme
     * does not define it, the result is 0.
     */
    public int getActionBarSize() {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
