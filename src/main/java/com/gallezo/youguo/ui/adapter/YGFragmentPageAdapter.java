/*
 * Serves a fixed list of fragments to a ViewPager with optional tab titles. setFragments alone
 * does not notify the pager; calling setTitles afterwards triggers notifyDataSetChanged.
 */
package com.gallezo.youguo.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class YGFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public YGFragmentPageAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Copies into the held list; null or empty input leaves no pages.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments.clear();
        if(null != fragments && fragments.size() > 0){
            this.fragments.addAll(fragments);
        }
    }

    public void setTitles(List<String> values){
        this.titles.clear();
        if(null != values && values.size() > 0){
            this.titles.addAll(values);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (fragments == null)?0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments != null)?fragments.get(position):null;
    }

    /**
     * Missing or short title lists give an empty title for that position instead of failing.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        if(null != titles && titles.size() > 0){
            if(titles.size() > position){
                title = titles.get(position);
            }
        }
        return title;
    }
}
