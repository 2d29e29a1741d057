/*
 * Action bar tab listener that swaps one fragment into the R.id.content container. Selecting the
 * tab replaces whatever the container holds with this fragment, unselecting removes it, and
 * reselecting does nothing. Both changes are added to the transaction that the action bar passes
 * in rather than committed here.
 */
package ru.brivarix.ott.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ru.brivarix.ott.R;

public final class FragmentTabListener
    implements android.support.v7.app.ActionBar.TabListener
{

    public FragmentTabListener(Fragment tabFragment, int i)
    {
        fragment = tabFragment;
        containerId = R.id.content;
    }

    public final void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction fragmenttransaction)
    {
    }

    public final void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction fragmenttransaction)
    {
        fragmenttransaction.replace(containerId, fragment);
    }

    public final void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction fragmenttransaction)
    {
        fragmenttransaction.remove(fragment);
    }

    private Fragment fragment;
    private int containerId;
}
