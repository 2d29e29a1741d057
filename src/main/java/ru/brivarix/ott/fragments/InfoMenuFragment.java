/*
 * Shows the info menu as a single-choice list of five entries and hands row clicks to
 * InfoMenuItemClickListener, which opens InfoMenuItem. When the arguments carry "info_menu_index",
 * the list is built first and that row is then clicked in code, so the matching page opens
 * straight away.
 */
package ru.brivarix.ott.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.ui.MainActivity;

public final class InfoMenuFragment extends BaseFragment {
    private ListView listView;
    /**
     * Set only from the arguments; the default of 0 is never used, because the programmatic click
     * runs only when the key was present.
     */
    private int menuIndex;

    @Override
    protected final View CreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.info_menu, viewGroup, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments;
        boolean isIndex;
        List<String> list;
        ArrayAdapter<String> adapter;
        getActionBar().setTitle(R.string.info_title);
        setHasOptionsMenu(true);
        arguments = getArguments();
        isIndex = false;
        if (arguments != null) {
            if (arguments.containsKey("info_menu_index")) {
                this.menuIndex = arguments.getInt("info_menu_index", 0);
                isIndex = true;
                // Taken once, so a re-created view does not open the page again.
                arguments.remove("info_menu_index");
            }
        }
        // Found through the activity, not the inflated root, which works here because the fragment
        // view is already attached by onActivityCreated.
        this.listView = this.getActivity().findViewById(R.id.info_menu_items);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list = new ArrayList<>(4);
        list.add(this.getString(R.string.imi_about_app));
        list.add(this.getString(R.string.imi_oferta));
        list.add(this.getString(R.string.imi_question_answer));
        list.add(this.getString(R.string.imi_how_to_pay));
        list.add(this.getString(R.string.imi_supp));
        // The row order here must match the selectView numbers the click listener sends, with
        // about the app as 0 and support as 4.
        adapter = new ArrayAdapter<>(this.getActivity(), R.layout.info_menu_item, list);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new InfoMenuItemClickListener(this));
        MainActivity.setOverscrollColor(this.mainActivity, this.getResources().getColor(R.color.main_color));
        if (isIndex) {
            // Must run after the adapter and listener are set, since performItemClick fires the
            // listener; the index is passed as both position and id.
            this.listView.performItemClick(this.listView, this.menuIndex, this.menuIndex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every option item, including the home button, opens the app menu, and returning true
        // marks the event as handled.
        this.mainActivity.openMenu();
        return true;
    }
}
