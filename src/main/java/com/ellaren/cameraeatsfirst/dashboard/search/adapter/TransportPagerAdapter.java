/*
 * Keeps two lists that grow together, pages and their tab titles, and serves them to a ViewPager
 * by position. Index i in fragments always matches index i in titles.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages for the travel modes of the directions screen, each with its tab title.
 */
public class TransportPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * The context is not stored or used; only the fragment manager goes to the superclass.
     */
    public TransportPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    /**
     * Does not notify the pager, so all pages should be added before the adapter is set on the
     * pager.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
