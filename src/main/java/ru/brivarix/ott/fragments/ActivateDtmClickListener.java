/*
 * Click handler for the mobile-network warning's middle button: it asks the owning menu fragment's
 * activity to open the profile, passing a bundle whose "dtm_service_settings" key is 0.
 */
package ru.brivarix.ott.fragments;

import android.os.Bundle;
import android.view.View;

final class ActivateDtmClickListener
    implements android.view.View.OnClickListener
{

    private MainMenuFragment owner;

    public final void onClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("dtm_service_settings", 0);
        owner.mainActivity.openProfile(bundle);
    }

    ActivateDtmClickListener(MainMenuFragment mainmenufragment)
    {
        super();
        owner = mainmenufragment;
    }
}
