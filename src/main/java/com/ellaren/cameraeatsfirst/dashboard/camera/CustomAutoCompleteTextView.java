/*
 * An AutoCompleteTextView that keeps its own completion threshold, which may be zero, so any text
 * length, including empty text, can be enough to filter. While the suggestion popup is showing,
 * Back is passed on without the base class's pre-IME handling.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPopupShowing()) {
                // Returning false here skips the base class's pre-IME Back handling while the
                // popup is showing.
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Stays 0 until setThreshold assigns it, and enoughToFilter reads this value instead of the
     * base class's.
     */
    private int threshold;

    @Override
    public void setThreshold(int threshold) {
        if (threshold < 0) {
            // Negative values clamp to 0; for example, -3 is stored as 0.
            threshold = 0;
        }
        this.threshold = threshold;
    }

    @Override
    public boolean enoughToFilter() {
        // With a threshold of 0, even empty text is enough to filter.
        return getText().length() >= threshold;
    }

    @Override
    public int getThreshold() {
        return threshold;
    }
}
