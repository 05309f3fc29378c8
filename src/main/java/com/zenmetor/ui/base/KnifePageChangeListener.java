package com.zenmetor.ui.base;

import androidx.viewpager.widget.ViewPager;

/**
 * A page change listener whose methods do nothing; subclasses override the ones they need.
 */
public class KnifePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
