/*
 * Shows a tablet TV timeline: a channel list beside a horizontally scrolling grid of one selected
 * day's programmes, with a day menu, a home or mobile TV tab and record and reminder screens.
 * Network callbacks and data changes call refreshTimeline, which posts message 1 to a handler; the
 * handler inflates the day's grid, sizes it by the day's time span, builds both adapters and wires
 * click, scroll and sync listeners. fillScheduleList then overlays recording schedules that fall
 * within the day. While the current day is shown, a minute-aligned tick posted on the title layout
 * moves the now marker and scrolls along with it.
 */
package ru.brivarix.ott.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.text.format.Time;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.AccountHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.adapters.ChannelListAdapter;
import ru.brivarix.ott.adapters.ScheduleAdapter;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ListingsHandler;
import ru.brivarix.ott.net.data.ScheduleHandler;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.RecordTVActivity;
import ru.brivarix.ott.ui.RemindersActivity;
import ru.brivarix.ott.utils.DayIconFactory;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;
import ru.brivarix.ott.widget.HorisontalLayout;
import ru.brivarix.ott.widget.SyncScrollListener;
import ru.brivarix.ott.widget.TimeTitleLayout;

public final class TimelineTabletFragment extends TvProgrammFragment implements TvProgrammFragment.OnProgrammDataListener {
   /**
    * All SelectedDay values in enum order; index i pairs with menuIds entry i, so there must be no
    * more days than the eight menu ids.
    */
   private ProgrammCache.SelectedDay[] days;
   private ListView timelineList;
   private Time time = new Time();
   private TabLayout tabLayout;
   private TimeTitleLayout titleLayout;
   private Handler handler;
   private Runnable timeTickRunnable;
   /**
    * Recording schedules from the last RDVR_GET_SHEDULE_LIST response; while null,
    * fillScheduleList reloads channels instead of overlaying.
    */
   private ScheduleHandler scheduleData;
   private boolean hasIptv;
   private boolean hasMaster;
   /**
    * Unique series count from the record list, shown in the record menu title.
    */
   private int recordCount;
   private TextView emptyMsgView;
   private List<Integer> menuIds;
   private MenuItem recordMenuItem;
   /**
    * Source of per-day programmes and schedule maps, set in onActivityCreated from the
    * application's resource manager.
    */
   private AppUtils scheduleCache;
   /**
    * Elapsed-realtime time of the last edge-scroll day switch, read and written by
    * ScheduleScrollListener.
    */
   long lastScrollTime;
   HorisontalLayout scrollLayout;
   ListView channelList;
   private ScheduleAdapter scheduleAdapter;
   ChannelListAdapter channelAdapter;
   /**
    * Set from onStart and cleared in onStop and onDetach, so getInstance returns null while the
    * fragment is stopped.
    */
   private static TimelineTabletFragment instance;
   /**
    * Channel list position saved before a day switch; position 0 means there is nothing to
    * restore.
    */
   int savedScrollTop;
   int savedScrollPosition;
   /**
    * Shared with both adapters whenever the TV kind changes.
    */
   private SparseBooleanArray expandedFlags;

   public TimelineTabletFragment() {
      this.savedScrollTop = 0;
      this.savedScrollPosition = 0;
      this.expandedFlags = new SparseBooleanArray();
      // Day menu ids in menu order; an id's index is the day ordinal used when checking and
      // handling the day menu.
      this.menuIds = new ArrayList<>(8);
      this.menuIds.add(Integer.valueOf(R.id.menu_1));
      this.menuIds.add(Integer.valueOf(R.id.menu_2));
      this.menuIds.add(Integer.valueOf(R.id.menu_3));
      this.menuIds.add(Integer.valueOf(R.id.menu_4));
      this.menuIds.add(Integer.valueOf(R.id.menu_5));
      this.menuIds.add(Integer.valueOf(R.id.menu_6));
      this.menuIds.add(Integer.valueOf(R.id.menu_7));
      this.menuIds.add(Integer.valueOf(R.id.menu_8));
      this.days = ProgrammCache.SelectedDay.values();
      final TimelineTabletFragment fragment = this;
      // message 1 rebuilds the timeline for the selected day
      this.handler = new Handler() {
         @Override
         public final void handleMessage(Message message) {
            switch(message.what) {
            case 1:
               ProgrammCache.SelectedDay day = fragment.getSelectedDay();
               // Each rebuild drops the old grid and inflates a fresh timeline_item, replacing the
               // stored list, empty view and title references.
               fragment.scrollLayout.removeAllViews();
               View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.timeline_item, fragment.scrollLayout);
               fragment.timelineList = view.findViewById(R.id.list);
               fragment.emptyMsgView = view.findViewById(R.id.empty_msg);
               fragment.titleLayout = view.findViewById(R.id.time_title_layout);
               ListingsHandler program = fragment.scheduleCache.getDayProgram(day);
               // With no programme cached for the day only the empty message shows, and the rest
               // of the build, including adapters and the tick, is skipped.
               if(program == null) {
                  fragment.setEmptyState(true);
                  return;
               }

               fragment.setEmptyState(false);
               fragment.scrollLayout.setScrollTarget(fragment.timelineList);
               // Horizontal scroll returns to the start while the vertical offset is kept.
               fragment.scrollLayout.scrollTo(0, fragment.scrollLayout.getScrollY());
               fragment.scrollLayout.resetScrollStart();
               // The last argument is true only for the first day, ONE.
               fragment.titleLayout.setRange(program.startTime, program.endTime, day == ProgrammCache.SelectedDay.ONE);
               fragment.titleLayout.invalidate();
               long baseMillis = fragment.titleLayout.getBaseTime().toMillis(true);
               Calendar calendar = Calendar.getInstance();
               calendar.setTimeInMillis(program.endTime.getMillis());
               // Grid width in pixels is the span from the title's base time to the programme end,
               // times pixelsPerMinute, but never narrower than the screen; e.g. 24 hours at 5 px
               // per minute gives 1440 × 5 = 7200 px.
               int width = Math.max((int)((calendar.getTimeInMillis() - baseMillis) * TimeTitleLayout.pixelsPerMinute / 60000L), fragment.mainActivity.getResources().getDisplayMetrics().widthPixels);
               TimelineTabletFragment.setViewWidth(fragment.timelineList, width);
               TimelineTabletFragment.setViewWidth(fragment.titleLayout, width);
               // Both adapters are built over this same map.
               Map<Integer, List<DataShedule>> scheduleMap = fragment.scheduleCache.getScheduleMap(day);
               fragment.timelineList.setItemsCanFocus(true);
               fragment.timelineList.setSoundEffectsEnabled(false);
               fragment.channelList.setOnItemClickListener(new ChannelClickListener(fragment));
               // The previous build's listener and rows are dropped, so each scroll reaches one set.
               fragment.scrollLayout.clearScrollListeners();
               fragment.scrollLayout.addScrollListener(new ScheduleScrollListener(fragment));
               fragment.mainActivity.getApplicationContext();
               // Keeps the channel list and the timeline list scrolling vertically in step.
               SyncScrollListener syncListener = new SyncScrollListener(fragment.channelList, fragment.timelineList);
               syncListener.enableSync();
               fragment.channelAdapter = new ChannelListAdapter(fragment.mainActivity, scheduleMap, SimpleResourceManager.getManifest(), fragment.kindOfTv);
               fragment.channelList.setAdapter(fragment.channelAdapter);
               fragment.scheduleAdapter = new ScheduleAdapter(fragment, scheduleMap, SimpleResourceManager.getManifest(), fragment.kindOfTv, fragment.scrollLayout);
               fragment.scheduleAdapter.setTimeTitleLayout(fragment.titleLayout);
               fragment.scheduleAdapter.setSelectedDay(day);
               fragment.timelineList.setAdapter(fragment.scheduleAdapter);
               // The saved position is applied once and reset, so later rebuilds do not reuse it.
               if(fragment.savedScrollPosition != 0) {
                  syncListener.syncScrollTo(fragment.savedScrollPosition, fragment.savedScrollTop);
                  fragment.savedScrollTop = 0;
                  fragment.savedScrollPosition = 0;
               }

               // The earlier tick is removed first so at most one stays pending from here, and a
               // new one starts only when the title layout reports isNow.
               fragment.cancelTimeTick();
               if(fragment.titleLayout.isNow()) {
                  fragment.scheduleTimeTick();
               }

               // Overlays recording schedules once the new schedule adapter exists.
               fragment.fillScheduleList();
            default:
            }
         }
      };
      // moves the "now" marker and keeps it in view
      this.timeTickRunnable = new Runnable() {
         @Override
         public final void run() {
            try {
               // When hidden the marker is left alone, but the tick is still rescheduled below and
               // keeps running until cancelled.
               if(fragment.isVisible()) {
                  try {
                     int oldNowX = fragment.titleLayout.getNowX();
                     fragment.titleLayout.refresh();
                     int newNowX = fragment.titleLayout.getNowX();
                     int scrollX = fragment.scrollLayout.getScrollX();
                     int width = fragment.scrollLayout.getWidth();
                     // Work happens only when the marker moved; then schedules refresh and the
                     // scroll start shifts by the same delta.
                     if(oldNowX != newNowX) {
                        fragment.titleLayout.invalidate();
                        int delta = newNowX - oldNowX;
                        fragment.scheduleAdapter.updateSchedules();
                        fragment.scrollLayout.offsetScrollStart(delta);
                        // The view follows when the old marker sat in the right half of the
                        // viewport, or when it was visible and the new one passes the right side;
                        // e.g. scrollX 1000, width 800: old 1500 lies in 1400..1800, so the view
                        // scrolls by delta.
                        if(width / 2 + scrollX <= oldNowX && oldNowX <= scrollX + width) {
                           fragment.scrollLayout.scrollBy(delta, 0);
                        } else if(scrollX <= oldNowX && oldNowX <= scrollX + width && newNowX >= scrollX + width) {
                           fragment.scrollLayout.scrollBy(delta, 0);
                        }
                     }
                  } catch (Exception ignored) {
                  }
               }

               // Reached even if the update above threw, so one failure does not stop the minute
               // tick.
               fragment.scheduleTimeTick();
            } catch (Exception ignored) {
            }

         }
      };
   }

   /**
    * Writes into the view's existing layout params, so the view must already have params from its
    * parent.
    */
   private static void setViewWidth(View view, int width) {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.width = width;
      view.setLayoutParams(params);
      view.requestLayout();
   }

   private void setEmptyState(boolean empty) {
      this.emptyMsgView.setVisibility(empty?View.VISIBLE:View.GONE);
      this.channelList.setVisibility(empty?View.GONE:View.VISIBLE);
   }

   public static TimelineTabletFragment getInstance() {
      return instance;
   }

   /**
    * Title is the record label, padding spaces, then the count, or a dash when the count is zero
    * or less; e.g. 3 gives the label, spaces and 3.
    */
   private String buildRecordMenuTitle() {
      StringBuilder builder = new StringBuilder(this.getString(R.string.timeline_menu_record));
      builder.append("          ");
      if(this.recordCount > 0) {
         builder.append(String.valueOf(this.recordCount));
      } else {
         builder.append("-");
      }

      return builder.toString();
   }

   /**
    * Overlays only for accounts with both master and IPTV; without schedule data it starts a
    * reload, and unauthorized accounts get the overlay cleared. Any exception ends the call
    * quietly.
    */
   private void fillScheduleList() {
      try {
         if(this.hasMaster && this.hasIptv) {
            if(this.scheduleData == null) {
               this.reloadChannels();
            } else {
               if(AccountHelper.isAuthorized(this.mainActivity)) {
                  List<DataExtSchedule> entries = this.scheduleData.entries;
                  ListingsHandler program = this.scheduleCache.getDayProgram(this.getSelectedDay());
                  List<DataExtSchedule> extList = new ArrayList<>();
                  for(DataExtSchedule schedule : entries) {
                     // A schedule is kept when its start or its end lies strictly inside the day's
                     // range; one spanning the whole day, or touching a bound exactly, is not
                     // kept.
                     if(schedule.startUtc.isAfter(program.startTime) && schedule.startUtc.isBefore(program.endTime)
                           || schedule.endUtc.isAfter(program.startTime) && schedule.endUtc.isBefore(program.endTime)) {
                        extList.add(schedule);
                     }
                  }

                  // An empty filtered list leaves the adapter's earlier overlay in place.
                  if(!extList.isEmpty()) {
                     this.scheduleAdapter.setExtSchedules(extList);
                  }
               } else {
                  this.scheduleAdapter.setExtSchedules(null);
               }

               this.scheduleAdapter.updateSchedules();
            }
         }
      } catch (Exception ignored) {
      }

   }

   private void refreshTimeline() {
      // The rebuild is posted rather than run inline, and the options menu is rebuilt so the day
      // check and titles match.
      this.handler.sendEmptyMessage(1);
      this.mainActivity.invalidateOptionsMenu();
   }

   /**
    * Aligns the tick to about one second past the next minute: at second 0 or 1 the delay is a
    * full 60 s, otherwise 61 minus the second; e.g. at second 45 it is 16 s.
    */
   private void scheduleTimeTick() {
      this.time.setToNow();
      int second = this.time.second;
      int delay = 60000;
      if(second > 1) {
         delay = (61 - this.time.second) * 1000;
      }

      this.titleLayout.postDelayed(this.timeTickRunnable, (long)delay);
   }

   private void cancelTimeTick() {
      // The tick is posted on the title layout, so it is removed there; before the first build
      // there is no layout and nothing to cancel.
      if(this.titleLayout != null) {
         this.titleLayout.removeCallbacks(this.timeTickRunnable);
      }

   }

   @Override
   public final View CreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      // Only inflates the layout and keeps the tab bar; the other views are found in
      // onActivityCreated.
      View view = inflater.inflate(R.layout.timeline_layout_main, group, false);
      this.tabLayout = view.findViewById(R.id.tabs);
      return view;
   }

   @Override
   protected final void setKindOfTv(KindOfTV kindOfTv) {
      // Before the first build both adapters are null, so only the parent records the kind.
      super.setKindOfTv(kindOfTv);
      if(this.scheduleAdapter != null) {
         this.scheduleAdapter.setKindOfTv(this.expandedFlags, kindOfTv);
      }

      if(this.channelAdapter != null) {
         this.channelAdapter.setKindOfTv(this.expandedFlags, kindOfTv);
      }

   }

   public final void reloadChannels() {
      // Refresh is disabled until a success, network-error or server-error callback turns it back
      // on.
      this.mainActivity.setRefreshEnabled(false);
      this.refresh();
   }

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      ActionBar actionBar = this.getActionBar();
      if(actionBar != null) {
         actionBar.show();
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setDisplayShowHomeEnabled(true);
         actionBar.setTitle(R.string.timeline_title);
      }

      this.setHasOptionsMenu(true);
      this.hasMaster = SimpleResourceManager.getInstance(this.getActivity()).getAuthData().hasMaster;
      this.hasIptv = SimpleResourceManager.getInstance(this.getActivity()).getAuthData().hasIptv;
      this.scheduleCache = ((BeelineApplication)this.mainActivity.getApplication()).getResourceManager();
      View view = this.getView();
      this.channelList = view.findViewById(R.id.channelList);
      this.emptyMsgView = view.findViewById(R.id.empty_msg);
      this.scrollLayout = view.findViewById(R.id.horisontal_scroll);
      // Registers itself as the parent's data listener, so onDataChanged rebuilds the timeline.
      this.listener = this;
      this.setSelectedDay(ProgrammCache.SelectedDay.ONE);
      MainActivity.setOverscrollColor(this.mainActivity, this.getResources().getColor(R.color.main_color));
      // The listener is set before the tab is added, so selecting the first added tab reaches
      // setKindOfTv.
      this.tabLayout.setOnTabSelectedListener(new TabSelectListener(this));
      TabLayout.Tab tab;
      // Only one tab is added: home TV for IPTV accounts, mobile TV otherwise.
      if(SimpleResourceManager.getInstance(this.getActivity()).getAuthData().hasIptv) {
         tab = this.tabLayout.newTab();
         this.tabLayout.addTab(tab.setText(R.string.timeline_btn_home_video).setTag(KindOfTV.HomeTV));
      } else {
         tab = this.tabLayout.newTab();
         this.tabLayout.addTab(tab.setText(R.string.timeline_btn_mobile_video).setTag(KindOfTV.MobileTV));
      }

   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 100 carries a schedule in extras: result 2 starts a single or series recording,
      // result 3 removes a scheduled one; statuses refresh for any result.
      if(requestCode == 100) {
         if(resultCode == 2) {
            DataShedule schedule = (DataShedule)data.getSerializableExtra("AboutTVActivity.EXTRA_DATA");
            if(data.getBooleanExtra("AboutTVActivity.EXTRA_RECORD_SERIES", false)) {
               this.programmTask.startSeriesRecord(schedule);
            } else {
               this.programmTask.startRecord(schedule);
            }
         } else if(resultCode == 3) {
            DataExtSchedule extSchedule = (DataExtSchedule)data.getSerializableExtra("AboutTVActivity.EXTRA_SCHEDULED");
            if(extSchedule.isSeries) {
               this.programmTask.removeSeriesSchedule(extSchedule);
            } else {
               this.programmTask.removeSchedule(extSchedule);
            }
         }

         this.scheduleAdapter.updateStatus();
      } else if(requestCode == 101) {
         // Request 101 reloads the record list only on OK; request 102 refreshes statuses for any
         // result.
         if(resultCode == Activity.RESULT_OK) {
            this.programmTask.fetchRecord();
         }
      } else if(requestCode == 102) {
         this.scheduleAdapter.updateStatus();
      }

   }

   @Override
   public final void onAuthError(NetResponse response) {
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      boolean recordVisible = true;
      inflater.inflate(R.menu.timeline_menu, menu);
      // Checks the menu entry whose index matches the selected day's ordinal.
      menu.findItem(this.menuIds.get(this.getSelectedDay().ordinal()).intValue()).setChecked(true);
      menu.findItem(R.id.menu_timeline_record).setVisible(this.hasMaster && this.hasIptv);
      MenuItem dateItem = menu.findItem(R.id.menu_date);
      if(dateItem != null) {
         dateItem.setIcon(DayIconFactory.getDayIcon(this.getActivity(), this.getSelectedDay().getDayInt()));
      }

      if(menu != null && menu.findItem(R.id.menu_timeline_record) != null) {
         MenuItem recordItem = menu.findItem(R.id.menu_timeline_record);
         // The record item shows only when authorized and the account has both master and IPTV.
         if(!AccountHelper.isAuthorized(this.mainActivity) || !this.hasMaster || !this.hasIptv) {
            recordVisible = false;
         }

         recordItem.setVisible(recordVisible);
      }

      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public final void onDestroyView() {
      this.resetNavigation();
      super.onDestroyView();
   }

   @Override
   public final void onDetach() {
      super.onDetach();
      this.cancelTimeTick();
      instance = null;
   }

   @Override
   public final void onNetworkError(NetResponse response) {
      // After a network or server error the timeline is still rebuilt from cached data and refresh
      // is re-enabled.
      super.onNetworkError(response);
      this.refreshTimeline();
      this.mainActivity.setRefreshEnabled(true);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case android.R.id.home:
         if(this.mainActivity instanceof MainActivity) {
            ((MainActivity)this.mainActivity).openMenu();
         }
         break;
      case R.id.menu_1:
      case R.id.menu_2:
      case R.id.menu_3:
      case R.id.menu_4:
      case R.id.menu_5:
      case R.id.menu_6:
      case R.id.menu_7:
      case R.id.menu_8:
         // A menu id's position in menuIds picks the day at the same index.
         this.setSelectedDay(this.days[this.menuIds.indexOf(Integer.valueOf(item.getItemId()))]);
         break;
      case R.id.menu_timeline_alarm:
         Intent remindersIntent = new Intent(this.mainActivity, RemindersActivity.class);
         this.startActivityForResult(remindersIntent, 102);
         break;
      case R.id.menu_timeline_record:
         Intent recordIntent = new Intent(this.mainActivity, RecordTVActivity.class);
         this.startActivityForResult(recordIntent, 101);
         break;
      default:
         break;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public final void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      for(int index = 0; index < this.days.length; ++index) {
         // Day titles are set each time the menu is prepared.
         menu.findItem(this.menuIds.get(index).intValue()).setTitle(this.days[index].getDayString(this.getActivity().getApplicationContext()));
      }

      // The menu must contain the record item, as its title is set without a null check.
      this.recordMenuItem = menu.findItem(R.id.menu_timeline_record);
      this.recordMenuItem.setTitle(this.buildRecordMenuTitle());
   }

   @Override
   public final void onRedirect(NetResponse response) {
      // Opens the redirect URL with a view intent and closes the host activity.
      this.startActivity((new Intent("android.intent.action.VIEW")).setData(Uri.parse(response.redirectUrl)));
      this.getActivity().finish();
   }

   @Override
   public final void onServerError(String message, NetResponse response) {
      super.onServerError(message, response);
      this.refreshTimeline();
      this.mainActivity.setRefreshEnabled(true);
   }

   @Override
   public final void onStart() {
      super.onStart();
      // On return the tick runs after 50 ms so the marker catches up; later ticks align to the
      // minute.
      if(this.titleLayout != null && this.titleLayout.isNow()) {
         this.titleLayout.postDelayed(this.timeTickRunnable, 50L);
      }

      instance = this;
   }

   @Override
   public final void onStop() {
      super.onStop();
      instance = null;
      this.cancelTimeTick();
   }

   @Override
   public final void onSuccess(NetResponse response) {
      super.onSuccess(response);
      this.mainActivity.setRefreshEnabled(true);
      if(response.requestType == RequestType.GET_TV_PROGRAMM) {
         // fillScheduleList runs now against the current adapter and again at the end of the
         // posted rebuild.
         this.refreshTimeline();
         this.fillScheduleList();
      } else if(response.requestType == RequestType.RDVR_GET_RECORD_LIST) {
         List<DataExtSchedule> entries = ((ScheduleHandler)response.data).entries;
         // Each series counts once; the count reaches the record menu title at the end of this
         // method.
         this.recordCount = AppUtils.countUniqueSeries(entries);
      } else if(response.requestType == RequestType.RDVR_GET_SHEDULE_LIST) {
         this.scheduleData = (ScheduleHandler)response.data;
         this.fillScheduleList();
      } else if(response.requestType != RequestType.RDVR_SHEDULE_RECORD && response.requestType != RequestType.RDVR_SHEDULE_SERIES_RECORD) {
         if(response.requestType == RequestType.RDVR_CANCEL_SHEDULE || response.requestType == RequestType.RDVR_CANCEL_SERIES_SHEDULE) {
            Toast.makeText(this.getActivity(), R.string.shedule_cancel_succes, Toast.LENGTH_SHORT).show();
            this.reloadChannels();
         }
      } else {
         // A record response carries the created schedule; a conflict shows a dialog if visible
         // and removes that schedule again.
         DataExtSchedule dataSchedule = (DataExtSchedule)response.data;
         if(dataSchedule.isConflicted) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this.mainActivity, false);
            builder = builder.setCancelable(false);
            builder = builder.setOkButton(R.string.exit_dialog_ok).setTitle(R.string.info_title).setMessage(R.string.shedule_error_conflict);
            builder = builder.setCancelOnTouchOutside(false);
            if(this.isVisible()) {
               builder.show();
            }

            this.mainActivity.setRefreshEnabled(false);
            if(dataSchedule.isSeries) {
               this.programmTask.removeSeriesSchedule(dataSchedule);
            } else {
               this.programmTask.removeSchedule(dataSchedule);
            }

            this.mainActivity.setRefreshEnabled(true);
         } else {
            String msg;
            int status = response.statusCode;
            // 201 means success, 401, 409, 412 and 500 map to configured error texts, and anything
            // else shows a generic message with the status.
            switch(status) {
            case 201:
               msg = this.getString(R.string.shedule_success);
               break;
            case 401:
               msg = AppUtils.getErrorMessage(ErrorType.HTTP_AUTH_ERROR, this.getActivity());
               break;
            case 409:
               msg = AppUtils.getErrorMessage(ErrorType.HTTP_ALREADY_PLANNED, this.getActivity());
               break;
            case 412:
               msg = AppUtils.getErrorMessage(ErrorType.HTTP_CANNOT_RECORD, this.getActivity());
               break;
            case 500:
               msg = AppUtils.getErrorMessage(ErrorType.HTTP_INTERNAL_ERROR, this.getActivity());
               break;
            default:
               msg = this.getString(R.string.shedule_error_unknown, status);
               break;
            }

            Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
            this.reloadChannels();
         }
      }

      // Updated after every response once the menu has been prepared.
      if(this.recordMenuItem != null) {
         this.recordMenuItem.setTitle(this.buildRecordMenuTitle());
      }

   }

   @Override
   public final void onDataChanged() {
      // Any data change from the parent triggers a full rebuild.
      this.refreshTimeline();
   }
}
