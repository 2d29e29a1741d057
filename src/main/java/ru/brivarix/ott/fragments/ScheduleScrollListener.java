/*
 * Watches horizontal scrolling of the fragment's schedule area and changes the selected day when
 * the user holds the scroll at the right or left end. It saves the channel list's scroll spot
 * before the change so the rebuilt timeline can restore it. It also writes the fragment's
 * lastScrollTime to space out switches.
 */
package ru.brivarix.ott.fragments;

import android.os.SystemClock;

import ru.brivarix.ott.adapters.ScheduleAdapter;
import ru.brivarix.ott.controller.ProgrammCache;

final class ScheduleScrollListener implements ScheduleAdapter.OnScrollXChangedListener {
   private TimelineTabletFragment fragment;

   ScheduleScrollListener(TimelineTabletFragment fragment) {
      this.fragment = fragment;
   }

   // switches to the next or previous day when scrolled past an edge
   @Override
   public final void onScrollXChanged(int position) {
      long now = SystemClock.elapsedRealtime();
      // Largest scroll offset is the first child's width minus the viewport width; e.g. 3000 and
      // 1200 give 1800.
      int maxScrollX = this.fragment.scrollLayout.getChildAt(0).getMeasuredWidth() - this.fragment.scrollLayout.getMeasuredWidth();
      ProgrammCache.SelectedDay day = null;
      // A switch needs the exact end offset, the layout's edge flag and more than 1500 ms since
      // the last switch; if next() or previous() returns null nothing changes.
      if(this.fragment.scrollLayout.getScrollX() == maxScrollX && this.fragment.scrollLayout.isAtRightEdge() && Math.abs(now - this.fragment.lastScrollTime) > 1500L) {
         day = this.fragment.getSelectedDay().next();
      } else if(this.fragment.scrollLayout.getScrollX() == 0 && this.fragment.scrollLayout.isAtLeftEdge() && Math.abs(now - this.fragment.lastScrollTime) > 1500L) {
         day = this.fragment.getSelectedDay().previous();
      }

      if(day != null) {
         // The handler's rebuild applies this saved row and offset once, then resets both to zero.
         this.fragment.savedScrollTop = this.fragment.channelList.getChildAt(0).getTop();
         this.fragment.savedScrollPosition = this.fragment.channelList.getFirstVisiblePosition();
         this.fragment.setSelectedDay(day);
         this.fragment.lastScrollTime = now;
         // Clearing both edge flags means a fresh overscroll is needed before the next switch.
         this.fragment.scrollLayout.clearLeftEdge(false);
         this.fragment.scrollLayout.clearRightEdge(false);
      }

   }
}
