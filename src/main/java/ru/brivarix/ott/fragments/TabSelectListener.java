/*
 * Forwards tab selection to the fragment as the KindOfTV stored in the tab's tag; reselect and
 * unselect do nothing.
 */
package ru.brivarix.ott.fragments;

import android.support.design.widget.TabLayout;

import ru.brivarix.ott.net.KindOfTV;

final class TabSelectListener implements TabLayout.OnTabSelectedListener {
   private TimelineTabletFragment fragment;

   TabSelectListener(TimelineTabletFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onTabReselected(TabLayout.Tab tab) {
   }

   @Override
   public final void onTabSelected(TabLayout.Tab tab) {
      // The cast needs each added tab to carry a KindOfTV tag, as the fragment's tabs do.
      this.fragment.setKindOfTv((KindOfTV)tab.getTag());
   }

   @Override
   public final void onTabUnselected(TabLayout.Tab tab) {
   }
}
