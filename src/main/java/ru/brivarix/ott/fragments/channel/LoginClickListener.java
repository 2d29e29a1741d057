/*
 * Click listener that keeps a Context and, on every click, passes it to
 * AppUtils.openAddGoogleAccount; ProsensePacketInfoFragment uses it as the continue action of its
 * billing-failure dialog.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Context;
import android.view.View;

import ru.brivarix.ott.AppUtils;

final class LoginClickListener implements View.OnClickListener {
	private final Context context;

	private LoginClickListener(final Context context) {
		this.context = context;
	}

	public static View.OnClickListener create(final Context context) {
		return new LoginClickListener(context);
	}

	@Override
	public final void onClick(final View view) {
		AppUtils.openAddGoogleAccount(context);
	}
}
