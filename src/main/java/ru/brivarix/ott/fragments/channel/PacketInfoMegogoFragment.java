/*
 * Shows the Megogo packet inside PacketContainerFragment: title, description, banner and one
 * button whose caption depends only on whether the packet is subscribed. There is no channel list
 * or channel count. Clicking the button hands the packet to the activity's packet handler and sets
 * awaitingBillingResult. EventBus events received between onStart and onStop then either show the
 * billing-failure dialog or refresh the button. The banner URL comes from the manifest, with one
 * fallback to the default banner.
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

import com.arellomobile.mvp.AccountHelper;
import com.b.imagecache.ImageLoader;
import com.b.imagecache.ImageLoader.ImageRequest;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.BasePacketHandler;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class PacketInfoMegogoFragment extends Fragment {
    /**
     * Set from the "packet" argument in onCreateView.
     */
    Packet packet;
    boolean awaitingBillingResult;

    private Button priceButton;
    /**
     * A subscribed packet gets a disabled button with the subscribed caption; any other packet
     * gets an enabled button with the try caption.
     */
    private void updatePriceButton() {
        String caption = packet.isSubscribed() ? "Подключен" : "Попробовать";

        priceButton.setEnabled(!packet.isSubscribed());
        priceButton.setText(caption);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // ContextCompat resolves the color for the activity's theme on every API level.
        MainActivity.setOverscrollColor(activity, ContextCompat.getColor(activity, R.color.main_color));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBillingNotAvailableEvent(PurchaseController.BillingFailedEvent event) {
        // Shows the dialog only for a purchase started from this screen; the sticky event is
        // removed in every case so it is not delivered again.
        if (awaitingBillingResult) {
            final FragmentActivity activity = getActivity();
            CustomDialogBuilder builder = new CustomDialogBuilder(activity);
            builder.setTitle(R.string.error)
                    .setMessage(R.string.need_enter_google_account);

            if (Build.VERSION.SDK_INT >= 18) {
                builder.setOkButton(R.string.btn_continue)
                        .setCancelButton(R.string.btn_cancel)
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openAddGoogleAccount(activity);
                            }
                        });
            } else {
                builder.setOkButton(R.string.btn_ok);
            }
            builder.show();

            // Cleared so that later failure events are ignored until the next click.
            awaitingBillingResult = false;
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    private String defaultBannerUrl;
    ImageView bannerView;
    private ImageLoader imageLoader;
    private String bannerSize;
    /**
     * Fallback works as in PacketInfoFragment: on failure it loads defaultBannerUrl + bannerSize +
     * ".png" unless that exact URL is the one that failed.
     */
    final ImageLoader.ImageLoadCallback bannerCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoaded(final Bitmap bitmap) {
            bannerView.post(new Runnable() {
                @Override
                public void run() {
                    bannerView.setImageBitmap(bitmap);
                    bannerView.invalidate();
                }
            });
        }

        @Override
        public void onLoadFailed(ImageRequest request) {
            // fall back to the default banner unless the default one itself failed
            if(!request.getUri().toString().equals(defaultBannerUrl + bannerSize + ".png"))
                imageLoader.load(new ImageRequest(Uri.parse(defaultBannerUrl + bannerSize + ".png"), bannerView, bannerCallback));
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.packet_info_megogo_layout, container, false);
        packet = (Packet) getArguments().getSerializable("packet");

        TextView smallTitle = view.findViewById(R.id.title_packets_list);

        // Without the small title, the parent must be a BaseTabFragment, because its action bar
        // shows the name.
        if (smallTitle == null) {
            ((BaseTabFragment) getParentFragment()).getActionBar().setTitle(packet.getName());
        } else {
            smallTitle.setText(packet.getName());
        }

        priceButton = view.findViewById(R.id.text_packet_price);
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before handlePacket so a failure event raised during handling still finds
                // it; the activity must be a CheckoutActivity because of the cast.
                awaitingBillingResult = true;
                AccountHelper.getPacketHandler((CheckoutActivity) getActivity()).handlePacket(packet, true);
            }
        });
        updatePriceButton();

        ((TextView) view.findViewById(R.id.text_packet_description)).setText(packet.getDescription());

        int packetId = packet.getId();
        bannerView = view.findViewById(R.id.image_packet_banner);
        DataManifest2 manifest = SimpleResourceManager.getManifest();
        String link2PackageBanner = manifest.settings.link2PackageBanner;
        defaultBannerUrl = manifest.settings.defaultPackageBanner;

        // The choice is the reverse of PacketInfoFragment: single mode uses "2x1", dual mode
        // "3x2". For packet id 7 in single mode the request is link2PackageBanner + "2x1_7.png".
        bannerSize = !AppUtils.isDualMode(getActivity()) ? "2x1" : "3x2";
        imageLoader = new ImageLoader(getActivity(), Bitmap.CompressFormat.PNG);

        imageLoader.load(new ImageRequest(Uri.parse(link2PackageBanner + bannerSize + "_" + String.valueOf(packetId) + ".png"), bannerView, bannerCallback));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matched by unregister in onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionsUpdatedEvent(BasePacketHandler.NoOpHandler event) {

        updatePriceButton();
        awaitingBillingResult = false;
    }
}
