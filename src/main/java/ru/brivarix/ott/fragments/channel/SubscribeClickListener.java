/*
 * Click handler for the subscribe button. It sets pendingSubscribe first, so a billing failure
 * that follows shows its dialog. It then hands the fragment's packet to the packet handler
 * obtained for the host CheckoutActivity.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

import ru.brivarix.ott.ui.CheckoutActivity;

final class SubscribeClickListener implements View.OnClickListener {
	private final ProsensePacketInfoFragment fragment;

	private SubscribeClickListener(final ProsensePacketInfoFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(final ProsensePacketInfoFragment fragment) {
		return new SubscribeClickListener(fragment);
	}

	@Override
	public final void onClick(final View view) {
		fragment.pendingSubscribe = true;
		com.arellomobile.mvp.AccountHelper.getPacketHandler((CheckoutActivity) fragment.getActivity()).handlePacket(fragment.packet, true);
	}
}
