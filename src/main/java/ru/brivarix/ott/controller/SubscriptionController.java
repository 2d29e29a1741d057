/*
 * Subscribes the user to a packet through the auth service and refreshes the list of subscribed
 * packets. handlePacket stores the packet and either asks for confirmation with a price message or
 * calls subscribe at once. subscribe sends an add or subscribe request with this object as the
 * Retrofit callback, so its result lands in success or failure. setLoading fetches the
 * subscriptions list, matches it against the manifest and stores the matching ids in
 * AccountHelper. Every dialog goes through showDialog, which first checks that the activity is
 * still held.
 */
package ru.brivarix.ott.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.arellomobile.mvp.AccountHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataMDSToken;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.PackPricing;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.net.request.retrofit.AuthClient;
import ru.brivarix.ott.net.request.retrofit.AuthClientHolder;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.NetworkActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class SubscriptionController extends BasePacketHandler implements Callback {

    /**
     * True while a subscriptions-list request is in flight; showDialog then puts the list-error
     * text in front of each message.
     */
    private boolean subscribing = false;

    public SubscriptionController(CheckoutActivity view) {
        super(view);
    }

    private void showUnknownError() {
        NetworkActivity view = this.viewRef.get();
        if (view != null) {
            this.showDialog(R.string.error, view.getString(R.string.error_unknown_title), false);
        }
    }

    /**
     * Every dialog gets a close button. With doLogout that button is replaced by OK and cancel,
     * and OK logs the user out.
     */
    private void showDialog(int title, String text, boolean doLogout) {
        NetworkActivity view = this.viewRef.get();
        if (view != null) {
            String message = this.subscribing ? view.getString(R.string.error_subscr_list) + '\n' + text : text;
            CustomDialogBuilder builder = new CustomDialogBuilder(view).setTitle(title).setMessage(message)
                    .setOkButton(R.string.sudo_close);
            if (doLogout) {
                builder.setOkButton(R.string.exit_dialog_ok).setCancelButton(R.string.exit_dialog_cancel).setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkActivity view = SubscriptionController.this.viewRef.get();
                        if (view != null) {
                            ((MainActivity) view).logout();
                        }
                    }
                });
            }

            builder.show();
        }
    }

    private void showError(String error) {
        NetworkActivity view = this.viewRef.get();
        if (view != null) {
            // The "bad-token" code leads to a logout dialog; any other code is inserted into the
            // server-error text.
            if ("bad-token".equals(error)) {
                this.showDialog(R.string.error, view.getString(R.string.bad_token_error), true);
            } else {
                this.showDialog(R.string.error, view.getString(R.string.server_error, error), false);
            }
        }
    }

    /**
     * Free means a price string that parses to zero, such as "0" or "0.00". Missing pricing counts
     * as not free, and a non-numeric price throws NumberFormatException.
     */
    private boolean isFree() {
        return this.packet.getPackPricing() != null && Double.parseDouble(this.packet.getPackPricing().getPrice()) == 0d;
    }

    /**
     * Needs packet to have been set by handlePacket. It reports the attempt, shows progress and
     * sends the request with the stored SSO identity; hideProgress runs later in success or
     * failure.
     */
    final void subscribe() {
        AccountHelper.reportSubscribe(this.packet.getName());
        NetworkActivity view = this.viewRef.get();
        if (view != null) {
            view.showProgress();
            AuthClient authClient = AuthClientHolder.getAuthClient();
            String ssoToken = SimpleResourceManager.getInstance((Context) null).getAuthData().ssoIdentity;
            // Flagged packets go through add instead of subscribe; both calls report back to this
            // object.
            if (this.packet.isVeon()) {
                authClient.add(this.packet.getPackStringID(), ssoToken, this);
            } else {
                authClient.subscribe(this.packet.getPackStringID(), ssoToken, this);
            }
        }
    }

    /**
     * When alreadySubscribed is true, a confirmation dialog is shown and its OK calls subscribe
     * through RetryClickListener. When it is false, subscribe runs directly.
     */
    @Override
    public void handlePacket(Packet packet, boolean alreadySubscribed) {
        this.packet = packet;
        if (alreadySubscribed) {
            NetworkActivity view = this.viewRef.get();
            if (view != null) {
                CustomDialogBuilder builder = new CustomDialogBuilder(view);
                PackPricing packPricing = packet.getPackPricing();
                String period = "";
                // Day, month and year each get their own suffix; any other period leaves the
                // suffix empty.
                switch (packPricing.getPeriod()) {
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
                String message;
                if (this.isFree()) {
                    message = view.getString(R.string.subscribe_question_free, this.packet.getName());
                } else {
                    // For a paid packet with price "199", period "month" and free days "7", the
                    // message holds the name, the price, the monthly suffix and a suffix for the
                    // seven free days. Free days "0" adds nothing.
                    message = view.getString(R.string.prosense_subscribe_question, this.packet.getName(),
                                             packPricing.getPrice(), period) + (packPricing.getFreeDays().equals("0") ? "" :
                            String.format(" %s дней бесплатно", packPricing.getFreeDays()));
                }
                builder.setTitle(R.string.subscribe_title).setMessage(message).setOkButton(R.string.exit_dialog_ok)
                        .setCancelButton(R.string.exit_dialog_cancel).setOkListener(new RetryClickListener(this));
                builder.show();
            }
        } else {
            this.subscribe();
        }
    }

    /**
     * The argument only decides whether errors are shown; success handling always runs. After a
     * successful subscription it is called with false, so a failed refresh stays silent.
     */
    @Override
    public void setLoading(final boolean error) {
        this.subscribing = true;
        AuthClientHolder.getAuthClient().getSubscriptions(SimpleResourceManager.getInstance((Context) null).getAuthData().ssoIdentity,
                new Callback<AuthClient.SubscriptionsList>() {
            @Override
            public void success(AuthClient.SubscriptionsList subscriptionsList, Response response) {
                if (subscriptionsList.getError() == null) {
                    String[] packets = subscriptionsList.getResult().getPackets();
                    DataManifest2 manifest = DataManifest2.getInstance();
                    if (packets != null) {
                        AccountHelper.reportSubscriptionsRequested();
                        // Keeps only server ids that exist in the manifest. An id matched by
                        // several manifest packets is added once per match.
                        Collection<Packet> mfPackets = manifest.settings.packets.values();
                        List<String> searchedPackets = new ArrayList<String>();
                        for (String subscribedPacketId : packets) {
                            for (Packet packet : mfPackets) {
                                if (packet.getPackStringID().equals(subscribedPacketId)) {
                                    searchedPackets.add(subscribedPacketId);
                                }
                            }
                        }
                        // With more than one match, the default pack for the user type is dropped
                        // so that a paid pack wins; without a user type (a list that arrives after
                        // logout) there is no default pack to drop.
                        if (searchedPackets.size() > 1) {
                            String userType = SimpleResourceManager.getInstance((Context) null).getAuthData().userType;
                            Integer defaultId = manifest.settings.defaultPack.get(userType);
                            // Matches ["a", "b"], with "a" as the default pack for the user type,
                            // leave ["b"]. A single match is kept even when it is the default.
                            if (defaultId != null) searchedPackets.remove(manifest.settings.packets.get(defaultId).getPackStringID());
                        }
                        // Skipped when the server returns no packet array, so the stored list
                        // keeps its earlier value.
                        AccountHelper.setSubscribedPackets(searchedPackets.toArray(new String[searchedPackets.size()]));
                    }
                    // Any exception while checking the active packet is ignored, so the update
                    // report and the event below still happen.
                    try {
                        Packet activePack = AccountHelper.getMegogoPacket();
                        if (activePack != null && activePack.isSubscribed()) {
                            AccountHelper.reportPremiumActive(BeelineApplication.getAppContext());
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                    AccountHelper.reportSubscriptionsUpdated();
                    // Sent as a sticky event, so subscribers that register later still receive it.
                    EventBus.getDefault().postSticky(new NoOpHandler());
                } else {
                    if (error) {
                        SubscriptionController.this.showError(subscriptionsList.getError());
                    }
                }
                // Cleared after both success and failure, so later dialogs no longer get the
                // list-error prefix.
                SubscriptionController.this.subscribing = false;
            }

            @Override
            public void failure(RetrofitError error1) {
                if (error) {
                    SubscriptionController.this.failure(error1);
                }
                SubscriptionController.this.subscribing = false;
            }
        });
    }

    /**
     * Handles failures of subscribe requests and, when errors are wanted, of the subscriptions
     * list. A 302 reply opens the response URL with ACTION_VIEW and closes the activity. Network
     * errors and all other failures each get their own dialog.
     */
    @Override
    public void failure(RetrofitError error) {
        NetworkActivity activity = this.viewRef.get();
        if (activity != null) {
            activity.hideProgress();
            Response response = error.getResponse();
            if (response != null && response.getStatus() == HttpURLConnection.HTTP_MOVED_TEMP) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl()));
                activity.startActivity(intent);
                activity.finish();
            } else if (error.isNetworkError()) {
                NetworkActivity view = this.viewRef.get();
                if (view != null) {
                    this.showDialog(R.string.error, view.getString(R.string.network_error), false);
                }
            } else {
                this.showUnknownError();
            }
        }
    }

    /**
     * Handles replies to the subscribe and add calls only; setLoading uses its own callback.
     */
    @Override
    public void success(Object o, Response response) {
        AuthClient.SubscriptionResult result = (AuthClient.SubscriptionResult) o;
        NetworkActivity activity = this.viewRef.get();
        if (activity != null) {
            activity.hideProgress();
            // The result status takes priority over the error field; a status other than "fail" or
            // "ok" shows no dialog but still reaches AccountHelper.clearVeonPending.
            if (result.getResult() != null) {
                String status = result.getResult();
                NetworkActivity view = this.viewRef.get();
                if (view != null) {
                    // A "fail" status shows the delayed-subscription text, with the packet
                    // lifetime for flagged packets.
                    if ("fail".equals(status)) {
                        this.showDialog(R.string.info_title, this.packet.isVeon() ? view.getString(R.string.veon_subscribed_ok_delayed, this.packet.getName(), AccountHelper.formatLifeTime
                                (this.packet.getPacketLifeTime())) : view.getString(R.string.subscribe_ok_delayed), false);
                    } else if ("ok".equals(status)) {
                        // After an "ok" status, the stored MDS token and the resource cache are
                        // cleared before fetchMds is started.
                        SimpleResourceManager manager = SimpleResourceManager.getInstance((Context) null);
                        manager.setMdsToken((DataMDSToken) null);
                        BeelineApplication.getInstance().getResourceManager().clearCache();
                        TVProgrammTask.getInstance().fetchMds();
                        if (this.isFree()) {
                            AccountHelper.reportFreeSubscribed();
                        } else {
                            AccountHelper.reportPaidSubscribed(true);
                        }
                        AccountHelper.reportSubscribed(this.packet.getName());
                        this.showDialog(R.string.info_title, this.packet.isVeon() ? view.getString(R.string.veon_subscribed_ok, this.packet.getName(),
                                AccountHelper.formatLifeTime
                                        (this.packet.getPacketLifeTime())) : view.getString(R.string.subscribe_ok, this.packet.getName()), false);
                        // Refreshes the subscribed list with errors hidden. The subscribing flag
                        // it sets puts the prefix on any dialog shown before the list reply
                        // arrives.
                        this.setLoading(false);
                    }
                    AccountHelper.clearVeonPending(view);
                }
            } else if (result.getError() != null) {
                this.showError(result.getError());
            } else {
                this.showUnknownError();
            }
        }
    }
}
