/*
 * Cancel button of the exit confirmation dialog: it calls the owner's resetSelection, which puts
 * the list check back on the current section's row and closes the menu.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class ExitDialogCancelListener
    implements android.view.View.OnClickListener
{

    public static android.view.View.OnClickListener create(MainMenuFragment mainmenufragment)
    {
        return new ExitDialogCancelListener(mainmenufragment);
    }

    public final void onClick(View view)
    {
        owner.resetSelection();
    }

    private final MainMenuFragment owner;

    private ExitDialogCancelListener(MainMenuFragment mainmenufragment)
    {
        super();
        owner = mainmenufragment;
    }
}
