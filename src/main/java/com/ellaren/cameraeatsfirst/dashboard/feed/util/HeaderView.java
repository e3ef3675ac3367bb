/*
 * A LinearLayout that shows a title and a subtitle, fed through setTitles. The two TextViews are
 * looked up only when inflation finishes, so the view must come from a layout holding those ids
 * before setTitles is called. Blank titles hide their TextView. ViewBehavior moves this view as
 * the app bar scrolls.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;

public class HeaderView extends LinearLayout {
    TextView titleView;
    TextView subTitleView;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Child lookups must wait until the children are inflated; when the constructors run, the
     * children do not exist yet.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.header_view_title);
        subTitleView = (TextView) findViewById(R.id.header_view_sub_title);
    }

    public void setTitles(String title, String subTitle) {
        setTextOrHide(titleView, title);
        setTextOrHide(subTitleView, subTitle);
    }

    /**
     * Both null and "" count as blank and set the view to GONE, removing it from the layout so it
     * takes no space.
     */
    private void setTextOrHide(TextView view, String title) {
        if (title == null || title.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(title);
        }
    }

}
