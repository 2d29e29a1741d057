/*
 * Dual-mode info button: shows the info layout and hides the program layout, leaving programLoaded
 * untouched.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

final class InfoButtonListener implements android.view.View.OnClickListener {

	private ChannelInfoFragment fragment;

	InfoButtonListener(ChannelInfoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		fragment.infoLayout.setVisibility(View.VISIBLE);
		fragment.programLayout.setVisibility(View.GONE);
	}
}
