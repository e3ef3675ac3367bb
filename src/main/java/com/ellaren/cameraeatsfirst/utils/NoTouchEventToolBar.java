/*
 * Toolbar whose onTouchEvent always returns false, so it consumes no touches and presses on its
 * empty area can reach views behind it.
 */
package com.ellaren.cameraeatsfirst.utils;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ellaren.cameraeatsfirst.R;

public class NoTouchEventToolBar extends Toolbar {

    public NoTouchEventToolBar(Context context) {
        super(context);
    }

    public NoTouchEventToolBar(Context context, AttributeSet attrs) {
        // Passes the toolbarStyle attribute as the default style, so XML-inflated bars are themed
        // like a stock Toolbar.
        super(context, attrs, R.attr.toolbarStyle);
    }

    public NoTouchEventToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
