/*
 * Cancel button of the packet dialog: it calls resetSelection, so the check returns to the section
 * selected before the tap and the menu closes.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class PacketDialogCancelListener
    implements android.view.View.OnClickListener
{

    public static android.view.View.OnClickListener create(MainMenuFragment mainmenufragment)
    {
        return new PacketDialogCancelListener(mainmenufragment);
    }

    public final void onClick(View view)
    {
        owner.resetSelection();
    }

    private final MainMenuFragment owner;

    private PacketDialogCancelListener(MainMenuFragment mainmenufragment)
    {
        super();
        owner = mainmenufragment;
    }
}
