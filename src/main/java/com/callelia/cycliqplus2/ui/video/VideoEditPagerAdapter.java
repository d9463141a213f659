/*
 * Serves a caller-supplied fragment list to a ViewPager, titling page 0 with the camera tab string
 * and every other position with the saved tab string.
 */
package com.callelia.cycliqplus2.ui.video;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.callelia.cycliqplus2.R;

import java.util.List;

/**
 * The two tabs of the edit screen: page 0 the camera's footage, page 1 the saved videos.
 */
public class VideoEditPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final List<Fragment> mFragments;

    public VideoEditPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        // The list is kept, not copied, so its size at each getCount call decides how many pages
        // there are.
        mFragments = fragments;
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
        // Any position other than 0 gets the saved-videos title.
        return mContext.getString(position == 0 ? R.string.video_edit_tab_camera : R.string.video_edit_tab_saved);
    }
}
