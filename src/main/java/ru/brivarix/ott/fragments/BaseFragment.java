package ru.brivarix.ott.fragments;

import android.app.Activity;

import ru.brivarix.ott.ui.MainActivity;

/**
 * Base for the screens hosted by MainActivity: a tab screen whose host is also kept as the
 * MainActivity it is.
 */
public abstract class BaseFragment extends BaseTabFragment
{

    /**
     * Stays null when the host is not a MainActivity, so users must allow for null.
     */
    public MainActivity mainActivity;

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Any other host leaves mainActivity as it was.
        if (activity instanceof MainActivity)
        {
            mainActivity = (MainActivity)activity;
        }
    }
}
