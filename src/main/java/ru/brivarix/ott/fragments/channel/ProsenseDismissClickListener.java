/*
 * Provides one shared, stateless click listener that only forwards clicks to
 * ProsensePacketContainerFragment.onDismiss, used as the OK action of that fragment's error
 * dialog.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

final class ProsenseDismissClickListener implements View.OnClickListener {
	private static final ProsenseDismissClickListener INSTANCE = new ProsenseDismissClickListener();

	private ProsenseDismissClickListener() {
	}

	public static View.OnClickListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onClick(View v) {
		ProsensePacketContainerFragment.onDismiss();
	}

}
