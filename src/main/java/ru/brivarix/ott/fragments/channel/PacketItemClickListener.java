/*
 * Item-click handler for the list in PacketsListFragment. It reads the clicked Packet from the
 * fragment's list adapter. For some packets it checks the account type and may show a dialog
 * instead of opening the packet. Otherwise it puts the packet in a Bundle and asks the parent
 * fragment, which must implement ScreenNavigator, to open the matching info screen.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import ru.brivarix.ott.R;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.widget.CustomDialogBuilder;

final class PacketItemClickListener implements AdapterView.OnItemClickListener {
	private final PacketsListFragment fragment;

	private PacketItemClickListener(final PacketsListFragment fragment) {
		this.fragment = fragment;
	}

	public static AdapterView.OnItemClickListener create(final PacketsListFragment fragment) {
		return new PacketItemClickListener(fragment);
	}

	@Override
	public final void onItemClick(final AdapterView adapterView, final View view, final int pos, final long id) {
		final Packet packet = (Packet) fragment.listView.getAdapter().getItem(pos);
		final FragmentActivity activity = fragment.getActivity();
		// Gated packets are free non-public ones and the two special kinds flagged by isMegogo()
		// and isProsense(); paid or public packets skip the check. Authorized accounts that are
		// neither Google Play nor in either isVeon… state fall through the empty branch to
		// navigation.
		if ((PacketsListFragment.isFree(packet.getPricing()) && !packet.isPublic()) || packet.isMegogo() || packet.isProsense()) {
			if (com.arellomobile.mvp.AccountHelper.isAuthorized(activity) &&
					!com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(activity) && !com.arellomobile.mvp.AccountHelper.isVeonWithoutPurchase(activity) && !com.arellomobile.mvp.AccountHelper.isVeonWithPurchase(activity)) {
			} else {
				// Any other account gets a dialog whose OK button starts MainActivity with the
				// LOGOUT action via LogoutClickListener, and the click ends here without
				// navigating.
				final Context context = fragment.getActivity();
				final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(context, true);
				dialogBuilder
						.setTitle(fragment.getString(R.string.info_title))
						.setMessage(String.format(context.getString(R.string.packet_available_only_for_beeline_users), packet.getName()))
						.setCancelButton(R.string.billing_close)
						.setOkButton(R.string.authorize)
						.setOkListener(LogoutClickListener.create(fragment, context));
				dialogBuilder.show();
				return;
			}
		}
		// The packet travels as a Serializable under "packet", the key ProsensePacketInfoFragment reads
		// it from.
		final Bundle args = new Bundle();
		args.putSerializable("packet", packet);
		// The info screen class is chosen by packet kind, checked in this order, so a packet
		// flagged both ways would open PacketInfoMegogoFragment.
		if (packet.isMegogo()) {
			((ScreenNavigator) fragment.getParentFragment()).navigate(fragment, PacketInfoMegogoFragment.class, args, true);
		} else if (packet.isProsense()) {
			((ScreenNavigator) fragment.getParentFragment()).navigate(fragment, ProsensePacketInfoFragment.class, args, true);
		} else {
			((ScreenNavigator) fragment.getParentFragment()).navigate(fragment, PacketInfoFragment.class, args, true);
		}
	}
}
