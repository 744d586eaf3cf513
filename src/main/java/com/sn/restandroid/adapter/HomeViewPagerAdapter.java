package com.sn.restandroid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The two tabs of the main screen: a request form (REST or GCM/FCM) and its response. The pages
 * are told apart by fragment, not by position, so swapping the form shows the new one and a form
 * shown before comes back as it was.
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Request", "Response"};
    private final ArrayList<Fragment> fragments;

    public HomeViewPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    public void setFragments(Fragment first, Fragment second) {
        fragments.clear();
        fragments.add(first);
        fragments.add(second);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
