/*
 * Supplies the two onboarding pages to the guide's ViewPager.
 */
package com.pelvorix.vbox.main.splash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 引导页 ViewPager Adapter
 *
 */

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private static final int DEFAULT_PAGE_COUNT = 2;

    /**
     * The initial value is always overwritten by the constructor argument.
     */
    private int pageCount = DEFAULT_PAGE_COUNT;

    public GuidePagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.pageCount = count;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists for a position yet. Position 0
     * is the first guide page; every other position, including any past 1, gets the start page.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return GuideMultiFragment.newInstance();
        } else {
            return GuideStartFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
