package com.pi.testing.sdktesting;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the media tab: one page per fragment of the list, in its order.
 */
public class MediaFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragmentsList;

    public MediaFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is kept, not copied; changes to it show only after notifyDataSetChanged.
        mFragmentsList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentsList.size();
    }
}
