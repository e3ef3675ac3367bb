// Stand-in for BottomNavigationViewEx (com.github.ittianyu:BottomNavigationViewEx), which isn't
// served here: the design library's BottomNavigationView with switches for the labels, the
// shifting look, the item shift and the label animation, and access to each item's view.
package com.ittianyu.bottomnavigationviewex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

@SuppressLint("RestrictedApi")
public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean textVisible = true;
    private boolean shiftingMode = true;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        updateLabelVisibilityMode();
    }

    public void enableShiftingMode(boolean enable) {
        shiftingMode = enable;
        updateLabelVisibilityMode();
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Without the animation the selected label keeps the size of the others. */
    public void enableAnimation(boolean enable) {
        // Passing true does nothing here, so a bar once set to false keeps equal label sizes,
        // while the library's enableAnimation switches the animation on as well as off.
        if (!enable) {
            setItemTextAppearanceActive(android.R.style.TextAppearance_Small);
            setItemTextAppearanceInactive(android.R.style.TextAppearance_Small);
        }
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) ((BottomNavigationMenuView) getChildAt(0)).getChildAt(position);
    }

    private void updateLabelVisibilityMode() {
        setLabelVisibilityMode(!textVisible ? LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
                : shiftingMode ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
}
