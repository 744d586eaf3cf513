/*
 * Backs the Collections screen's view pager with a fragment list and a parallel array of tab
 * titles, both passed in by the caller.
 */
package com.sn.restandroid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The tabs of the Collections screen, with their titles.
 */
public class CollectionsViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;
    private final String[] titles;

    /**
     * titles[i] is the tab title of fragments.get(i), so titles needs at least as many entries as
     * fragments or getPageTitle throws; the list is kept by reference.
     */
    public CollectionsViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone; the titles length is never checked.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
