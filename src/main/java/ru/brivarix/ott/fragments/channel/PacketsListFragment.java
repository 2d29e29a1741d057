/*
 * Screen that lists channel packets for the current account. onStart reports that subscriptions
 * were requested and then either fills the list at once (when isVeonWithoutPurchase or
 * isVeonWithPurchase holds) or puts the packet handler into loading. In the second case the list
 * is built by loadPackets when a NoOpHandler or BillingFailedEvent arrives on the main thread.
 * loadPackets picks the packet source by account type, drops unsubscribed archive packets, pins
 * two special packets and checks the row for the packet_id argument. PacketAdapter renders each
 * row and its logo, and PacketItemClickListener reads rows back through the package-visible
 * listView.
 */
package ru.brivarix.ott.fragments.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.b.imagecache.ImageLoader;
import com.b.imagecache.ImageLoader.ImageLoadCallback;
import com.b.imagecache.ImageLoader.ImageRequest;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.BasePacketHandler;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.PackPricing;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.widget.CircleImageView;

public class PacketsListFragment extends Fragment {
	private ProgressBar progressBar;
	/**
	 * Id of the row to check, from the optional packet_id argument; when absent it stays 0, so row
	 * 0 is checked unless a packet has id 0.
	 */
	private int packetId;
	/**
	 * Package-visible so PacketItemClickListener can fetch the clicked Packet from its adapter.
	 */
	ListView listView;
	/**
	 * Obtained in onCreateView, which runs before onStart and the event handlers that use it.
	 */
	private BasePacketHandler subscriptionController;

	/**
	 * Shows the list in place of the progress bar and rebuilds it with a new adapter, so each call
	 * replaces the previous rows and their ImageLoader.
	 */
	private void loadPackets() {
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		final FragmentActivity activity = getActivity();
		final TreeSet<Packet> loadedPackets;
		// Authorized accounts that are not Google Play accounts read getVeonPackets(false),
		// getVeonPackets(true) or getUserPackets() by their state; all other accounts get
		// getGooglePlayPackets().
		if (com.arellomobile.mvp.AccountHelper.isAuthorized(activity) && !com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(activity)) {
			if (com.arellomobile.mvp.AccountHelper.isVeonWithoutPurchase(activity)) {
				loadedPackets = com.arellomobile.mvp.AccountHelper.getVeonPackets(false);
			} else if (com.arellomobile.mvp.AccountHelper.isVeonWithPurchase(activity)) {
				loadedPackets = com.arellomobile.mvp.AccountHelper.getVeonPackets(true);
			} else {
				loadedPackets = com.arellomobile.mvp.AccountHelper.getUserPackets();
			}
		} else {
			loadedPackets = com.arellomobile.mvp.AccountHelper.getGooglePlayPackets();
		}
		final ArrayList<Packet> packets = new ArrayList<>();
		// Iteration follows the TreeSet's sort order; archive packets are kept only while
		// subscribed, so an archived unsubscribed packet never appears.
		for (final Packet packet : loadedPackets) {
			if (packet.isArchive()) {
				if (packet.isSubscribed()) {
					packets.add(packet);
				}
				continue;
			}
			packets.add(packet);
		}
		// Pin these two packets to the second and third positions of the list
		final Packet megogoPacket = com.arellomobile.mvp.AccountHelper.getMegogoPacket();
		// remove() clears any existing copy so the packet is not listed twice; a shorter list
		// takes it at its end.
		packets.remove(megogoPacket);
		// Example: [A, B, C] becomes [A, M, B, C] and then [A, M, P, B, C]; an empty list becomes
		// [M] and then [M, P], since Math.min caps each index at the current size.
		packets.add(Math.min(1, packets.size()), megogoPacket);
		final Packet prosensePacket = com.arellomobile.mvp.AccountHelper.getProsensePacket();
		packets.remove(prosensePacket);
		packets.add(Math.min(2, packets.size()), prosensePacket);
		// If several rows match packetId the last one wins; with no match row 0 is checked.
		int checkedIndex = 0;
		for (int i = 0, packetsSize = packets.size(); i < packetsSize; i++) {
			final Packet packet = packets.get(i);
			if (packet.getId() == packetId) {
				checkedIndex = i;
			}
		}
		listView.setAdapter(new PacketAdapter(activity, packets));
		listView.setItemChecked(checkedIndex, true);
	}

	/**
	 * Row adapter over the built list, with one ImageLoader per adapter for the packet logos.
	 */
	final class PacketAdapter extends ArrayAdapter<Packet> {
		ImageLoader imageLoader;
		String defaultLogo;

		private String linkPrefix;

		/**
		 * Logo URL prefix and default logo are read from the manifest once, at construction.
		 */
		PacketAdapter(final Context context, final ArrayList<Packet> array) {
			super(context, R.layout.packet_list_item, array);
			imageLoader = new ImageLoader(context, Bitmap.CompressFormat.PNG);
			final DataManifest2 dataManifest = SimpleResourceManager.getManifest();
			linkPrefix = dataManifest.settings.link2PackageLogo;
			defaultLogo = dataManifest.settings.defaultPackageLogo;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			final View rowView;
			// A row is inflated only when there is none to reuse; its ViewHolder lives in the tag
			// so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				rowView = LayoutInflater.from(getContext()).inflate(R.layout.packet_list_item, parent, false);
				rowView.setTag(new ViewHolder(rowView));
			} else {
				rowView = convertView;
			}
			final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
			viewHolder.bind(getItem(position));
			return rowView;
		}

		final class ViewHolder {
			private final int inactiveTextColor = Color.rgb(102, 102, 102);
			private TextView nameView;
			@SuppressLint("SetTextI18n")
			final void bind(final Packet packet) {
				final Resources res = BeelineApplication.getInstance().getResources();
				nameView.setText(packet.getName());
				// Archived packets that are not public are drawn gray, all others white; setting
				// both cases keeps a recycled row from carrying a stale color.
				if (packet.isArchive() && !packet.isPublic()) {
					nameView.setTextColor(inactiveTextColor);
				} else {
					nameView.setTextColor(Color.WHITE);
				}
				String periodText = "";
				String priceText = "";
				final FragmentActivity activity = PacketsListFragment.this.getActivity();
				// Price text is built for paid packets and always for isProsense() packets; free
				// packets get only the free label, and only for authorized non-Google Play
				// accounts, otherwise the price stays blank.
				if (!PacketsListFragment.isFree(packet.getPricing()) || packet.isProsense()) {
					final PackPricing pricing = packet.getPricing();
					// A switch on a null String throws NullPointerException, so a missing pricing
					// maps to the empty string and the period suffix stays empty, as for any
					// unknown period.
					switch (pricing == null ? "" : pricing.getPeriod()) {
						case "day":
							periodText = " в день";
							break;
						case "month":
							periodText = " в месяц";
							break;
						case "year":
							periodText = " в год";
							break;
					}
					// The inner check of AccountHelper.isAuthorized(activity) is already true here, so this branch always
					// uses the pricing price and period.
					if (pricing != null && !com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(activity) && com.arellomobile.mvp.AccountHelper.isAuthorized(activity) &&
							!com.arellomobile.mvp.AccountHelper.isVeonWithPurchase(activity) && !com.arellomobile.mvp.AccountHelper.isVeonWithoutPurchase(activity)) {
						priceText = com.arellomobile.mvp.AccountHelper.isAuthorized(activity) ?
								(pricing.getPrice() + String.format(" руб\n%s", periodText))
								: (packet.isMegogo() || packet.isProsense()) ? "" :
										(pricing.getPrice() + String.format(" руб\n%s", periodText));
					} else {
						// Accounts failing that check see getPriceGooglePlay() with a fixed
						// per-month suffix, except the two special kinds, which show no price.
						priceText = (packet.isMegogo() || packet.isProsense()) ? "" : (packet.getPriceGooglePlay() + " руб\nв месяц");
					}
				} else if (com.arellomobile.mvp.AccountHelper.isAuthorized(activity) && !com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(activity)) {
					priceText = "Бесплатно";
				}
				priceView.setText(priceText);
				if (packet.isMegogo()) {
					channelsView.setText(res.getString(R.string.megogo_packets_description));
				} else if (packet.isProsense()) {
					channelsView.setText(res.getString(R.string.prosense_packets_description));
				} else {
					channelsView.setText(packet.getCounter() + " " + res.getQuantityString(R.plurals.channels_count, packet.getCounter()));
				}
				thumbView.setSubscribed(packet.isSubscribed());
				thumbView.setArchived(packet.isArchive());
				thumbView.setPublic(packet.isPublic());
				// INVISIBLE rather than GONE keeps the check mark's space, so the row layout is
				// the same for subscribed and unsubscribed packets.
				checkView.setVisibility(packet.isSubscribed() ? View.VISIBLE : View.INVISIBLE);
				// Example: for packet id 42 the logo URL is the prefix followed by 42.png.
				imageLoader.load(
						new ImageRequest(Uri.parse(linkPrefix + packet.getId() + ".png"), thumbView, imageCallback));
			}

			/**
			 * Each holder has its own callback. A failed load retries once with the default logo;
			 * the URI comparison stops a failing default logo from being requested again and
			 * again.
			 */
			ImageLoadCallback imageCallback = new ImageLoadCallback() {

				@Override
				public void onLoadFailed(ImageRequest request) {
					if (!request.getUri().toString().equals(defaultLogo)) {
						imageLoader.load(
								new ImageRequest(Uri.parse(defaultLogo), thumbView, imageCallback));
					}
				}

				@Override
				public void onLoaded(final Bitmap bitmap) {
					// post() applies the bitmap on the view's UI thread.
					thumbView.post(new Runnable() {
						@Override
						public void run() {
							thumbView.setImageBitmap(bitmap);
							thumbView.invalidate();
						}
					});
				}
			};

			private TextView priceView;
			private TextView channelsView;
			CircleImageView thumbView;
			private View checkView;

			ViewHolder(final View view) {
				nameView = view.findViewById(R.id.text_name);
				priceView = view.findViewById(R.id.text_price);
				channelsView = view.findViewById(R.id.text_channels_count);
				thumbView = view.findViewById(R.id.image_thumb);
				checkView = view.findViewById(R.id.image_check);
			}
		}
	}

	/**
	 * Free means a non-null pricing whose price parses to zero: "0" and "0.00" are free, "99" is
	 * not, and a null pricing counts as not free.
	 */
	static boolean isFree(final PackPricing pricing) {
		return (pricing != null) && Double.parseDouble(pricing.getPrice()) == 0.0d;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.setOverscrollColor(getActivity(), getResources().getColor(R.color.main_color));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBillingNotAvailableEvent(final PurchaseController.BillingFailedEvent billingFailedEvent) {
		// A billing failure still shows the list. Removing the sticky event keeps a sticky
		// subscriber that registers later, such as ProsensePacketInfoFragment, from receiving this
		// old failure.
		loadPackets();
		EventBus.getDefault().removeStickyEvent(billingFailedEvent);
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = layoutInflater.inflate(R.layout.packets_list_layout, container, false);
		final Bundle arguments = getArguments();
		if ((arguments != null) && arguments.containsKey("packet_id")) {
			packetId = arguments.getInt("packet_id");
		}
		progressBar = v.findViewById(R.id.progress_bar);
		listView = v.findViewById(R.id.list_packets);
		listView.setOnItemClickListener(PacketItemClickListener.create(this));
		// In dual mode the layout carries its own title view; otherwise the title goes on the
		// parent tab fragment's action bar.
		if (AppUtils.isDualMode(getActivity())) {
			((TextView) v.findViewById(R.id.title_packets_list)).setText(R.string.channel_packets);
		} else {
			((BaseTabFragment) getParentFragment()).getActionBar().setTitle(R.string.channel_packets);
		}
		// The cast requires the host activity to be a CheckoutActivity; any other host fails here
		// with ClassCastException.
		subscriptionController = com.arellomobile.mvp.AccountHelper.getPacketHandler((CheckoutActivity) getActivity());
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering before setLoading lets the fragment receive events that follow it. In either
		// isVeon… state the list is built at once; otherwise it stays behind the progress bar
		// until one of the two event handlers calls loadPackets.
		EventBus.getDefault().register(this);
		final FragmentActivity activity = getActivity();
		com.arellomobile.mvp.AccountHelper.reportSubscriptionsRequested();
		if (com.arellomobile.mvp.AccountHelper.isVeonWithoutPurchase(activity) || com.arellomobile.mvp.AccountHelper.isVeonWithPurchase(activity)) {
			loadPackets();
		} else {
			subscriptionController.setLoading(true);
		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscriptionsUpdatedEvent(final BasePacketHandler.NoOpHandler noOpHandler) {
		loadPackets();
		EventBus.getDefault().removeStickyEvent(noOpHandler);
		// After reloading, the VEON packet is passed to handlePacket once, only while it is
		// unsubscribed, and then AccountHelper.setVeonPending(activity, false) is called.
		final Packet veonPacket = com.arellomobile.mvp.AccountHelper.getVeonPacket();
		if (veonPacket != null) {
			final FragmentActivity activity = getActivity();
			if (com.arellomobile.mvp.AccountHelper.isAuthorized(activity) && !com.arellomobile.mvp.AccountHelper.isGooglePlayAccount(activity) && com.arellomobile.mvp.AccountHelper.isVeonPending(activity) && !veonPacket.isSubscribed()) {
				subscriptionController.handlePacket(veonPacket, false);
				com.arellomobile.mvp.AccountHelper.setVeonPending(activity, false);
			}
		}
	}
}
