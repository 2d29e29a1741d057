/*
 * OK button of the exit confirmation dialog: it calls logout on the owning menu fragment's
 * activity, read through owner.mainActivity at click time.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class ExitDialogOkListener
    implements android.view.View.OnClickListener
{

    public static android.view.View.OnClickListener create(MainMenuFragment mainmenufragment)
    {
        return new ExitDialogOkListener(mainmenufragment);
    }

    public final void onClick(View view)
    {
        owner.mainActivity.logout();
    }

    private final MainMenuFragment owner;

    private ExitDialogOkListener(MainMenuFragment mainmenufragment)
    {
        super();
        owner = mainmenufragment;
    }
}
