/*
 * Serves a fixed list of fragments to a ViewPager, using the list index as the page index. A null
 * list yields zero pages.
 */
package com.zentafen.library.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Caption:pager adapter
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference as passed in.
     */
    private List<Fragment> mFragmentList;

    public BasePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return null == mFragmentList ? null : mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return null == mFragmentList ? 0 : mFragmentList.size();
    }
}
