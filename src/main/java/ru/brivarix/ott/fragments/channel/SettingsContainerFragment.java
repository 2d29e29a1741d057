/*
 * Builds the settings area around an InfoMenuFragment and picks the first content screen from its
 * arguments. The keys "dtm_service_settings", "packets_list" and "channel_to_go" select DTM
 * settings, the packets list, or a drill-down to a channel through the first packet that contains
 * it. In dual mode the menu and the content sit in a SwipeLayout; otherwise they share one
 * FrameLayout and each screen is pushed over the menu through the child back stack. The fragment
 * is the activity's response listener only between onStart and onStop. A "back_window" argument
 * sends Back and Home to a main menu screen instead of undoing child navigation.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.util.List;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.fragments.BaseFragment;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.SwipeLayout;
import ru.brivarix.ott.widget.CustomDialogBuilder;

/**
 * Hosts the settings screens either as a two-pane swipe layout in dual mode or as a single stacked
 * container, and navigates children on their behalf as their parent fragment.
 */
public final class SettingsContainerFragment extends BaseFragment implements ScreenNavigator, ResponseHandler.ResponseListener {
	/**
	 * Id of the stacked-mode FrameLayout; navigate targets it with replace.
	 */
	private static final int MENU_CONTAINER_ID = 256645854;
	private SwipeLayout swipeLayout;
	private boolean useSwipeLayout;
	/**
	 * Ordinal into MainActivity.MenuSelector, read from "back_window"; -1 means no redirect, and
	 * any other value must be a valid ordinal.
	 */
	private int backWindow = -1;

	private void showErrorDialog() {
		CustomDialogBuilder builder = new CustomDialogBuilder(mainActivity);
		builder.setTitle(R.string.error).setMessage(R.string.bad_token_error).setOkButton(R.string.exit_dialog_ok)
				.setCancelButton(R.string.exit_dialog_cancel).setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming this error dialog logs the user out through the main
						// activity.
						mainActivity.logout();
					}
				});
		builder.show();
	}

	@Override
	protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		if (args != null && args.containsKey("back_window")) {
			backWindow = args.getInt("back_window", -1);
		}
		useSwipeLayout = AppUtils.isDualMode(mainActivity);
		if (useSwipeLayout) {
			FragmentActivity activity = getActivity();
			swipeLayout = new SwipeLayout(activity);
			final InfoMenuFragment menuFragment = new InfoMenuFragment();
			final Fragment contentFragment;
			final Bundle contentArgs = getArguments();
			// Opening on DTM settings also preselects the DTM row so the checked row matches the
			// content pane; InfoMenuFragment puts it after the packets and reminder rows it shows.
			if (contentArgs != null && contentArgs.containsKey("dtm_service_settings")) {
				Bundle arguments = new Bundle();
				// Worked index: an authorized Mobile user sees packets, reminder and DTM, so DTM
				// is row 2. An authorized non-Mobile user sees reminder and DTM, and an
				// unauthorized user sees packets and DTM, so DTM is row 1 in both cases.
				arguments.putInt("selected_item", AccountHelper.isAuthorized(activity) && "Mobile".equals(SimpleResourceManager.getInstance(activity).getAuthData().userType) ? 2 : 1);
				menuFragment.setArguments(arguments);
				contentFragment = new DtmSettingsFragment();
			} else if (contentArgs != null && contentArgs.containsKey("packets_list")) {
				// In dual mode "dtm_service_settings" wins over "packets_list", and when neither
				// is present the user type decides.
				contentFragment = new PacketsListFragment();
			} else {
				// initially show "reminder settings" section for FTTB users
				// and "packets" section for the others
				if ("FTTB".equals(SimpleResourceManager.getInstance(activity).getAuthData().userType)) {
					contentFragment = new ReminderSettingsFragment();
				} else {
					contentFragment = new PacketsListFragment();
				}
			}
			// The menu gets no arguments unless the DTM branch set them, in which case
			// InfoMenuFragment checks row 0.
			swipeLayout.setFragments(getChildFragmentManager(), menuFragment, contentFragment, 35);
			// Posted to run on a later pass of the UI thread, after setFragments has been called;
			// both navigations start from whatever getCurrentFragment returns at that moment.
			swipeLayout.post(new Runnable() {
				@Override
				public void run() {
					if (contentArgs != null && contentArgs.containsKey("channel_to_go")) {
						DataChannel channelToGo = (DataChannel)contentArgs.getSerializable("channel_to_go");
						List<Packet> packets = AccountHelper.getPacketsWithChannel(channelToGo, false);
						// When no packet contains the channel, the drill-down is skipped and the
						// default content stays.
						if (packets.size() > 0) {
							Bundle args = new Bundle();
							args.putSerializable("packet", packets.get(0));
							navigate(swipeLayout.getCurrentFragment(), PacketInfoFragment.class, args, false);
							// The channel screen gets the same bundle with the channel added, so
							// it receives both the packet and the channel.
							args.putSerializable("channel", channelToGo);
							navigate(swipeLayout.getCurrentFragment(), ChannelInfoFragment.class, args, false);
						}
					}
				}
			});
			return swipeLayout;
		} else {
			FrameLayout root = new FrameLayout(getActivity());
			root.setId(MENU_CONTAINER_ID);
			final InfoMenuFragment menuFragment = new InfoMenuFragment();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(MENU_CONTAINER_ID, menuFragment);
			transaction.commitAllowingStateLoss();
			if (args != null) {
				// Stacked mode checks "channel_to_go" first, then DTM, then the list; each screen
				// goes on the back stack, so Back walks from channel to packet to list to menu.
				if (args.containsKey("channel_to_go")) {
					DataChannel channelToGo = (DataChannel)args.getSerializable("channel_to_go");
					List<Packet> packets = AccountHelper.getPacketsWithChannel(channelToGo, false);
					if (packets.size() > 0) {
						navigate(this, PacketsListFragment.class, null, true);
						Bundle arguments = new Bundle();
						arguments.putSerializable("packet", packets.get(0));
						arguments.putSerializable("channel", channelToGo);
						navigate(this, PacketInfoFragment.class, arguments, true);
						navigate(this, ChannelInfoFragment.class, arguments, true);
					}
					// The root is returned even when no packet holds the channel, which leaves
					// only the menu.
					return root;
				} else if (args.containsKey("dtm_service_settings")) {
					navigate(this, DtmSettingsFragment.class, null, true);
					return root;
				} else if (args.containsKey("packets_list")) {
					navigate(this, PacketsListFragment.class, null, true);
				}
			}
			return root;
		}
	}

	@Override
	public void navigate(Fragment currentFragment, Class<? extends Fragment> newFragmentClass, Bundle args, boolean addToStack) {
		try {
			Fragment fragment = newFragmentClass.newInstance();
			if (args != null) {
				fragment.setArguments(args);
			}
			// Same dispatch as in ProsensePacketContainerFragment: addToStack only affects the
			// non-current push in dual mode, and stacked mode always replaces and adds to the back
			// stack.
			if (useSwipeLayout) {
				if (swipeLayout.isCurrent(currentFragment)) {
					swipeLayout.pushFragment(getChildFragmentManager(), fragment, true);
				} else {
					swipeLayout.pushFragment(getChildFragmentManager(), fragment, 50, addToStack);
				}
			} else {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
				transaction.replace(MENU_CONTAINER_ID, fragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		} catch (java.lang.InstantiationException | IllegalAccessException e) {
			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().show();
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.menu_10);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAuthError(NetResponse response) {}

	@Override
	public boolean onBackPressed() {
		// A back_window redirect takes priority over undoing child navigation, and the press
		// counts as handled.
		if (backWindow >= 0) {
			mainActivity.navigate(MainActivity.MenuSelector.values()[backWindow], null);
		} else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
		} else {
			// With nothing to pop, stacked mode returns false and lets the caller handle Back.
			return swipeLayout == null ? false : swipeLayout.handleBack();
		}
		return true;
	}

	@Override
	public void onNetworkError(NetResponse response) {
		showErrorDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// For Home in dual mode, a handled swipe back is followed by the redirect if one is
			// set. In stacked mode with history, the redirect replaces popping. With nothing to
			// undo, the main menu is toggled.
			if (useSwipeLayout && swipeLayout.handleBack()) {
				if (backWindow >= 0) {
					mainActivity.navigate(MainActivity.MenuSelector.values()[backWindow], null);
				}
			} else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				if (backWindow >= 0) {
					mainActivity.navigate(MainActivity.MenuSelector.values()[backWindow], null);
				} else {
					getChildFragmentManager().popBackStack();
				}
			} else {
				mainActivity.toggleMenu();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRedirect(NetResponse response) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(response.redirectUrl));
		startActivity(intent);
	}

	@Override
	public void onServerError(String errorDescription, NetResponse response) {
		showErrorDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and clearing before super.onStop keeps this fragment as the
		// activity's response listener only while it is started.
		mainActivity.setResponseListener(this);
	}

	@Override
	public void onStop() {
		mainActivity.setResponseListener(null);
		super.onStop();
	}

	@Override
	public void onSuccess(NetResponse response) {
		// Same handling as ProsensePacketContainerFragment.onSuccess: only an OK DataAuth response
		// updates the account mode and tells the application about the authorization.
		if (response.data != null && response.data instanceof DataAuth) {
			DataAuth authInfo = (DataAuth)response.data;
			if (authInfo.isOk()) {
				if (AccountHelper.hasStoredCredentials(mainActivity)) {
					AccountHelper.setLoginAccount(mainActivity);
					try {
						AccountHelper.saveCredentials(AccountHelper.getPurchaseLogin(), AccountHelper.getPurchasePassword());
					} catch (UnsupportedEncodingException e) {
						
					}
				} else {
					AccountHelper.setGooglePlayAccount(mainActivity);
				}
				((BeelineApplication)mainActivity.getApplication()).onAuthorized();
			}
		}
	}

}
