/*
 * Hosts the TV remote screen and swaps its child fragment between the remote itself
 * (ImplPultFragment) and a status screen (PultHelloFragment). On start it reads the stored pairing
 * from CompanionManager. If a pairing exists it connects through PultConnector, and the
 * connector's callback picks the child screen; otherwise the status screen is shown. An
 * AwakeMonitor reports whether the TV is awake into connected, which sets the power menu title and
 * whether power-off or power-on is sent. A power key opens a blocking progress dialog that the
 * monitor's next awake change or failure closes.
 */
package ru.brivarix.ott.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.PultConnector;
import ru.brivarix.ott.core.client.AwakeMonitor;
import ru.brivarix.ott.core.client.CompanionManager;
import ru.brivarix.ott.ui.PairingDialog;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class PultContainerFragment extends BaseFragment {
    /**
     * Assigned by every constructor call, so getInstance returns the most recently created
     * fragment.
     */
    private static PultContainerFragment instance;
    /**
     * Last awake state reported by the AwakeMonitor; false until the first report, so the menu
     * offers power-on first.
     */
    boolean connected;
    private CompanionManager client;
    private AwakeMonitor connection;
    private ProgressDialog progressDialog;

    public PultContainerFragment() {
        this.connected = false;
        this.connection = null;
        this.progressDialog = null;
        PultContainerFragment.instance = this;
    }

    public static PultContainerFragment getInstance() {
        return PultContainerFragment.instance;
    }

    /**
     * When showError is true an error is shown, but only if a dialog was still open; a failure
     * after the dialog closed stays silent.
     */
    private synchronized void dismissProgressDialog(final boolean showError) {
        // The null check makes a second close a no-op, for example an awake change followed by a
        // failure. Synchronization matches showProgressDialog so the field is not replaced
        // mid-close.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
            if (showError) {
                AppUtils.showError(this.getActivity(), ErrorType.PULT_CONNECTION_ERROR);
            }
        }
    }

    /**
     * Gives false when no remote fragment exists, the same as a failed send, so callers show the
     * connection error in both cases.
     */
    private static boolean sendRemoteKey(final ImplPultFragment.RemoteKey remoteKey) {
        return ImplPultFragment.getInstance() != null && ImplPultFragment.getInstance().sendRemoteKey(remoteKey.getCommand());
    }

    /**
     * The dialog can't be cancelled by back or an outside touch, so only dismissProgressDialog
     * closes it.
     */
    final synchronized void showProgressDialog() {
        final Context activity = this.getActivity();
        (this.progressDialog = new ProgressDialog(activity)).setMessage(activity.getString(R.string.pult_hello_dialog_title));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Replaces whatever child is in fragment_container. Used when there is no pairing, when
     * connecting fails and after unpairing.
     */
    final void showStatusFragment() {
        final FragmentTransaction beginTransaction = this.getChildFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_container, new PultHelloFragment());
        beginTransaction.commit();
    }

    @Override
    public final View CreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.pult_container_fragment, viewGroup, false);
    }

    public final void showPultFragment() {
        // The client reloads before the remote screen appears. Polling then starts on connection,
        // which onActivityCreated assigns, so this must run after that method has set it or
        // startPolling meets a null.
        this.client.reload(this.mainActivity);
        final FragmentTransaction beginTransaction = this.getChildFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_container, new ImplPultFragment());
        beginTransaction.commit();
        this.connection.startPolling();
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(true);
        this.getActionBar().setTitle(R.string.pult_title);
        this.setHasOptionsMenu(true);
        this.client = CompanionManager.getInstance();
        final CompanionManager client = this.client;
        // a stored pairing needs both the companion and its address
        boolean paired = false;
        if (client.companion != null) {
            if (client.pairingIp != null) {
                paired = true;
            }
        }
        // The callback picks the child screen: onPaired shows the remote, onError the status
        // screen.
        if (paired) {
            final PultConnector pultConnector = new PultConnector(this.mainActivity);
            pultConnector.setCallback(new PairingDialog.PairingDialogListener() {
                @Override
                public final void onPaired() {
                    PultContainerFragment.this.showPultFragment();
                }

                @Override
                public final void onError() {
                    PultContainerFragment.this.showStatusFragment();
                }
            });
            pultConnector.connect(client);
        }
        else {
            this.showStatusFragment();
        }
        (this.connection = new AwakeMonitor(this.getActivity(), this.client)).setAwakeListener(new AwakeMonitor.AwakeListener() {
            @Override
            public final void onAwakeChanged(final boolean connected) {
                PultContainerFragment.this.connected = connected;
                PultContainerFragment.this.dismissProgressDialog(false);
                if (ImplPultFragment.getInstance() != null) {
                    ImplPultFragment.getInstance().setTvOffTitle(connected);
                }
            }
        });
        // A monitor failure closes an open progress dialog and shows PULT_CONNECTION_ERROR.
        this.connection.setFailureListener(new AwakeMonitor.FailureListener() {
            @Override
            public final void onFailure() {
                PultContainerFragment.this.dismissProgressDialog(true);
            }
        });
    }

    @Override
    public final void onDetach() {
        // Everything sits in one try, so an exception such as a null connection skips the
        // remaining steps and is only printed.
        try {
            super.onDetach();
            // Resets the action bar to standard navigation with no tabs before polling stops and
            // the monitor is dropped.
            this.getActionBar().removeAllTabs();
            this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            this.connection.stopPolling();
            this.connection = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Home opens the app's side menu rather than navigating up.
            case android.R.id.home: {
                this.mainActivity.openMenu();
                break;
            }
            case R.id.menu_pult_off: {
                // OK only acts while a remote fragment exists. It unpairs on the remote, clears
                // the stored companion, nulls the in-memory one and returns to the status screen.
                new CustomDialogBuilder(this.mainActivity).setLogoVisible(true).setLogo(R.drawable.icon_disconnect).setCancelButton(R.string.unpair_dialog_cancel).setOkButton(R.string.unpair_dialog_ok).setTitle(R.string.unpair_dialog_title).setMessage(R.string.unpair_dialog_msg).setOkListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        if (ImplPultFragment.getInstance() != null) {
                            ImplPultFragment.getInstance().unpair();
                            PultContainerFragment.this.client.clearCompanion(PultContainerFragment.this.mainActivity);
                            PultContainerFragment.this.client.companion = null;
                            PultContainerFragment.this.showStatusFragment();
                        }
                    }
                }).show();
                break;
            }
            // One item toggles power. When the TV is awake, a confirmation dialog sends poweroff;
            // otherwise poweron is sent at once. A successful send shows the progress dialog until
            // the monitor reports back.
            case R.id.menu_pult_tv_off: {
                if (this.connected) {
                    new CustomDialogBuilder(this.mainActivity).setLogoVisible(true).setLogo(R.drawable.icon_shutdown).setCancelButton(R.string.remote_off_dialog_cancel).setOkButton(R.string.remote_off_dialog_ok).setTitle(R.string.remote_off_dialog_title).setMessage(R.string.remote_off_dialog_msg).setOkListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View view) {
                            if (sendRemoteKey(ImplPultFragment.RemoteKey.poweroff)) {
                                PultContainerFragment.this.showProgressDialog();
                                return;
                            }
                            AppUtils.showError(PultContainerFragment.this.mainActivity, ErrorType.PULT_CONNECTION_ERROR);
                        }
                    }).show();
                    break;
                }
                if (sendRemoteKey(ImplPultFragment.RemoteKey.poweron)) {
                    this.showProgressDialog();
                    break;
                }
                AppUtils.showError(this.mainActivity, ErrorType.PULT_CONNECTION_ERROR);
                break;
            }
            default: {
                break;
            }
        }
        // Every branch falls through to super, whose result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPrepareOptionsMenu(final Menu menu) {
        // The title is rebuilt from connected each time the menu is prepared.
        final MenuItem item = menu.findItem(R.id.menu_pult_tv_off);
        if (item != null) {
            item.setTitle(this.connected ? R.string.remote_off : R.string.remote_on);
        }
    }
}
