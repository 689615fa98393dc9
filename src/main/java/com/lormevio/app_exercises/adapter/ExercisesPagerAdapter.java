/*
 * Pages a fixed number of exercise fragments, one per position from 0 to totalCount - 1, and
 * records each fragment as the pager instantiates it.
 */
package com.lormevio.app_exercises.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lormevio.app_exercises.fragment.ExercisesFragment;

import java.util.HashMap;

public class ExercisesPagerAdapter extends FragmentPagerAdapter {

    public HashMap<String, ExercisesFragment> fragments = new HashMap<>();

    private int count;

    public ExercisesPagerAdapter(FragmentManager fm, int totalCount) {
        super(fm);
        this.count = totalCount;
    }

    @Override
    public Fragment getItem(int position) {
        return ExercisesFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        //对该fragment进行相应的操作
        fragments.put("" + position, (ExercisesFragment) fragment);
        return fragment;
    }
}
