/*
 * Shows a one-entry statistics menu inside a parent tab fragment and opens the network statistics
 * screen when that entry is tapped. The view is inflated in onCreateView. The list is then wired
 * up in onActivityCreated, which runs afterwards and therefore depends on rootView already being
 * set. Navigation goes through the parent fragment, which must implement ScreenNavigator.
 */
package ru.brivarix.ott.statistics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.fragments.channel.ScreenNavigator;
import ru.brivarix.ott.ui.MainActivity;

public class StatisticsMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView and read in onActivityCreated, so it must not be used before the view
     * exists.
     */
    private View rootView;
    private ArrayAdapter<String> menuAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        List<String> menuItems = new ArrayList<String>();
        menuItems.add(getString(R.string.network_statistics));

        menuAdapter = new ArrayAdapter<String>(activity, R.layout.info_menu_item, menuItems);

        ListView listView = (ListView) rootView.findViewById(R.id.info_menu_items);
        listView.setAdapter(menuAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        // In dual mode the first entry is shown as checked from the start.
        if (AppUtils.isDualMode(activity)) {
            listView.setItemChecked(0, true);
        }
        MainActivity.setOverscrollColor(getActivity(), getResources().getColor(R.color.main_color));

        Fragment targetFragment = getParentFragment();
        // The action bar title is set only when the parent is a BaseTabFragment, and any other
        // parent is left untouched.
        if (targetFragment instanceof BaseTabFragment) {
            ((BaseTabFragment) targetFragment).getActionBar().setTitle(R.string.statistics);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.info_menu, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = menuAdapter.getItem(position);

        Class<? extends Fragment> destination = null;
        // The clicked entry is matched by its displayed text. Any other text leaves destination
        // null, and that null is still passed to navigate.
        if (item.equals(getString(R.string.network_statistics))) {
            destination = NetworkStatisticsFragment.class;
        }

        ((ScreenNavigator) getParentFragment()).navigate(this, destination, null, true);
    }

}
