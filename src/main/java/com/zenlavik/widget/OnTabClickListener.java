package com.zenlavik.widget;

/**
 * Told which tab of an FNTabLayout was picked.
 */
public interface OnTabClickListener {
    void onTabSelect(FNTabLayout tabLayout, int tab);
}
