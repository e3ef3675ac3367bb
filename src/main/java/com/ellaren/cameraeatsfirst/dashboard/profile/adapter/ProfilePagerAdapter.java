/*
 * Supplies a ViewPager with fragments and tab titles kept in two parallel lists that addFragment
 * fills together, index by index. The adapter observes a TextState and refreshes the pager
 * whenever that observable's text equals "user_logs_info", so the titles are read again. When
 * showProfileStats is on, the first three titles are built from live UserProfile counts instead of
 * the stored strings.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellaren.cameraeatsfirst.utils.UserProfile;
import com.ellaren.cameraeatsfirst.utils.observable.TextState;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter implements Observer
{
    /**
     * Index i of fragments and index i of titles always describe the same page, because
     * addFragment is the only method that adds to either list.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private TextState userLogsObservable;
    private boolean showProfileStats = false;

    public ProfilePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public void setShowProfileStats(boolean showProfileStats)
    {
        this.showProfileStats = showProfileStats;
    }

    public void setUserLogsObservable(TextState userLogsObservable)
    {
        this.userLogsObservable = userLogsObservable;
        this.userLogsObservable.addObserver(this);
    }

    /**
     * Replaces an existing title, so addFragment must already have created that position or an
     * IndexOutOfBoundsException is thrown.
     */
    public void setTitle(int position, String title)
    {
        titles.set(position, title);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return getTitle(position);
    }

    @Override
    public void update(Observable o, Object data)
    {
        if(o instanceof TextState)
        {
            // The check reads the stored observable's current text rather than the data argument
            // passed with the notification.
            if("user_logs_info".equals(userLogsObservable.getText()))
            {
                notifyDataSetChanged();
            }
        }
    }

    private CharSequence getTitle(int position)
    {
        // Only positions 0 to 2 are computed; any later position falls through to the stored
        // title. For example, a post count of 12 gives "12 \n My Posts", with the number and the
        // label on separate lines.
        if(showProfileStats)
        {
            switch(position)
            {
                case 0:
                    return Integer.valueOf(UserProfile.getPostCount()).toString()+" \n My Posts";

                case 1:
                    return Integer.valueOf(UserProfile.getFollowerCount()).toString()+"\n Followers";

                case 2:
                    return Integer.valueOf(UserProfile.getFollowingCount()).toString()+"\n Following";
            }
        }

        return titles.get(position);
    }
}
