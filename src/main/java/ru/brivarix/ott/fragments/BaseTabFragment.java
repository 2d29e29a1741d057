/*
 * Abstract base for tab fragments built on the MVP library's fragment. Subclasses supply their
 * view through CreateView, which onCreateView simply forwards to. onAttach stores the host in
 * mainActivity when it is a NetworkActivity. getActionBar and setTitle read through mainActivity,
 * so they need a NetworkActivity host to have been attached first. The dual-mode helpers ask
 * AppUtils about the current activity and fall back when the fragment is detached.
 */
package ru.brivarix.ott.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arellomobile.mvp.MvpAppCompatFragment;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.ui.NetworkActivity;

public abstract class BaseTabFragment extends MvpAppCompatFragment
{

    public BaseTabFragment()
    {
    }

    protected abstract View CreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle);

    public ActionBar getActionBar()
    {
        return mainActivity.getSupportActionBar();
    }

    /**
     * Returns AppUtils.getDualSlot for the attached activity, or -1 while getActivity() is null.
     */
    public int getFragmentOrientation()
    {
        FragmentActivity activity = getActivity();
        int slot = -1;
        if (activity != null)
        {
            slot = AppUtils.getDualSlot(activity);
        }
        return slot;
    }

    public boolean isDual()
    {
        FragmentActivity activity = getActivity();
        // Detached fragments report false without calling AppUtils.
        return activity != null && AppUtils.isDualMode(activity);
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof NetworkActivity)
        {
            mainActivity = (NetworkActivity)activity;
        }
    }

    public boolean onBackPressed()
    {
        return false;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return CreateView(layoutinflater, viewgroup, bundle);
    }

    public void setTitle(String s)
    {
        getActionBar();
    }

    /**
     * Set only in onAttach and only for a NetworkActivity host; with any other host a new fragment
     * keeps null here and getActionBar throws.
     */
    public NetworkActivity mainActivity;
}
