/*
 * Dual-mode program button: shows the program layout and, on first use only, sets programLoaded
 * and requests the SelectedDay.ONE schedule, using the same flag as the options-menu toggle.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

import ru.brivarix.ott.controller.ProgrammCache;

final class ProgramButtonListener implements android.view.View.OnClickListener {

	private ChannelInfoFragment fragment;

	ProgramButtonListener(ChannelInfoFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		fragment.infoLayout.setVisibility(View.GONE);
		fragment.programLayout.setVisibility(View.VISIBLE);
		if (!fragment.programLoaded) {
			fragment.programLoaded = true;
			fragment.setSelectedDay(ProgrammCache.SelectedDay.ONE);
		}
	}
}
