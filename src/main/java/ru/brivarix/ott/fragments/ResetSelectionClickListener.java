/*
 * Cancel button of the mobile-network warning: it re-checks the current section's row and closes
 * the menu, the same steps as resetSelection.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class ResetSelectionClickListener
    implements android.view.View.OnClickListener
{

    private MainMenuFragment owner;

    public final void onClick(View view)
    {
        owner.setSelectedMenu(owner.selectedMenu);
        owner.mainActivity.closeMenu();
    }

    ResetSelectionClickListener(MainMenuFragment mainmenufragment)
    {
        super();
        owner = mainmenufragment;
    }
}
