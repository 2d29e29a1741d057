/*
 * Continue button of the mobile-network warning: it stores false through
 * ReminderSettings.set3gDialogShown and then navigates to the section that was tapped when the
 * dialog was built.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

import ru.brivarix.ott.controller.ReminderSettings;
import ru.brivarix.ott.ui.MainActivity;

final class DtmContinueClickListener
    implements android.view.View.OnClickListener
{

    private MainMenuFragment owner;
    /**
     * The tapped section, kept so the click can open it once the user has accepted the warning.
     */
    private MainActivity.MenuSelector selector;

    public final void onClick(View view)
    {
        (new ReminderSettings(owner.mainActivity)).set3gDialogShown(Boolean.valueOf(false));
        owner.openMenu(selector);
    }

    DtmContinueClickListener(MainMenuFragment mainmenufragment, MainActivity.MenuSelector menuselector)
    {
        super();
        owner = mainmenufragment;
        selector = menuselector;
    }
}
