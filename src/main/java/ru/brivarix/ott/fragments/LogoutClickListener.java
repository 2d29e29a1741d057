/*
 * OK button of the packet dialog: it starts MainActivity with the action
 * ru.brivarix.ott.actions.LOGOUT, using the owner's activity as the context, rather than calling
 * logout on the activity directly.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.view.View;

import ru.brivarix.ott.ui.MainActivity;

final class LogoutClickListener
    implements android.view.View.OnClickListener
{

    public static android.view.View.OnClickListener create(MainMenuFragment mainmenufragment)
    {
        return new LogoutClickListener(mainmenufragment);
    }

    public final void onClick(View view)
    {
        owner.startActivity((new Intent(owner.mainActivity, MainActivity.class)).setAction("ru.brivarix.ott.actions.LOGOUT"));
    }

    private final MainMenuFragment owner;

    private LogoutClickListener(MainMenuFragment mainmenufragment)
    {
        super();
        owner = mainmenufragment;
    }
}
