/*
 * Builds the rows of a channel timeline list: a channel gets a schedule timeline row when the kind
 * of TV is HomeTV or its lot is available, and otherwise an activation row naming the packets that
 * carry it. Every timeline row is a SheduleItemLayout, and each one inflated is kept in layouts so
 * updateSchedules and updateStatus can push new ext schedules or reloaded reminders into visible
 * rows and redraw them without a rebind. setExtSchedules, setSelectedDay and setTimeTitleLayout
 * only store values that getView hands to a row when it binds, so they take effect on the next
 * bind. A press on an activation button marks the adapter activated, refreshes the list, then
 * opens the profile or plays the channel depending on the user type.
 */
package ru.brivarix.ott.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.ReminderManager;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.widget.HorisontalLayout;
import ru.brivarix.ott.widget.SheduleItemLayout;
import ru.brivarix.ott.widget.TimeTitleLayout;

public final class ScheduleAdapter extends BaseScheduleAdapter implements View.OnClickListener {
   private ReminderManager reminders;
   /**
    * Every timeline row inflated by getView; a row is added only when it is first created, so
    * recycled views are not added twice.
    */
   private List<SheduleItemLayout> layouts = new ArrayList<>();

   /**
    * View type ids returned by getItemViewType; they must stay in the range 0 to
    * getViewTypeCount() - 1.
    */
   private static int VIEW_TYPE_SCHEDULE = 0;
   private static int VIEW_TYPE_ACTIVATE = 1;
   private List<DataExtSchedule> extSchedules;
   private ProgrammCache.SelectedDay selectedDay;
   private HorisontalLayout horizontalLayout;
   private TimeTitleLayout timeTitle;
   /**
    * Format strings read once here, both filled with the channel name and then one packet name or
    * the joined packet names.
    */
   private String packetMessage;
   private String packetsMessage;
   private BaseTabFragment fragment;

   public ScheduleAdapter(BaseTabFragment parent, Map<Integer, List<DataShedule>> schedulesByStation, DataManifest2 manifest, KindOfTV kindOfTV, HorisontalLayout horizontalLayout) {
      super(parent.getActivity(), schedulesByStation, manifest, kindOfTV, false);
      this.horizontalLayout = horizontalLayout;

      this.fragment = parent;
      packetMessage = parent.getString(R.string.activate_msg_packet_with_ch);
      packetsMessage = parent.getActivity().getString(R.string.activate_msg_packets_with_ch);

      // One reminder manager is shared by every timeline row, so a reload in updateStatus reaches
      // all of them.
      this.reminders = new ReminderManager(parent.getActivity());
   }

   public final void setExtSchedules(List<DataExtSchedule> aExtSchedules) {
      extSchedules = aExtSchedules;
   }

   public final void setSelectedDay(ProgrammCache.SelectedDay aSelectedDay) {
      selectedDay = aSelectedDay;
   }

   public final void setTimeTitleLayout(TimeTitleLayout aTimeTitle) {
      timeTitle = aTimeTitle;
   }

   /**
    * Calling setExtSchedules and then this method refreshes rows already on screen; rows bound
    * later get the new list from getView.
    */
   public final void updateSchedules() {
      if (layouts == null) {
         return;
      }
      for (SheduleItemLayout sil : layouts) {
         sil.setExtSchedules(extSchedules);
         sil.invalidate();
      }
   }

   public final void updateStatus() {
      // Reloads before the loop so every row receives the refreshed reminders before it redraws.
      reminders.reloadReminders();
      if (layouts == null) {
         return;
      }
      for (SheduleItemLayout sil : layouts) {
         sil.setReminders(reminders);
         sil.invalidate();
      }
   }

   @Override
   public final int getItemViewType(int position) {
      // Only non-HomeTV channels with isLotAvailable false get the activation row; a HomeTV
      // channel with isLotAvailable false still gets a timeline.
      if (kindOfTV != KindOfTV.HomeTV) {
         if (!channels.get(position).isLotAvailable) {
            return VIEW_TYPE_ACTIVATE;
         }
         return VIEW_TYPE_SCHEDULE;
      }
      return VIEW_TYPE_SCHEDULE;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      DataChannel channel = channels.get(position);

      int type = getItemViewType(position);

      // A recycled view is reused as it is; the list only passes back a convertView of the same
      // type because getItemViewType and getViewTypeCount agree.
      if (convertView == null) {
         if (type == VIEW_TYPE_SCHEDULE) {
            convertView = inflater.inflate(R.layout.timeline_list_tablet_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            layouts.add(holder.layout);
         } else {
            convertView = inflater.inflate(R.layout.activate_list_item, null);

            View v = convertView.findViewById(R.id.btn_activate);
            // The adapter itself handles the button; the channel it acts on is set as the button's
            // tag while binding below.
            v.setOnClickListener(this);
         }
      }

      if (type == VIEW_TYPE_SCHEDULE) {
         ViewHolder holder = (ViewHolder) convertView.getTag();

         // A station with no schedule entry gets an empty timeline.
         List<DataShedule> shedules = getChannelSchedules(channel);

         // When shedules is null none of the setters below run and the row is not invalidated.
         if (shedules != null) {
            for (DataShedule ds : shedules) {
               // Each entry is pointed back at its channel before the layout receives the list.
               ds.channel = channel;
            }

            holder.layout.setTimeTitle(timeTitle);
            holder.layout.setFragment(fragment);
            holder.layout.setHorisontalLayout(horizontalLayout);
            holder.layout.setExtSchedules(extSchedules);
            holder.layout.setReminders(reminders);

            holder.layout.setScheduleData(shedules, selectedDay, kindOfTV);

            holder.layout.invalidate();
         }

      } else {
         TextView txtNoPacket = (TextView) convertView.findViewById(R.id.text2);
         View btnPacketActivate = convertView.findViewById(R.id.btn_activate);

         TextView tv = (TextView) convertView.findViewById(R.id.text1);
         boolean packetFound = false;
         List<Packet> channelPackets = getChannelPackets(channel);
         // With no packets the text depends only on whether the account is authorized, and
         // packetFound stays false so the hint and button are hidden.
         if (channelPackets.size() == 0) {
            tv.setText(com.arellomobile.mvp.AccountHelper.isAuthorized(context) ? R.string.channel_available_in_multiscreen : R.string.channel_not_available);

         } else {
            if (channelPackets.size() == 1) {
               Packet packet = channelPackets.get(0);

               // A null packet fills the second placeholder with an empty string.
               tv.setText(String.format(packetMessage, channel.name, packet == null ? "" : packet.getName()));
            } else {
               // A separator follows every name but the last packet's, e.g. "A, B".
               String packetNames = "";
               for (int i = 0; i < channelPackets.size(); i++) {
                  Packet packet = channelPackets.get(i);
                  // A packet's name is added once for each matching id in channel.packets; with
                  // packets A(1) and B(2) and channel.packets holding only 2, the loop yields "B".
                  for (int packetId : channel.packets) {
                     if (packet.getId() == packetId) {
                        packetNames += packet.getName();
                        if (i + 1 < channelPackets.size()) packetNames += ", ";
                     }
                  }

               }
               tv.setText(String.format(packetsMessage, channel.name, packetNames));
            }
            packetFound = true;

         }

         if (packetFound) {
            // activated is set in onClick, so after any activation press every activation row
            // shows activate_msg_3 rather than activate_msg_2.
            txtNoPacket.setText(activated ? R.string.activate_msg_3 : R.string.activate_msg_2);
            txtNoPacket.setVisibility(View.VISIBLE);

            // onClick reads this tag back to choose the channel to open or play.
            btnPacketActivate.setTag(channel);
            btnPacketActivate.setVisibility(View.VISIBLE);
         } else {
            txtNoPacket.setVisibility(View.INVISIBLE);
            btnPacketActivate.setVisibility(View.INVISIBLE);
         }

      }

      return convertView;
   }

   @Override
   public final int getViewTypeCount() {
      return 2;
   }

   @Override
   public final void onClick(View v) {
      if (v.getId() == R.id.btn_activate) {
         // The flag and refresh come before navigation so all activation rows switch their
         // message.
         activated = true;
         notifyDataSetChanged();

         // Users whose auth data userType equals "Mobile" go to the profile with the channel and
         // the TV menu as the screen to return to; all others start playback of the tagged
         // channel.
         if ("Mobile".equals(SimpleResourceManager.getInstance(null).getAuthData().userType)) {
            Bundle data = new Bundle();
            data.putSerializable("channel_to_go", (DataChannel) (v.getTag()));
            data.putInt("back_window", MainActivity.MenuSelector.MENU_3_TV.ordinal());

            ((MainActivity) fragment.mainActivity).openProfile(data);
         } else {
            this.playChannel((DataChannel) v.getTag());
         }
      }
   }

   public interface OnScrollXChangedListener {
      void onScrollXChanged(int scrollX);
   }

   /**
    * Caches the SheduleItemLayout found under R.id.parent so binding skips the lookup.
    */
   static final class ViewHolder {
      SheduleItemLayout layout;

      public ViewHolder(View rootView) {
         this.layout = (SheduleItemLayout) rootView.findViewById(R.id.parent);
      }
   }
}
