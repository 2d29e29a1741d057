/*
 * Click listener that, on click, has the fragment start MainActivity with the action string
 * ru.brivarix.ott.actions.LOGOUT, using the stored context to build the Intent.
 * PacketItemClickListener attaches it to the OK button of the dialog it shows to accounts that may
 * not open a gated packet.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.brivarix.ott.ui.MainActivity;

final class LogoutClickListener implements View.OnClickListener {
	private final Context context;
	private final PacketsListFragment fragment;

	private LogoutClickListener(final PacketsListFragment fragment, final Context context) {
		this.context = context;
		this.fragment = fragment;
	}

	public static View.OnClickListener create(final PacketsListFragment fragment, final Context context) {
		return new LogoutClickListener(fragment, context);
	}

	@Override
	public final void onClick(final View view) {
		// noinspection ConstantConditions
		fragment.startActivity(new Intent(context, MainActivity.class).setAction("ru.brivarix.ott.actions.LOGOUT"));
	}
}
