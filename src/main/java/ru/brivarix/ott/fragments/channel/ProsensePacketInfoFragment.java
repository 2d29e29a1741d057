/*
 * Detail screen for one packet, passed as a Serializable under the "packet" argument, showing its
 * title, description, a banner and a subscribe button. A click sets pendingSubscribe and hands the
 * packet to the packet handler. Between onStart and onStop the fragment listens on EventBus. A
 * NoOpHandler event refreshes the button and clears the flag, and a sticky BillingFailedEvent
 * shows a dialog only while a click is pending, then is removed.
 */
package ru.brivarix.ott.fragments.channel;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.b.imagecache.ImageLoader;
import com.b.imagecache.ImageLoader.ImageLoadCallback;
import com.b.imagecache.ImageLoader.ImageRequest;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.BasePacketHandler;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class ProsensePacketInfoFragment extends Fragment {
	private Button priceButton;
	/**
	 * Package-visible because ProsenseBannerRunnable sets the loaded bitmap on it.
	 */
	ImageView bannerView;

	private ImageLoader imageLoader;
	private String defaultBanner;
	private String bannerSize;

	/**
	 * A subscribed packet gets a disabled button with the connected label, any other an enabled
	 * button; called on view creation and after each subscription update.
	 */
	private void refreshPriceButton() {
		final String btnText = packet.isSubscribed() ? "Подключен" : "Подключить";
		priceButton.setEnabled(!packet.isSubscribed());
		priceButton.setText(btnText);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FragmentActivity activity = getActivity();
		MainActivity.setOverscrollColor(activity, ContextCompat.getColor(activity, R.color.main_color));
	}

	Packet packet;

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onBillingNotAvailableEvent(final PurchaseController.BillingFailedEvent billingFailedEvent) {
		// This subscriber is sticky, so a failure left on the bus is delivered on register; for a
		// new fragment pendingSubscribe is still false then, so the event is only removed and no
		// dialog appears.
		if (pendingSubscribe) {
			final FragmentActivity activity = getActivity();
			final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(activity);
			dialogBuilder
					.setTitle(R.string.error)
					.setMessage(R.string.need_enter_google_account);
			// On API level 18 and above the dialog offers continue, wired to LoginClickListener,
			// plus cancel; older versions get a single OK button.
			if (Build.VERSION.SDK_INT >= 18) {
				dialogBuilder
						.setOkButton(R.string.btn_continue)
						.setCancelButton(R.string.btn_cancel)
						.setOkListener(LoginClickListener.create(activity));
			} else {
				dialogBuilder
						.setOkButton(R.string.btn_ok);
			}
			dialogBuilder.show();
			pendingSubscribe = false;
		}
		EventBus.getDefault().removeStickyEvent(billingFailedEvent);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = layoutInflater.inflate(R.layout.packet_info_prosense_layout, container, false);
		// The fragment must be created with arguments; without them getArguments() returns null
		// and this line throws NullPointerException.
		packet = (Packet) getArguments().getSerializable("packet");
		TextView titleView = v.findViewById(R.id.title_packets_list);
		// A missing title view in the layout means the title goes on the parent tab fragment's
		// action bar.
		if (titleView == null) {
			((BaseTabFragment)getParentFragment()).getActionBar().setTitle(packet.getName());
		} else {
			titleView.setText(packet.getName());
		}

		priceButton = v.findViewById(R.id.text_packet_price);
		priceButton.setOnClickListener(SubscribeClickListener.create(this));
		refreshPriceButton();
		((TextView) v.findViewById(R.id.text_packet_description)).setText(packet.getDescription());

		final int packetId = packet.getId();
		bannerView = v.findViewById(R.id.image_packet_banner);
		final DataManifest2 manifest = SimpleResourceManager.getManifest();
		final String linkPrefix = manifest.settings.link2PackageBanner;
		defaultBanner = manifest.settings.defaultPackageBanner;

		// Example: for packet 42 the banner URL is the prefix plus 3x2_42.png in dual mode,
		// otherwise the prefix plus 2x1_42.png.
		bannerSize =  AppUtils.isDualMode(getActivity()) ? "3x2" : "2x1";

		imageLoader = new ImageLoader(getActivity(), Bitmap.CompressFormat.PNG);
		imageLoader.load(new ImageRequest(Uri.parse(linkPrefix + bannerSize + "_" + String.valueOf(packetId) + ".png"), bannerView, imageCallback));

		return v;
	}
	/**
	 * The callback is created with the fragment and reads defaultBanner and bannerSize when
	 * called; onCreateView sets both before the first load. A failure retries once with
	 * defaultBanner + bannerSize + ".png", and not again if that fallback fails.
	 */
	final ImageLoadCallback imageCallback = new ImageLoadCallback() {

		@Override
		public void onLoadFailed(ImageRequest request) {
			if (!request.getUri().toString().equals(defaultBanner + bannerSize + ".png")) {
				imageLoader.load(
						new ImageRequest(Uri.parse(defaultBanner + bannerSize + ".png"), bannerView, imageCallback));
			}
		}

		@Override
		public void onLoaded(final Bitmap bitmap) {
			bannerView.post(ProsenseBannerRunnable.create(ProsensePacketInfoFragment.this, bitmap));
		}
	};

	/**
	 * Set by SubscribeClickListener and cleared by either event handler, so each click yields at
	 * most one billing-failure dialog.
	 */
	boolean pendingSubscribe;
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscriptionsUpdatedEvent(final BasePacketHandler.NoOpHandler noOpHandler) {
		refreshPriceButton();
		pendingSubscribe = false;
	}
}
