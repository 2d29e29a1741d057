/*
 * Side menu list that builds its rows from the account state and routes each tap to navigation, a
 * dialog or logout. onActivityCreated fills a MenuAdapter with MenuEntry rows, leaving out four
 * content sections for some accounts and labelling the last row as enter or exit. It then checks
 * the row of selectedMenu and navigates to the default section. onListItemClick compares the
 * tapped row with rowOf(selectedMenu) and dispatches on the row's selector. The dialogs it opens
 * get small listener classes that call back into openMenu, resetSelection or mainActivity.
 */
package ru.brivarix.ott.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.arellomobile.mvp.AccountHelper;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.ReminderSettings;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.net.data.a.SessionData;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class MainMenuFragment extends ListFragment
{
    /**
     * The section that is checked first and opened when the menu is built.
     */
    public static final MainActivity.MenuSelector DEFAULT_SELECTOR = MainActivity.MenuSelector.MENU_1_MAIN;
    /**
     * Set in onAttach by a cast, so the host must be a MainActivity; the listener classes in this
     * package reach the activity through this field.
     */
    MainActivity mainActivity;
    /**
     * Starts at DEFAULT_SELECTOR and changes only through setSelectedMenu; the listeners read it
     * to restore the check after a cancel.
     */
    MainActivity.MenuSelector selectedMenu;

    public MainMenuFragment()
    {
        selectedMenu = DEFAULT_SELECTOR;
    }

    /**
     * Offers authorization for content the current account cannot play. The message is formatted
     * with the packet's name, so packet must not be null; OK goes through LogoutClickListener and
     * Cancel restores the selection.
     */
    private void showPacketDialog(Packet packet)
    {
        CustomDialogBuilder customdialogbuilder = new CustomDialogBuilder(mainActivity, true);
        customdialogbuilder.setTitle(getString(R.string.info_title)).setMessage(String.format(getString(R.string.packet_video_available_only_for_beeline_users), new Object[] {
            packet.getName()
        })).setCancelButton(R.string.billing_close).setOkButton(R.string.authorize).setOkListener(LogoutClickListener.create(this)).setCancelListener(PacketDialogCancelListener.create(this));
        customdialogbuilder.show();
    }

    public final MainActivity.MenuSelector getSelectedMenu()
    {
        return selectedMenu;
    }

    /**
     * Navigates without touching selectedMenu or the checked row; callers that want the check to
     * move also call setSelectedMenu.
     */
    public final void openMenu(MainActivity.MenuSelector menuselector)
    {
        mainActivity.navigate(menuselector, null);
    }

    /**
     * In single choice mode the list checks a tapped row by itself; this re-checks the row of
     * selectedMenu to undo that when the tapped section was not opened, then closes the menu.
     */
    final void resetSelection()
    {
        setSelectedMenu(selectedMenu);
        mainActivity.closeMenu();
    }

    /**
     * The row of a section: the rows that the account lacks are not in the list, so it is not
     * always the selector's ordinal.
     */
    private int rowOf(MainActivity.MenuSelector menuselector)
    {
        for (int i = 0; i < getListAdapter().getCount(); i++)
        {
            if (((MenuEntry)getListAdapter().getItem(i)).selector == menuselector) return i;
        }
        // -1 means the section has no row, e.g. MENU_4_FILMS when the four content rows were left
        // out.
        return -1;
    }

    public final void setSelectedMenu(MainActivity.MenuSelector menuselector)
    {
        selectedMenu = menuselector;
        // Needs the adapter set in onActivityCreated; before that getListAdapter returns null and
        // rowOf fails.
        getListView().setItemChecked(rowOf(selectedMenu), true);
    }

    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Single choice lets setItemChecked keep exactly one row marked as the current section.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayList<MenuEntry> arraylist = new ArrayList<MenuEntry>();
        arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_1), R.drawable.menu_main_btn, MainActivity.MenuSelector.MENU_1_MAIN));
        arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_2), R.drawable.menu_efir_btn, MainActivity.MenuSelector.MENU_2_EFIR));
        arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_3), R.drawable.menu_tv_btn, MainActivity.MenuSelector.MENU_3_TV));
        // These four content sections are added only when AccountHelper.isIptvUser returns false for the activity.
        if (!AccountHelper.isIptvUser(mainActivity))
        {
            arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_4), R.drawable.menu_serials_btn, MainActivity.MenuSelector.MENU_4_FILMS));
            arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_5), R.drawable.menu_films_btn, MainActivity.MenuSelector.MENU_5_SERIALS));
            arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_6), R.drawable.menu_serials_btn, MainActivity.MenuSelector.MENU_6_MULTFILMS));
            arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_7), R.drawable.menu_vr_btn, MainActivity.MenuSelector.MENU_7_VR));
        }
        arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_8), R.drawable.menu_pult_btn, MainActivity.MenuSelector.MENU_8_TV_PULT));
        arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_9), R.drawable.menu_info_btn, MainActivity.MenuSelector.MENU_9_INFO));
        arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_10), R.drawable.menu_profile_btn, MainActivity.MenuSelector.MENU_10_PROFIL));
        // Users who are not authorized, or whose account matches one of the other three checks,
        // get the enter label; only the remaining authorized accounts get exit. onListItemClick
        // uses the same condition to choose between logging out at once and asking first.
        if (!AccountHelper.isAuthorized(mainActivity) || AccountHelper.isGooglePlayAccount(mainActivity) || AccountHelper.isVeonWithoutPurchase(mainActivity) || AccountHelper.isVeonWithPurchase(mainActivity))
        {
            arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_enter), R.drawable.menu_exit_btn, MainActivity.MenuSelector.MENU_EXIT));
        } else
        {
            arraylist.add(new MenuEntry(mainActivity.getString(R.string.menu_exit), R.drawable.menu_exit_btn, MainActivity.MenuSelector.MENU_EXIT));
        }
        setListAdapter(new MenuAdapter(getActivity(), R.layout.menu_item, arraylist));
        // Rows are found by selector, not ordinal: MENU_8_TV_PULT is row 7 with all eleven rows
        // but row 3 without the four content rows.
        getListView().setItemChecked(rowOf(selectedMenu), true);
        // Opens the default section at startup, whatever selectedMenu holds.
        mainActivity.navigate(DEFAULT_SELECTOR, null);
    }

    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity)activity;
        getActivity();
    }

    @SuppressLint("InflateParams")
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflated without a parent; the view is returned to the framework, which attaches it.
        return layoutinflater.inflate(R.layout.menu_layout, null);
    }

    public final void onListItemClick(ListView listview, View view, int position, long id)
    {
        super.onListItemClick(listview, view, position, id);
        // Tapping the section already shown only closes the menu.
        if (position == rowOf(selectedMenu))
        {
            mainActivity.closeMenu();
            return;
        }
        MainActivity.MenuSelector menuselector = ((MenuEntry)getListAdapter().getItem(position)).selector;
        if (menuselector == MainActivity.MenuSelector.MENU_EXIT)
        {
            if (!AccountHelper.isAuthorized(mainActivity) || AccountHelper.isGooglePlayAccount(mainActivity) || AccountHelper.isVeonWithoutPurchase(mainActivity) || AccountHelper.isVeonWithPurchase(mainActivity))
            {
                mainActivity.logout();
            } else
            {
                (new CustomDialogBuilder(getActivity())).setLogoVisible(false).setCancelButton(R.string.exit_dialog_cancel).setOkButton(R.string.exit_dialog_ok).setTitle(R.string.exit_auch_dialog_title).setMessage(R.string.exit_auch_dialog_msg).setOkListener(ExitDialogOkListener.create(this)).setCancelListener(ExitDialogCancelListener.create(this)).show();
                // The menu closes as soon as the dialog shows; the dialog's buttons then log out
                // or restore the check.
                mainActivity.closeMenu();
            }
        } else
        if (menuselector == MainActivity.MenuSelector.MENU_2_EFIR)
        {
            // Warn before watching over a mobile connection
            if (AppUtils.isMobileConnection() && (new ReminderSettings(mainActivity)).shouldShow3gDialog() && !SessionData.getInstance().autoRenew)
            {
                // When no warning text is configured, no dialog appears and the tap ends with the
                // reset below.
                DataManifest2.Error error = AppUtils.findError(ErrorType.MOBILE_NETWORK_WARNING);
                if (error != null)
                {
                    CustomDialogBuilder customdialogbuilder = new CustomDialogBuilder(mainActivity, true, SessionData.getInstance().trialActive);
                    customdialogbuilder.setTitle(error.header).setMessage(error.body).setCancelButton(R.string.dtm_close).setOkButton(R.string.dtm_continue).setOkListener(new DtmContinueClickListener(this, menuselector)).setCancelListener(new ResetSelectionClickListener(this));
                    if (SessionData.getInstance().trialActive)
                    {
                        // The button that opens the service settings is added only while a trial
                        // is active.
                        customdialogbuilder.setMiddleButton(R.string.activate_dtm_service).setMiddleListener(new ActivateDtmClickListener(this));
                    }
                    customdialogbuilder.show();
                }
            } else
            if (!AccountHelper.isAuthorized(mainActivity))
            {
                // Unauthorized users get the startup dialog instead of the section.
                mainActivity.showStartupDialog();
            } else
            {
                openMenu(menuselector);
            }
            // Runs after every branch here, so selectedMenu is never set to MENU_2_EFIR and the
            // check goes back to the earlier row.
            resetSelection();
        } else
        if ((menuselector == MainActivity.MenuSelector.MENU_4_FILMS || menuselector == MainActivity.MenuSelector.MENU_5_SERIALS || menuselector == MainActivity.MenuSelector.MENU_6_MULTFILMS || menuselector == MainActivity.MenuSelector.MENU_7_VR) && (!AccountHelper.isAuthorized(mainActivity) || AccountHelper.isVeonWithoutPurchase(mainActivity) || AccountHelper.isVeonWithPurchase(mainActivity) || AccountHelper.isGooglePlayAccount(mainActivity)))
        {
            // VR uses the packet from AccountHelper.getProsensePacket. The other three sections use the packet from AccountHelper.getMegogoPacket.
            if (menuselector == MainActivity.MenuSelector.MENU_7_VR)
            {
                showPacketDialog(AccountHelper.getProsensePacket());
            } else
            {
                // No reset here: the tapped row stays checked while the dialog is open, and the
                // dialog's Cancel restores the previous check.
                showPacketDialog(AccountHelper.getMegogoPacket());
            }
        } else
        {
            // Remaining sections open at once and become the new selection.
            openMenu(menuselector);
            setSelectedMenu(menuselector);
        }
    }

    /**
     * Adds an icon to each row. The text comes from MenuEntry.toString via the ArrayAdapter.
     */
    final class MenuAdapter extends ArrayAdapter<MenuEntry>
    {

        public final View getView(int position, View view, ViewGroup viewgroup)
        {
            // The base adapter may hand back a reused row, so the icon is set on every call, not
            // only when a row is first inflated.
            view = super.getView(position, view, viewgroup);
            ((ImageView)view.findViewById(R.id.icon)).setImageResource(getItem(position).iconRes);
            return view;
        }

        public MenuAdapter(Context context, int i, List<MenuEntry> list)
        {
            // Rows always use R.layout.menu_item, with the title in android.R.id.text1 and an
            // ImageView with id icon that getView fills.
            super(context, R.layout.menu_item, android.R.id.text1, list);
        }
    }


    final class MenuEntry
    {

        /**
         * Drawable resource id shown in the row's icon view.
         */
        int iconRes;
        private String title;
        /**
         * Section this row opens; rowOf and onListItemClick match rows by this value, not by
         * position.
         */
        MainActivity.MenuSelector selector;

        public final String toString()
        {
            return title;
        }

        public MenuEntry(String s, int i, MainActivity.MenuSelector menuselector)
        {
            title = s;
            iconRes = i;
            selector = menuselector;
        }
    }

}
