package ru.brivarix.ott.fragments.tabs;

import com.arellomobile.mvp.MvpAppCompatFragment;

/**
 * A page of FragmentTabsAdapter: a fragment that can load its content again when the host's
 * filter changes.
 */
public abstract class FragmentTab extends MvpAppCompatFragment {

    /**
     * Called on a filter change. The tab reloads its own content.
     */
    public abstract void refresh();
}
