/*
 * Pages tab fragments in a ViewPager from two lists, fragments and titles, that only addFragment
 * fills, one entry each, so index i of both belongs to the same tab. addFragment does not call
 * notifyDataSetChanged, so a tab added after the pager has read the count needs that call from the
 * caller.
 */
package ru.brivarix.ott.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.fragments.tabs.FragmentTab;

public final class FragmentTabsAdapter extends FragmentPagerAdapter {

    private final List<FragmentTab> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabsAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    public void refreshAll() {
        for (FragmentTab fragment : fragments) {
            // Only tabs currently added to their host are refreshed; the others are skipped.
            if (fragment.isAdded()) {
                fragment.refresh();
            }
        }
    }

    public void addFragment(FragmentTab fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
