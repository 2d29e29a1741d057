/*
 * Checks and buys subscription products through the checkout library, then starts the app's auth.
 * setLoading either reuses the product cached in the application object or loads the inventory
 * asynchronously. InventoryListener caches the product, looks for an owned purchase and posts a
 * PurchaseResultEvent; after a purchase it also starts login or billing auth. handlePacket starts
 * a purchase flow for the SKU that matches the packet. BillingListener turns the outcome of that
 * flow into a toast, a BillingFailedEvent or a reload of the inventory. The subscribed flag links
 * a finished purchase to the next inventory load.
 */
package ru.brivarix.ott.controller;

import android.widget.Toast;

import com.arellomobile.mvp.AccountHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;
import org.solovyev.android.checkout.Inventory;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.CheckoutActivity;

public final class PurchaseController extends BasePacketHandler {

    /**
     * Set by a successful purchase and cleared by the next onLoaded, which runs auth only while it
     * is set.
     */
    private boolean subscribed;

    public PurchaseController(CheckoutActivity view) {
        super(view);
    }

    private static Purchase findPurchase(Inventory.Product product) {
        // Caches the product in the application object; setLoading and handlePacket later read it
        // instead of loading the inventory again.
        BeelineApplication.getInstance().setBillingListener(product);
        Purchase purchase = null;
        // When no SKU is both purchased and accepted, purchase stays null, and that null is still
        // posted in the result event.
        for (final Sku pd : product.getSkus()) {
            Purchase candidate = product.getPurchaseInState(pd, Purchase.State.PURCHASED);
            if (candidate != null) {
                // Takes only the first purchased SKU for which AccountHelper.markOwnedSku accepts the purchase.
                if (AccountHelper.markOwnedSku(candidate.sku)) {
                    purchase = candidate;
                    break;
                }
            }
        }

        EventBus bus = EventBus.getDefault();
        // A sticky event is posted through postSticky and the result through post, the same two calls used
        // elsewhere in this file.
        bus.postSticky(new NoOpHandler());
        bus.post(new PurchaseResultEvent(purchase));
        return purchase;
    }

    /**
     * Asks for purchases and SKU details of type "subs" for the listed SKUs; the result arrives in
     * InventoryListener.onLoaded. Any exception while building the request only hides the
     * progress.
     */
    private void subscribe() {
        CheckoutActivity activity = this.viewRef.get();
        if (activity != null) {
            activity.showProgress();
            try {
                final List<String> skus = AccountHelper.getGoogleSkus();
                Inventory.Request requestData = Inventory.Request.create();
                requestData.loadPurchases("subs");
                requestData.loadSkus("subs", skus);
                activity.displayProgress().loadInventory(requestData, new InventoryListener());

            } catch (Exception e) {
                activity.hideProgress();
            }
        }
    }

    /**
     * Only the packet argument is used; alreadySubscribed is ignored.
     */
    @Override
    public void handlePacket(Packet packet, boolean alreadySubscribed) {
        CheckoutActivity activity = this.viewRef.get();
        if (activity != null) {
            // Calls displayProgress again for the billing handle; if no SKU of the cached
            // product matches, nothing happens.
            org.solovyev.android.checkout.ActivityCheckout handle = activity.displayProgress();
            if (BeelineApplication.getInstance().getBillingListener() == null) {
                // no product is cached when the inventory found billing unsupported
                EventBus.getDefault().postSticky(new BillingFailedEvent());
                return;
            }
            List<Sku> pdList = BeelineApplication.getInstance().getBillingListener().getSkus();
            for (Sku pd : pdList) {
                // Compares each SKU code with the packet's product id; the first match starts the
                // purchase flow.
                if (pd.id.code.equals(packet.getProductIdGoogle())) {
                    handle.startPurchaseFlow(pd, null, new BillingListener());
                    break;
                }
            }
        }
    }

    /**
     * Ignores its argument. With a cached product the owned purchase is looked up at once;
     * otherwise the inventory is loaded first.
     */
    @Override
    public void setLoading(boolean activate) {
        if (BeelineApplication.getInstance().getBillingListener() != null) {
            findPurchase(BeelineApplication.getInstance().getBillingListener());
        } else {
            subscribe();
        }
    }

    /**
     * Posted sticky from handlePacket and BillingListener, and non-sticky from onLoaded, when
     * billing is reported unusable.
     */
    public static final class BillingFailedEvent {

    }

    /**
     * Carries the owned purchase found by findPurchase, or null when there is none.
     */
    public static final class PurchaseResultEvent {
        private Purchase purchase;

        public PurchaseResultEvent(Purchase purchase) {
            this.purchase = purchase;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }


    /**
     * Receives the outcome of the purchase flow. The success path reloads the inventory so that
     * onLoaded can start auth.
     */
    final class BillingListener implements RequestListener {

        private PurchaseController controller = PurchaseController.this;

        private BillingListener() {
        }

        /**
         * Sets subscribed before calling subscribe, so the reload's onLoaded runs auth once and
         * then clears the flag. Nothing happens if the activity is gone.
         */
        private void onPurchaseSuccess() {
            CheckoutActivity activity = this.controller.viewRef.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.toast_packet_subscribed), Toast.LENGTH_SHORT)
                        .show();
                AccountHelper.setPurchased(activity);
                this.controller.subscribed = true;
                this.controller.subscribe();
            }
        }

        @Override
        public void onError(int response, Exception e) {
            // Code 7 takes the same success path as onSuccess. Any code other than 1, 3 and 7
            // shows a toast with the number appended.
            switch (response) {
                case 1:
                    //ignore
                    break;
                case 3:
                    EventBus.getDefault().postSticky(new BillingFailedEvent());
                    break;
                case 7:
                    this.onPurchaseSuccess();
                    break;
                default:
                    //error
                    CheckoutActivity activity = this.controller.viewRef.get();
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.toast_packet_not_subscribed) + " " +
                                                 response, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        @Override
        public void onSuccess(Object result) {
            this.onPurchaseSuccess();
        }
    }

    final class InventoryListener implements Inventory.Callback {

        private PurchaseController controller = PurchaseController.this;

        private InventoryListener() {
        }

        @Override
        public void onLoaded(Inventory.Products cache) {
            // Assumes the cache holds a product for "subs", as requested in subscribe.
            Inventory.Product product = cache.get("subs");
            Purchase purchase = null;
            // When product.supported is false, billing counts as unsupported and a failure event is
            // posted; auth still runs below, with a null purchase.
            if (product.supported) {
                purchase = findPurchase(product);
            } else {
                EventBus.getDefault().post(new BillingFailedEvent());
            }
            CheckoutActivity activity = this.controller.viewRef.get();
            if (activity != null) {
                activity.hideProgress();
                // Auth runs only after a purchase made in this controller; a plain inventory check
                // skips it.
                if (this.controller.subscribed) {
                    AccountHelper.setPurchased(activity);
                    AuthUIController auth = new AuthUIController(activity);
                    boolean started = false;
                    // Login auth is tried first when AccountHelper reports that case. An encoding
                    // failure falls through to billing auth.
                    if (AccountHelper.isVeonWithoutPurchase(activity)) {
                        try {
                            auth.startLoginAuth(activity, activity.getNetworkClient(), AccountHelper.getPurchaseLogin(),
                                                AccountHelper.getPurchasePassword());
                            started = true;
                        } catch (UnsupportedEncodingException e) {
                            //ignore
                        }
                    }
                    if (!started) {
                        // Billing auth receives the purchase found above, which may be null.
                        auth.startBillingAuth(activity, activity.getNetworkClient(), purchase);
                    }
                    this.controller.subscribed = false;
                }

            }
        }
    }
}
