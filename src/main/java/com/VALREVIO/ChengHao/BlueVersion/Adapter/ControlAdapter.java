/*
 * Serves a ViewPager one page per fragment of a caller-supplied list, in list order, while
 * FragmentStatePagerAdapter saves and rebuilds page state.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the control screen, one per fragment of the list, in list order.
 */
public class ControlAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, not copied, so the caller's list decides both the page count and what
     * each position shows.
     */
    private final List<Fragment> fragmentList;

    public ControlAdapter(FragmentManager fm, int behavior, List<Fragment> fragmentList) {
        super(fm, behavior);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
