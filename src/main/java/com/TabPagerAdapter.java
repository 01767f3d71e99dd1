/*
 * Pages two fragments: the ad app list at position 0 and the app list at position 1.
 */
package com;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount = 2;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }



    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new AdAppListFragment();
            case 1:
                return new AppListFragment();

            default:
                // Not reached while pageCount is 2, since the pager asks only for positions below
                // getCount.
                return null;
        }
    }
}
