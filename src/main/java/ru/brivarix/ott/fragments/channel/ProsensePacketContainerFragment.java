/*
 * Hosts the packet list next to, or stacked under, a ProsensePacketInfoFragment for the packet
 * from AccountHelper.getProsensePacket, and acts as ScreenNavigator for its children. CreateView
 * picks the mode from AppUtils.isDualMode and stores it in useSwipeLayout, and navigate,
 * onBackPressed and the home button then branch on that flag. In dual mode both fragments go into
 * a SwipeLayout. Otherwise they share one FrameLayout, and the info screen is pushed over the list
 * through the child back stack. Network and server errors open the same error dialog, and a
 * successful DataAuth response sets up the account.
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

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.ui.SwipeLayout;
import ru.brivarix.ott.widget.CustomDialogBuilder;

/**
 * Two-pane or stacked container for the packet list and the packet from AccountHelper.getProsensePacket(); unlike
 * SettingsContainerFragment it does not register as response listener.
 */
public final class ProsensePacketContainerFragment extends BaseTabFragment implements ScreenNavigator, ResponseHandler.ResponseListener {
	/**
	 * Id given to the stacked-mode FrameLayout so that child transactions can add to it and
	 * replace in it; SettingsContainerFragment uses the same value.
	 */
	private static final int MENU_CONTAINER_ID = 256645854;
	private SwipeLayout swipeLayout;
	private boolean useSwipeLayout;
	/**
	 * Taken from the "back_window" argument, and stays -1 when that argument is absent.
	 */
	private int backWindow = -1;

	private void showErrorDialog() {
		CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
		// Both error callbacks show this bad-token message; the OK button goes to the shared
		// dismiss listener, and no cancel listener is set here.
		builder.setTitle(R.string.error).setMessage(R.string.bad_token_error).setOkButton(R.string.exit_dialog_ok)
		.setCancelButton(R.string.exit_dialog_cancel).setOkListener(ProsenseDismissClickListener.getInstance());
		builder.show();
	}

	// nothing to do when the error dialog is confirmed
	static void onDismiss() {
	}

	@Override
	protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		if (args != null && args.containsKey("back_window")) {
			backWindow = args.getInt("back_window", -1);
		}

		View content = null;
		useSwipeLayout = AppUtils.isDualMode(getActivity());
		if (useSwipeLayout) {
			FragmentActivity activity = getActivity();
			swipeLayout = new SwipeLayout(activity);

			final PacketsListFragment menuFragment = new PacketsListFragment();
			Bundle arguments = new Bundle();
			// The list gets only the packet id while the content pane gets the whole packet, so
			// both panes are built from the same AccountHelper packet.
			arguments.putSerializable("packet_id", AccountHelper.getProsensePacket().getId());
			menuFragment.setArguments(arguments);
			final Fragment contentFragment;

			contentFragment = new ProsensePacketInfoFragment();
			arguments = new Bundle();
			arguments.putSerializable("packet", AccountHelper.getProsensePacket());
			contentFragment.setArguments(arguments);

			swipeLayout.setFragments(getChildFragmentManager(), menuFragment, contentFragment, 50);
			content = swipeLayout;
		} else {

			FrameLayout root = new FrameLayout(getActivity());
			root.setId(MENU_CONTAINER_ID);
			PacketsListFragment menuFragment = new PacketsListFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("packet_id", AccountHelper.getProsensePacket().getId());
			menuFragment.setArguments(arguments);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(MENU_CONTAINER_ID, menuFragment);
			transaction.commitAllowingStateLoss();
			Bundle packetArgs = new Bundle();
			packetArgs.putSerializable("packet", AccountHelper.getProsensePacket());
			// The info fragment replaces the list in MENU_CONTAINER_ID and goes on the back stack,
			// so Back returns to the list added just above.
			navigate(this, ProsensePacketInfoFragment.class, packetArgs, true);
			content = root;
		}
		return content;
	}

	@Override
	public void navigate(Fragment currentFragment, Class<? extends Fragment> newFragmentClass, Bundle args, boolean addToStack) {
		try {
			// newInstance needs an accessible no-argument constructor on the target class.
			Fragment fragment = newFragmentClass.newInstance();
			if (args != null) {
				fragment.setArguments(args);
			}
			if (useSwipeLayout) {
				// A push from the fragment currently in front takes the short form; a push from
				// any other fragment passes 50 and honours addToStack.
				if (swipeLayout.isCurrent(currentFragment)) {
					swipeLayout.pushFragment(getChildFragmentManager(), fragment, true);
				} else {
					swipeLayout.pushFragment(getChildFragmentManager(), fragment, 50, addToStack);
				}
			} else {
				// In stacked mode every navigation replaces the container content and is added to
				// the back stack, whatever addToStack says.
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
		// Back first undoes child navigation, then lets the swipe layout handle it, and returns
		// false when neither has anything to undo, leaving the press to the caller.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		} else {
			if (swipeLayout != null) {
				return swipeLayout.handleBack();
			} else {
				return false;
			}
		}
	}

	@Override
	public void onNetworkError(NetResponse response) {
		showErrorDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home mirrors Back, but with nothing left to undo it finishes the host activity.
			if (useSwipeLayout && swipeLayout.handleBack()) {
				if (backWindow >= 0) {
				}
			} else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRedirect(NetResponse response) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The server's redirect URL is handed to whatever app handles ACTION_VIEW for it.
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
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSuccess(NetResponse response) {
		// Only successful DataAuth responses are acted on; all others are ignored.
		if (response.data != null && response.data instanceof DataAuth) {
			DataAuth authInfo = (DataAuth)response.data;
			if (authInfo.isOk()) {
				// With stored credentials the login account is selected and the purchase login and
				// password are saved again; otherwise the Google Play account mode is set. In both
				// cases the application is then told that the user is authorized.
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
