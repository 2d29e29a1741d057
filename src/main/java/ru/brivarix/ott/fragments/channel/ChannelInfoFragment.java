/*
 * Shows one channel passed in the arguments under the key "channel": its banner and logo loaded
 * through ImageLoader, its description, the packets that contain it with their price and subscribe
 * state, and the remaining programs of the SelectedDay.ONE schedule. In single-pane mode an
 * options menu item flips between the info and program layouts; in dual mode InfoButtonListener
 * and ProgramButtonListener do the same, sharing the programLoaded flag so the schedule is
 * requested once. Tapping an unsubscribed packet sets purchasePending and starts its purchase, and
 * EventBus events, received only between onStart and onStop, then refresh the packet rows or show
 * a billing error dialog.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.arellomobile.mvp.AccountHelper;
import com.b.imagecache.ImageLoader;
import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.BasePacketHandler;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.fragments.TvProgrammFragment;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.PackPricing;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class ChannelInfoFragment extends TvProgrammFragment implements TvProgrammFragment.OnProgrammDataListener {
	/**
	 * 24-hour start time shown in each schedule row, for example 07:05 or 19:30.
	 */
	private final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
	private DataChannel channel;
	private ListView packetList;
	private MenuItem toggleItem;
	View infoLayout;
	View programLayout;
	/**
	 * Set on the first switch to the program layout so setSelectedDay is called only once;
	 * ProgramButtonListener reads and sets it too.
	 */
	boolean programLoaded = false;
	/**
	 * True from a packet tap until the subscriptions-updated or billing-failure event consumes it;
	 * the billing error dialog is shown only while it is set.
	 */
	private boolean purchasePending;
	ImageView bannerView;
	/**
	 * defaultBanner plus bannerSize plus ".png" forms the fallback URL that BannerCallback both
	 * retries with and compares against.
	 */
	String defaultBanner;
	String bannerSize;
	ImageLoader imageLoader;

	@Override
	protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.channel_info_layout, container, false);
		// The arguments must hold a serialized DataChannel under "channel"; every later step reads
		// this field.
		channel = (DataChannel) getArguments().getSerializable("channel");
		final TextView titleView = view.findViewById(R.id.title_channel_1);

		// Some layouts have no in-layout title. In those layouts the name goes to the parent tab's
		// action bar, so the parent fragment must be a BaseTabFragment.
		if (titleView == null) {
			((BaseTabFragment) getParentFragment()).getActionBar().setTitle(channel.name);
		} else {
			titleView.setText(channel.name);

			TextView title2 = view.findViewById(R.id.title_channel_2);
			title2.setText(channel.name);
		}

		final int channelId = channel.stationId;


		bannerView = view.findViewById(R.id.channel_banner);
		DataManifest2 data = SimpleResourceManager.getManifest();
		String url = data.settings.link2ChannelBanner;
		defaultBanner = data.settings.defaultChannelBanner;
		// The size tag matches the banner aspect ratio applied in the posted runnable below: 2x1
		// in dual mode, 3x2 otherwise.
		bannerSize = AppUtils.isDualMode(getActivity()) ? "2x1" : "3x2";


		imageLoader = new ImageLoader(getActivity(), Bitmap.CompressFormat.PNG);
		// Example: station 42 in single-pane mode requests link2ChannelBanner + "3x2_42.png", and
		// the logo request uses link2logos + "42.png".
		imageLoader.load(new ImageLoader.ImageRequest(Uri.parse(url + bannerSize + "_" + String.valueOf(channelId) + ".png"), bannerView, bannerCallback));
		imageLoader.load(new ImageLoader.ImageRequest(Uri.parse(data.settings.link2logos + channelId + ".png"), (ImageView) view.findViewById(R.id.channel_logo), logoCallback));

		FragmentActivity activity = getActivity();

		List<Packet> packets;
		// Authorized accounts that are not Google Play accounts get either the list from the two
		// purchase-state checks or the regular list, which is passed the hasFreePackets result;
		// every other account gets the Google Play packet list.
		if (AccountHelper.isAuthorized(activity) && !AccountHelper.isGooglePlayAccount(activity)) {
			if (AccountHelper.isVeonWithoutPurchase(activity) || AccountHelper.isVeonWithPurchase(activity)) packets = AccountHelper.getVeonPacketsWithChannel(channel);
			else packets = AccountHelper.getPacketsWithChannel(channel, AccountHelper.hasFreePackets());
		}
		else packets = AccountHelper.getGooglePlayPacketsWithChannel(channel);

		packetList = view.findViewById(R.id.list_channel_packets);
		View listHeader = inflater.inflate(R.layout.channel_info_header, packetList, false);
		TextView description = listHeader.findViewById(R.id.channel_description);
		description.setText(channel.description);
		// The header is added before setAdapter and marked unselectable, so the ListView wraps the
		// adapter in a HeaderViewListAdapter and tapping the header fires no item click.
		packetList.addHeaderView(listHeader, null, false);
		packetList.setAdapter(new PacketAdapter(getActivity(), packets));
		packetList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the header-aware wrapper, so this position
				// already accounts for the header row.
				Packet packet = (Packet) parent.getItemAtPosition(position);
				if (!packet.isSubscribed()) {
					purchasePending = true;
					// Taps on subscribed packets are ignored. The hosting activity must be a
					// CheckoutActivity or this cast throws ClassCastException.
					AccountHelper.getPacketHandler((CheckoutActivity) getActivity()).handlePacket(packet, true);
				}
			}
		});
		// Posted so the root view's width is read after it has been laid out rather than during
		// inflation, when getWidth still returns 0.
		view.post(new Runnable() {

            public void run() {
                View layoutBanner = view.findViewById(R.id.layout_channel_banner);
                int width = view.getWidth();

                ViewGroup.LayoutParams params = layoutBanner.getLayoutParams();
                params.width = width;
                if (AppUtils.isDualMode(getActivity())) {
                	params.height = width / 2;
                } else {
                	// Two thirds of the width for the 3x2 banner: a width of 900 gives a height of
                	// 600, while dual mode gives 450.
                	params.height = (width << 1) / 3;
                }

                layoutBanner.setLayoutParams(params);
            }
        });
		setHasOptionsMenu(true);
		infoLayout = view.findViewById(R.id.layout_info);
		programLayout = view.findViewById(R.id.layout_tv_program);
		if (AppUtils.isDualMode(getActivity())) {
		    view.findViewById(R.id.btn_channel_programm).setOnClickListener(new ProgramButtonListener(this));
		    view.findViewById(R.id.btn_channel_info).setOnClickListener(new InfoButtonListener(this));
		}
		// Makes this fragment the inherited program-data listener, whose onDataChanged rebuilds
		// the schedule list.
		listener = this;
		return view;
	}

	final class PacketAdapter extends ArrayAdapter<Packet> {

		public PacketAdapter(Context context, List<Packet> packets) {
			super(context, R.layout.packet_list_item, packets);
		}

		/**
		 * Rows are recycled through convertView, so bind sets the button's visibility on every
		 * path to clear state left by an earlier packet.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.channel_packet_item, parent, false);
				view.setTag(new PacketViewHolder(view));
			}
			PacketViewHolder holder = (PacketViewHolder) view.getTag();
			holder.bind(getItem(position));
			return view;
		}

		public final class PacketViewHolder {
			private TextView nameView;
			private TextView subscribeButton;

			public PacketViewHolder(View view) {
				nameView = view.findViewById(R.id.text_channel_name);
				subscribeButton = view.findViewById(R.id.btn_subscribe);
			}

			public void bind(Packet data) {
				nameView.setText(data.getName());
				FragmentActivity activity = getActivity();
				// Authorized non-Google Play accounts show the packet's own pricing; all other
				// accounts show the Google Play price.
				if (AccountHelper.isAuthorized(activity) && !AccountHelper.isGooglePlayAccount(activity)) {
	                PackPricing pricing = data.getPackPricing();
	                
	                if (pricing != null) {
	                    String period = "";
	                    // A period other than day, month or year leaves the suffix empty.
	                    switch (pricing.getPeriod()) {
	                        case "day":
	                            period = " в день";
	                            break;
	                        case "month":
	                            period = " в месяц";
	                            break;
	                        case "year":
	                            period = " в год";
	                            break;
	                    }
	                    // Subscribed wins over free, free over priced. Example: price "199" with
	                    // period "month" gives "199 РУБ.  в месяц"; for unsubscribed packets the
	                    // price must parse as a double or parseDouble throws
	                    // NumberFormatException.
	                    String priceText = data.isSubscribed() ? "ПОДКЛЮЧЕН" : ((Double.parseDouble(pricing.getPrice()) == 0) ? "БЕСПЛАТНО" : pricing.getPrice() + String.format(" РУБ. %s", period));
	                    subscribeButton.setText(priceText);
	                    subscribeButton.setEnabled(!data.isSubscribed());
	                    subscribeButton.setVisibility(View.VISIBLE);
	                } else {
	                    // INVISIBLE rather than GONE keeps the button's space in the row layout.
	                    subscribeButton.setVisibility(View.INVISIBLE);
	                }
                } else {
                	// Free packets hide the button; a packet with no pricing skips this check and
                	// shows the Google Play price text.
                	if (data.getPackPricing() != null && Double.parseDouble(data.getPackPricing().getPrice()) == 0) {
                		subscribeButton.setVisibility(View.INVISIBLE);
                	} else {
                		String priceText = data.isSubscribed() ? "ПОДКЛЮЧЕН" : (data.getPriceGooglePlay() + " РУБ. В МЕСЯЦ");
		                subscribeButton.setText(priceText);
		                subscribeButton.setEnabled(!data.isSubscribed());
		                subscribeButton.setVisibility(View.VISIBLE);
                	}
                }
			}
		}
	}

	final class ScheduleAdapter extends ArrayAdapter<DataShedule> {

		public ScheduleAdapter(Context context, List<DataShedule> schedule) {
			super(context, R.layout.channel_schedule_item, schedule);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.channel_schedule_item, null);
				view.setTag(new ScheduleViewHolder(view));
			}
			ScheduleViewHolder holder = (ScheduleViewHolder) view.getTag();
			holder.bind(getItem(position));
			return view;
		}

		public final class ScheduleViewHolder {
			private TextView nameView;
			private TextView timeView;

			public ScheduleViewHolder(View view) {
				nameView = view.findViewById(R.id.text_name);
				timeView = view.findViewById(R.id.text_time);
			}

			public void bind(DataShedule data) {
				nameView.setText(data.title);
				timeView.setText(timeFormat.print(data.startUtc));
			}
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The toggle item is added only in single-pane mode; dual mode switches layouts with its
		// two buttons instead.
		if (!AppUtils.isDualMode(getActivity())) {
		    toggleItem = menu.add(0, 0, 0, "").setIcon(R.drawable.channel_list_icon);
		    toggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Each selection flips between the info and program layouts and swaps the icon to the
		// other view's icon; the first switch to the program also requests the SelectedDay.ONE
		// schedule.
		if (infoLayout.getVisibility() == View.VISIBLE) {
			infoLayout.setVisibility(View.GONE);
			programLayout.setVisibility(View.VISIBLE);
			toggleItem.setIcon(R.drawable.channel_info_icon);
			if (!programLoaded) {
				programLoaded = true;
				setSelectedDay(ProgrammCache.SelectedDay.ONE);
			}
		} else {
			infoLayout.setVisibility(View.VISIBLE);
			programLayout.setVisibility(View.GONE);
			toggleItem.setIcon(R.drawable.channel_list_icon);
		}
		return super.onOptionsItemSelected(item);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.setOverscrollColor(getActivity(), getResources().getColor(R.color.main_color));
	}

	public void onServerError(String key, NetResponse response) {
		super.onServerError(key, response);
		// Refresh is re-enabled after server errors, network errors, redirects and successes
		// alike.
		mainActivity.setRefreshEnabled(true);
	}

	public void onRedirect(NetResponse response) {
		mainActivity.setRefreshEnabled(true);
		// A redirect opens its URL with a VIEW intent and then finishes the main activity.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(response.redirectUrl));
		startActivity(intent);
		mainActivity.finish();
	}

	public void onNetworkError(NetResponse response) {
		super.onNetworkError(response);
		mainActivity.setRefreshEnabled(true);
	}

	public void onAuthError(NetResponse response) {
	}

	public void onSuccess(NetResponse response) {
		super.onSuccess(response);
		mainActivity.setRefreshEnabled(true);
		// Only a TV program response rebuilds the schedule list.
		if (response.requestType == RequestType.GET_TV_PROGRAMM) populateSchedule();
	}

	private final ImageLoader.ImageLoadCallback logoCallback = new ImageLoader.ImageLoadCallback() {

		@Override
		public void onLoaded(Bitmap payload) {
		}

		@Override
		public void onLoadFailed(ImageLoader.ImageRequest imagerequest) {
            // A failed logo falls back to the manifest's default logo with no callback, so a
            // failing default logo is not retried.
            imageLoader.load(new ImageLoader.ImageRequest(Uri.parse(DataManifest2.getInstance().settings.defaultLogo), (ImageView) getActivity().findViewById(R.id.channel_logo), null));
        }
	};

	final ImageLoader.ImageLoadCallback bannerCallback = new BannerCallback(this);

	@Override
	public void onDataChanged() {
		populateSchedule();
	}

	private void populateSchedule() {
		// Schedule map for SelectedDay.ONE, keyed by station id.
		Map map = ((BeelineApplication) mainActivity.getApplication()).getResourceManager().getScheduleMap(ProgrammCache.SelectedDay.ONE);
		List<DataShedule> schedule = (List<DataShedule>) map.get(channel.stationId);
		List<DataShedule> filteredSchedule = new ArrayList<DataShedule>();
		if (schedule != null) {
			DateTime now = new DateTime();
			for (DataShedule item : schedule) {
				// Keeps programs that have not yet ended, including the one on air; at 20:30 a
				// show ending at 20:30 stays and one ending at 20:00 is dropped.
				if (item.endUtc.compareTo(now) >= 0) filteredSchedule.add(item);
			}
		}
		// With no schedule for the station the list gets an empty adapter. This lookup requires
		// the fragment's view to exist.
		ListView list = getView().findViewById(R.id.list_channels);
		list.setAdapter(new ScheduleAdapter(getActivity(), filteredSchedule));
	}

	/**
	 * Delivered on the main thread: the packet adapter is unwrapped from the header wrapper and
	 * notified so every row rebinds with the new subscription state, and the pending purchase is
	 * cleared.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscriptionsUpdatedEvent(BasePacketHandler.NoOpHandler event) {
		((BaseAdapter) ((HeaderViewListAdapter) packetList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		purchasePending = false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onBillingNotAvailableEvent(PurchaseController.BillingFailedEvent event) {
		// The dialog appears only for a billing failure after a packet tap on this screen;
		// otherwise the event is just consumed.
		if (purchasePending) {
			final Context context = getActivity();
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			builder.setTitle(R.string.error).setMessage(R.string.need_enter_google_account);
			// API 18 and above get a Continue button leading to the add-account screen; older
			// versions get only an OK button.
			if (Build.VERSION.SDK_INT >= 18) {
				builder.setOkButton(R.string.btn_continue).setCancelButton(R.string.btn_cancel)
						.setOkListener(new GoogleAccountClickListener(this, context));
			} else {
				builder.setOkButton(R.string.btn_ok);
			}
			builder.show();
			purchasePending = false;
		}
		// The sticky event is removed whether or not a dialog was shown, so it is not delivered
		// again on the next registration.
		EventBus.getDefault().removeStickyEvent(event);
	}

	public void onStart() {
		super.onStart();
		// Registering here also delivers any pending sticky billing-failure event right away.
		EventBus.getDefault().register(this);
	}

	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
