/*
 * Hosts the packet screens as child fragments of this fragment. In dual mode it builds a
 * SwipeLayout holding a packet list and a packet info pane. Otherwise it uses a FrameLayout with
 * id 256645854, where child fragments are added and replaced. Child screens open new screens
 * through navigate(), which chooses its branch from isTablet, so CreateView must run before any
 * navigate() call. Back and home first pop the child back stack, then ask the SwipeLayout, then
 * finish the activity. As a response listener, it shows an error dialog on network and server
 * errors, opens redirect URLs, and updates the stored account after a successful DataAuth
 * response.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;

import com.arellomobile.mvp.AccountHelper;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.ui.SwipeLayout;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class PacketContainerFragment extends BaseTabFragment implements ScreenNavigator, ResponseHandler.ResponseListener {

    private SwipeLayout swipeLayout;
    /**
     * Set in CreateView; navigate(), onOptionsItemSelected() and onBackPressed() choose their
     * branch from it.
     */
    private boolean isTablet;
    /**
     * Stays -1 unless the arguments carry "back_window".
     */
    private int backWindow = -1;

    /**
     * Shared by onNetworkError and onServerError; the OK button uses the shared
     * DismissClickListener instance.
     */
    private void showErrorDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        builder.setTitle(R.string.error)
                .setMessage(R.string.bad_token_error)
                .setOkButton(R.string.exit_dialog_ok)
                .setCancelButton(R.string.exit_dialog_cancel)
                .setOkListener(DismissClickListener.getInstance());
        builder.show();
    }

    static void dismiss() {
    }

    @Override
    protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();

        // The containsKey check keeps the -1 default when the key is absent.
        if (args != null && args.containsKey("back_window")) {
            backWindow = args.getInt("back_window", -1);
        }
        ViewGroup contentView;

        isTablet = AppUtils.isDualMode(activity);

        if (isTablet) {
            swipeLayout = new SwipeLayout(activity);
            PacketsListFragment listFragment = new PacketsListFragment();

            Bundle arguments = new Bundle();
            // The list receives only the Megogo packet's id, while the info pane below receives
            // the whole packet object.
            arguments.putSerializable("packet_id", AccountHelper.getMegogoPacket().getId());
            listFragment.setArguments(arguments);

            Fragment fragment = new PacketInfoMegogoFragment();

            Bundle packetArgs = new Bundle();
            packetArgs.putSerializable("packet", AccountHelper.getMegogoPacket());
            fragment.setArguments(packetArgs);

            // Both fragments go to the SwipeLayout together with the child fragment manager, so
            // they live as children of this fragment.
            swipeLayout.setFragments(getChildFragmentManager(), listFragment, fragment, 50);
            contentView = swipeLayout;
        } else {
            contentView = new FrameLayout(activity);
            // The same id is used by the add below and by replace in navigate(); the phone branch
            // depends on the two matching.
            contentView.setId(256645854);

            PacketsListFragment listFragment = new PacketsListFragment();

            Bundle arguments = new Bundle();
            arguments.putSerializable("packet_id", AccountHelper.getMegogoPacket().getId());
            listFragment.setArguments(arguments);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(256645854, listFragment);
            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // the transaction can then be lost on restore.
            transaction.commitAllowingStateLoss();

            Bundle packetArgs = new Bundle();
            packetArgs.putSerializable("packet", AccountHelper.getMegogoPacket());
            // On a phone this replaces the list with the info pane and puts that on the back
            // stack, so the first Back returns to the list.
            navigate(this, PacketInfoMegogoFragment.class, packetArgs, true);
        }

        return contentView;
    }

    @Override
    public void navigate(Fragment currentFragment, Class<? extends Fragment> fragmentClass, Bundle params, boolean addToBackStack) {
            try {

                // newInstance needs a public no-argument constructor; if it fails, the catch
                // blocks below take the exception and no screen is shown.
                Fragment inst = fragmentClass.newInstance();

                if (params != null) {
                    inst.setArguments(params);
                }

                if (isTablet) {
                    // A request from the current (left) pane replaces the right pane instead of
                    // sliding another one in.
                    if (this.swipeLayout.isCurrent(currentFragment)) {
                        this.swipeLayout.pushFragment(this.getChildFragmentManager(), inst, true);

                    } else {
                        // Requests from a pane that is not current push a new pane and honour the
                        // caller's addToBackStack flag.
                        this.swipeLayout.pushFragment(this.getChildFragmentManager(), inst, 50, addToBackStack);
                    }

                } else {
                    FragmentTransaction transaction;

                    transaction = this.getChildFragmentManager().beginTransaction();
                    // New screens enter from the right and the old one leaves to the left; popping
                    // plays the reverse pair.
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.replace(256645854, inst);
                    // Phone navigation is always put on the back stack, whatever addToBackStack
                    // says, so Back and home can pop it.
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }

            } catch (java.lang.InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().show();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(R.string.menu_10);

        // Without this, the home arrow enabled above would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAuthError(NetResponse response) {
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // On a phone after CreateView the stack holds one entry (the info pane): the first Back
        // pops it, and the second returns false so the host handles it.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            handled = true;
        } else if (swipeLayout != null) {
            handled = swipeLayout.handleBack();
        }
        return handled;
    }

    @Override
    public void onNetworkError(NetResponse response) {
        showErrorDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;

                // On a tablet SwipeLayout.handleBack() is tried first; if it handles the press,
                // nothing else runs. When nothing is left to pop, the activity finishes.
                if (!isTablet || !swipeLayout.handleBack()) {
                    if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                        getChildFragmentManager().popBackStack();
                    } else {
                        if (backWindow >= 0) {
                        }

                        getActivity().finish();
                    }
                }
                break;
            default:
                // Menu items other than home are left to the base class.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRedirect(NetResponse response) {
        // The redirect URL is opened by whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.redirectUrl));
        startActivity(intent);
    }

    @Override
    public void onServerError(String error, NetResponse response) {
        showErrorDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(NetResponse response) {
        // Only DataAuth payloads are handled; any other response type is ignored.
        if (response.data != null && response.data instanceof DataAuth) {
            DataAuth data = (DataAuth) response.data;

            if (data.isOk()) {
                Context context = mainActivity;

                // With stored credentials the account becomes a login account and the purchase
                // login and password are saved again; otherwise it becomes a Google Play account.
                if (AccountHelper.hasStoredCredentials(context)) {
                    AccountHelper.setLoginAccount(context);

                    try {
                        AccountHelper.saveCredentials(AccountHelper.getPurchaseLogin(), AccountHelper.getPurchasePassword());
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    AccountHelper.setGooglePlayAccount(context);
                }

                BeelineApplication app = (BeelineApplication) mainActivity.getApplication();

                // Called only after the account type has been set above.
                app.onAuthorized();
            }
        }
    }
}
