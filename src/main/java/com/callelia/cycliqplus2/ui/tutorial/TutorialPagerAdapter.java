/*
 * Keeps tutorial fragments and their titles in two parallel lists filled by addFragment, and
 * serves them to a ViewPager by position. addFragment does not notify the pager, so pages added
 * after the adapter is attached appear only after notifyDataSetChanged.
 */
package com.callelia.cycliqplus2.ui.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial's pages, in the order they are added.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public TutorialPagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; the others are held at most at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles share indexes with the fragments because addFragment adds to both lists together.
        return mTitles.get(position);
    }
}
