/*
 * Welcome screen for the remote-control section. It inflates pult_hello_layout, and once the
 * activity exists it wires the IP address button to open a PairingDialog with this fragment as the
 * dialog's listener. A successful pairing makes the shared PultContainerFragment show the remote
 * itself; errors are ignored.
 */
package ru.brivarix.ott.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.brivarix.ott.R;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.PairingDialog;

public final class PultHelloFragment extends BaseFragment
    implements PairingDialog.PairingDialogListener
{

    public PultHelloFragment()
    {
    }

    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Kept in a local so the anonymous listener can pass the fragment, not itself, to the
        // dialog.
        final PultHelloFragment pultwelcome = this;
        getView().findViewById(R.id.btn_ip_adres).setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The cast requires the host to be a MainActivity.
                PairingDialog dialog = new PairingDialog((MainActivity)pultwelcome.getActivity());
                dialog.setListener(pultwelcome);
                dialog.show();
            }
        });
    }

    public final void onError()
    {
    }

    public final void onPaired()
    {
        PultContainerFragment.getInstance().showPultFragment();
    }

    public final View CreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return layoutinflater.inflate(R.layout.pult_hello_layout, viewgroup, false);
    }
}
