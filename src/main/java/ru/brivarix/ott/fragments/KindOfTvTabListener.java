/*
 * Action bar tab listener that hands the selected tab's tag to the fragment's setKindOfTv;
 * reselecting and unselecting do nothing.
 */
package ru.brivarix.ott.fragments;

import android.support.v4.app.FragmentTransaction;

import ru.brivarix.ott.net.KindOfTV;

final class KindOfTvTabListener
    implements android.support.v7.app.ActionBar.TabListener
{

    KindOfTvTabListener(TvProgrammFragment tvprogrammfragment)
    {
        fragment = tvprogrammfragment;
    }

    public final void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction fragmenttransaction)
    {
    }

    public final void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction fragmenttransaction)
    {
        // Each tab must carry a KindOfTV as its tag: any other tag makes this cast throw
        // ClassCastException, and a tab without a tag passes null.
        fragment.setKindOfTv((KindOfTV)tab.getTag());
    }

    public final void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction fragmenttransaction)
    {
    }

    private TvProgrammFragment fragment;
}
