/*
 * Handles taps on rows of the channel list owned by a TimelineTabletFragment, reading that
 * fragment's TV kind, channel adapter and list directly. Outside home TV, a channel whose
 * isLotAvailable is false either sends a Mobile user to the profile screen or expands the row in
 * place. Home TV channels, and available ones, start playback through MainActivity or show the
 * configured unavailable-channel error.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.adapters.ChannelListAdapter;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;

final class ChannelClickListener implements AdapterView.OnItemClickListener {
   private TimelineTabletFragment fragment;

   ChannelClickListener(TimelineTabletFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The item comes from the adapter at the tapped position; rows that are not DataChannel
      // objects are ignored and the tap does nothing.
      Object item = parent.getAdapter().getItem(position);
      if(item instanceof DataChannel) {
         DataChannel channel = (DataChannel)item;
         if(this.fragment.kindOfTv != KindOfTV.HomeTV && !channel.isLotAvailable) {
            boolean hasSchedules = false;
            // When the channel adapter holds no schedules for this channel the tap ends silently,
            // with neither profile nor expansion.
            if(this.fragment.channelAdapter.getChannelSchedules(channel).size() > 0) {
               hasSchedules = true;
            }

            if(hasSchedules) {
               // Mobile users get the profile with the channel and the TV menu as the return
               // window; if the host is not a MainActivity nothing happens.
               if("Mobile".equals(SimpleResourceManager.getInstance(null).getAuthData().userType)) {
                  if(fragment.mainActivity instanceof MainActivity) {
                     Bundle bundle = new Bundle();
                     bundle.putSerializable("channel_to_go", channel);
                     bundle.putInt("back_window", MainActivity.MenuSelector.MENU_3_TV.ordinal());
                     ((MainActivity)fragment.mainActivity).openProfile(bundle);
                     return;
                  }
               } else {
                  ((ChannelListAdapter)this.fragment.channelList.getAdapter()).expandChannel(channel);
                  return;
               }
            }
         } else {
            // play the channel if it has a stream, otherwise report it as unavailable
            if(channel.stream != null && channel.stream.length() > 0) {
               // Playback is requested by starting MainActivity again with a video-play action and
               // the channel as an extra.
               this.fragment.startActivity((new Intent(fragment.mainActivity, MainActivity.class)).setAction("ru.brivarix.ott.actions.START_VIDEO_PLAY").putExtra("ru.brivarix.ott.types.CHANNEL", channel));
               return;
            }

            DataManifest2.Error error = AppUtils.findError(ErrorType.CHANNEL_NOT_AVAILABLE);
            // When no error entry is found for this type the tap ends without any dialog.
            if(error != null) {
               CustomDialogBuilder builder = new CustomDialogBuilder(this.fragment.getActivity(), false);
               builder = builder.setCancelable(false);
               builder = builder.setOkButton(R.string.timeline_btn_ok).setTitle(error.header).setMessage(error.body);
               builder.show();
               return;
            }
         }
      }

   }
}
