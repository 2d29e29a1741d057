/*
 * Shows one packet, passed as the "packet" argument: its title, description, channel count,
 * banner, a price button and its channels. The button caption depends on the account type and the
 * packet's pricing. Clicking the button hands the packet to the activity's packet handler and sets
 * awaitingBillingResult, so a billing-failure event shows a dialog only after a purchase started
 * here. EventBus delivers events only between onStart and onStop; a subscription update refreshes
 * the button and the list. Tapping a channel asks the parent ScreenNavigator to open
 * ChannelInfoFragment, and the banner falls back to a default image once if its own image fails.
 */
package ru.brivarix.ott.fragments.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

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
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.PackPricing;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class PacketInfoFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView; every other member depends on it being set.
     */
    private Packet packet;
    private ListView channelList;
    /**
     * Assigned in onCreateView before the first updatePriceButton() call.
     */
    private Button priceButton;

    /**
     * flag waiting of external app return billing results
     */
    private boolean awaitingBillingResult;

    /**
     * Authorized accounts that are not Google Play accounts get four cases: subscribed (disabled),
     * free, Veon or missing pricing (Google Play monthly price), or the pack price with its
     * period. Every other account hides the button when the packet is free and otherwise shows the
     * subscribed caption or the Google Play monthly price.
     */
    private void updatePriceButton() {
        boolean enable;

        String caption;
        FragmentActivity activity = getActivity();

        if (AccountHelper.isAuthorized(activity) && !AccountHelper.isGooglePlayAccount(activity)) {
            if (packet.isSubscribed()) {
                caption = "Подключен";
                enable = false;
            } else if (isFree()) {
                caption = "Бесплатно";
                enable = true;
            } else if (AccountHelper.isVeonWithoutPurchase(activity) || AccountHelper.isVeonWithPurchase(activity) || packet.getPackPricing() == null){
                caption = packet.getPriceGooglePlay() + " руб. в месяц";
                enable = true;
            } else {
                PackPricing pricing = packet.getPackPricing();
                String period = "";
                // An unknown period leaves the suffix empty. For example, price "199" with "week"
                // gives "199 руб. ", and with "month" gives "199 руб.  в месяц".
                switch (pricing.getPeriod()) {
                    case "day": period = " в день";
                        break;
                    case "month": period = " в месяц";
                        break;
                    case "year": period = " в год";
                        break;
                }
                String price = packet.getPackPricing().getPrice();
                price += String.format(" руб. %s", period);
                caption = price;
                enable = true;
            }
        } else {
            if (isFree()) {
                // Returns before setEnabled and setText, so a hidden button keeps its old state
                // and text.
                priceButton.setVisibility(View.GONE);
                return;
            }
            if (packet.isSubscribed()) {
                caption = "Подключен";
                enable = false;
            } else {
                caption = packet.getPriceGooglePlay() + " руб. в месяц";
                enable = true;
            }
        }

        priceButton.setEnabled(enable);
        priceButton.setText(caption);
    }

    /**
     * return flag whether the current packet has a zero price
     */
    private boolean isFree() {
        PackPricing packPricing = packet.getPackPricing();
        // Null pricing counts as not free; the price string is parsed as a double, so "0" and
        // "0.00" both count as free, and a non-numeric price throws NumberFormatException.
        return packPricing != null && Double.parseDouble(packet.getPackPricing().getPrice()) == 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.setOverscrollColor(getActivity(), getResources().getColor(R.color.main_color));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBillingNotAvailableEvent(PurchaseController.BillingFailedEvent event) {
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

            // Cleared so that a later failure event shows no dialog until the button is clicked
            // again.
            awaitingBillingResult = false;
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * These banner fields are shared with bannerCallback and are set in onCreateView before the
     * first load request.
     */
    String defaultBannerUrl;
    ImageView bannerView;
    ImageLoader imageLoader;
    String bannerSize;
    final ImageLoader.ImageLoadCallback bannerCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoaded(final Bitmap bitmap) {
            // Posting to the view runs the bitmap update on the UI thread, whatever thread the
            // loader calls back on.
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
        View view = inflater.inflate(R.layout.packet_info_layout, container, false);
        // The arguments must contain a Packet under "packet", or the code below fails.
        packet = (Packet) getArguments().getSerializable("packet");

        TextView smallTitle = view.findViewById(R.id.title_packets_list);

        // A layout without the small title uses the host's action bar for the name, so the parent
        // must be a BaseTabFragment.
        if (smallTitle == null) {
            ((BaseTabFragment) getParentFragment()).getActionBar().setTitle(packet.getName());
        } else {
            smallTitle.setText(packet.getName());
        }

        priceButton = view.findViewById(R.id.text_packet_price);
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before handling starts, so a failure event posted during
                // handlePacket still finds it true; the activity must be a CheckoutActivity
                // because of the cast.
                awaitingBillingResult = true;
                AccountHelper.getPacketHandler((CheckoutActivity) getActivity()).handlePacket(packet, true);
            }
        });
        updatePriceButton();

        ((TextView) view.findViewById(R.id.text_packet_description)).setText(packet.getDescription());
        ((TextView) view.findViewById(R.id.text_packet_channels_count)).setText(packet.getCounter() + " " +
                "" + inflater.getContext().getResources().getQuantityString(R.plurals.channels_count, packet.getCounter()));

        // With id 42 in single mode, the first request is link2PackageBanner + "3x2_42.png", and
        // the fallback is defaultPackageBanner + "3x2.png".
        int packetId = packet.getId();
        bannerView = view.findViewById(R.id.image_packet_banner);
        DataManifest2 manifest = SimpleResourceManager.getManifest();
        String link2PackageBanner = manifest.settings.link2PackageBanner;
        defaultBannerUrl = manifest.settings.defaultPackageBanner;

        // The size suffix matches the container shape set in the runnable below: height width/2
        // for "2x1" and 2·width/3 for "3x2".
        bannerSize = AppUtils.isDualMode(getActivity()) ? "2x1" : "3x2";
        imageLoader = new ImageLoader(getActivity(), Bitmap.CompressFormat.PNG);

        imageLoader.load(new ImageRequest(Uri.parse(link2PackageBanner + bannerSize + "_" + String.valueOf(packetId) + ".png"), bannerView, bannerCallback));

        // The click listener captures the same list the adapter shows, so a row position maps to
        // the right channel.
        final List<DataChannel> list = SimpleResourceManager.getManifest().getChannelsByPacket(packet.getId());

        channelList = view.findViewById(R.id.list_packet_channels);
        channelList.setAdapter(new ChannelAdapter(getActivity(), list));
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle args = new Bundle();
                        args.putSerializable("channel", list.get(position));
                ((ScreenNavigator) getParentFragment()).navigate(PacketInfoFragment.this, ChannelInfoFragment.class, args, true);
            }
        });

        // Posted so the view has been laid out; before layout, getWidth() returns 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                View bannerContainer = view.findViewById(R.id.layout_packet_banner);
                int containerWidth = view.getWidth();
                ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
                layoutParams.width = containerWidth;

                if (AppUtils.isDualMode(view.getContext())) {
                    layoutParams.height = containerWidth / 2;

                } else {
                    // Shifting left by one doubles the width, so a 900 px container gets a 600 px
                    // banner (3x2), while dual mode with 800 px gives 400 px (2x1).
                    layoutParams.height = (containerWidth << 1) / 3;
                }
                bannerContainer.setLayoutParams(layoutParams);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matched by unregister in onStop, so events reach this fragment only while it is started.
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
        ((BaseAdapter) channelList.getAdapter()).notifyDataSetChanged();
        awaitingBillingResult = false;

    }

    final class ChannelAdapter extends ArrayAdapter<DataChannel> {

        public ChannelAdapter(Context context, List<DataChannel> items) {
            super(context, R.layout.packet_list_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when none can be reused; its holder is stored in the tag
            // and looked up again for recycled rows.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.packet_channel_item, null);
                convertView.setTag(new ChannelViewHolder(convertView));
            }
            ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();
            holder.bind(getItem(position));

            return convertView;
        }

        public final class ChannelViewHolder {
            private ImageView lockView;
            private TextView nameView;

            public ChannelViewHolder(View view) {
                this.nameView = view.findViewById(R.id.text_channel_name);
                this.lockView = view.findViewById(R.id.image_lock);
            }

            /**
             * Every row gets its name in white, and the lock icon is always hidden.
             */
            public void bind(DataChannel item) {
                this.nameView.setText(item.name);
                this.nameView.setTextColor(Color.WHITE);

                this.lockView.setVisibility(View.GONE);
            }
        }
    }
}
