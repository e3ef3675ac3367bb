/*
 * Feeds the login screen's ViewPager. Each page inflates item_slide and fills its icon, title and
 * description from the same index, and the page view also serves as its key.
 */
package com.ellaren.cameraeatsfirst.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;

import java.util.ArrayList;

/**
 * The intro slides of the login screen: one page per icon, with the title and description at the
 * same index.
 */
public class SlidePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Integer> icons;
    private String[] titles;
    private String[] descriptions;

    public SlidePagerAdapter(Context context, ArrayList<Integer> icons, String[] titles, String[] descriptions) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
        this.descriptions = descriptions;
    }

    @Override
    public int getCount() {
        // The page count follows icons alone, so titles or descriptions shorter than icons throw
        // ArrayIndexOutOfBoundsException when that page is built.
        return icons.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so the layout params come from the container without attaching the
        // view; the addView below does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.item_slide, container, false);
        ((ImageView) view.findViewById(R.id.slide_icon)).setImageResource(icons.get(position));
        ((TextView) view.findViewById(R.id.slide_title)).setText(titles[position]);
        ((TextView) view.findViewById(R.id.slide_description)).setText(descriptions[position]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the View returned by instantiateItem, so this cast holds.
        container.removeView((View) object);
    }
}
