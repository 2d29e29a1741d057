/*
 * Builds, on every start, a list of settings entries whose set depends on the user's type,
 * authorization and several manifest and session flags, and binds it to a single-choice ListView.
 * A tap is mapped back to a fragment class by comparing the tapped text with the same string
 * resources, because row positions shift from user to user. onCreateView must run before onStart,
 * since the list view is looked up in the stored root view. In dual mode the row named by the
 * "selected_item" argument starts checked.
 */
package ru.brivarix.ott.fragments.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.data.a.SessionData;
import ru.brivarix.ott.statistics.StatisticsMenuFragment;
import ru.brivarix.ott.ui.MainActivity;

/**
 * Builds the settings menu list per user and asks the parent fragment, which must be a
 * ScreenNavigator, to open the chosen screen.
 */
public final class InfoMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Inflated root kept from onCreateView so that onStart can find the list each time the
	 * fragment starts.
	 */
	private View rootView;
	/**
	 * Rebuilt in each onStart, and onItemClick reads the row text from it, so both work on the
	 * same list of entries.
	 */
	private ArrayAdapter<String> menuAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.setOverscrollColor(getActivity(), getResources().getColor(R.color.main_color));
		Fragment parent = getParentFragment();
		if (parent instanceof BaseTabFragment) {
			((BaseTabFragment)parent).getActionBar().setTitle(R.string.menu_10);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.info_menu, container, false);
		return rootView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<? extends Fragment> clazz = null;
		// Matching is on text, not position: for an authorized non-Mobile user the reminder row is
		// at position 0, while for an authorized Mobile user it is at position 1.
		String itemName = menuAdapter.getItem(position);
		if (itemName.equals(getString(R.string.channel_packets))) {
			clazz = PacketsListFragment.class;
		} else if (itemName.equals(getString(R.string.reminder_settings))) {
			clazz = ReminderSettingsFragment.class;
		} else if (itemName.equals(getString(R.string.dtm_service_settings))) {
			clazz = DtmSettingsFragment.class;
		} else if (itemName.equals(getString(R.string.statistics))) {
			clazz = StatisticsMenuFragment.class;
		}
		((ScreenNavigator)getParentFragment()).navigate(this, clazz, null, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		FragmentActivity ctx = getActivity();
		List<String> itemNames = new ArrayList<String>();
		SimpleResourceManager rm = SimpleResourceManager.getInstance(ctx);
		// Packets show for Mobile users, or when AccountHelper.isAuthorized is false, so the packets and reminder entries
		// are not exclusive.
		if ("Mobile".equals(rm.getAuthData().userType) || !AccountHelper.isAuthorized(ctx)) {
			itemNames.add(getString(R.string.channel_packets));
		}
		if (AccountHelper.isAuthorized(ctx)) {
			itemNames.add(getString(R.string.reminder_settings));
		}
		// The DTM row needs all five conditions, and it is appended last, after whichever of the
		// packets and reminder rows were added.
		if (SimpleResourceManager.getManifest().settings.isDTMVisible &&
				AppUtils.isBeelineOperator() &&
				SessionData.getInstance().trialActive &&
				!AccountHelper.isVeonWithoutPurchase(ctx) &&
				!AccountHelper.isVeonWithPurchase(ctx)) {
			itemNames.add(getString(R.string.dtm_service_settings));
		}
		menuAdapter = new ArrayAdapter<String>(ctx, R.layout.info_menu_item, itemNames);
		ListView itemList = rootView.findViewById(R.id.info_menu_items);
		itemList.setAdapter(menuAdapter);
		itemList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		itemList.setOnItemClickListener(this);
		// A row is checked only in dual mode, where the menu sits beside its content pane; without
		// arguments the first row is checked.
		if (AppUtils.isDualMode(ctx)) {
			Bundle args = getArguments();
			if (args != null) {
				itemList.setItemChecked(args.getInt("selected_item", 0), true);
			} else {
				itemList.setItemChecked(0, true);
			}
		}
	}

}
