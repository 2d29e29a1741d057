/*
 * Shows a description and one button for the service whose state comes from the SessionData
 * singleton. The button reflects the autoRenew flag and opens ActivateClickListener's confirmation
 * dialog. While resumed, the fragment is the UsssManager completion listener, and each completion
 * refreshes the button and shows a short toast.
 */
package ru.brivarix.ott.fragments.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.UsssManager;
import ru.brivarix.ott.fragments.BaseFragment;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.data.a.SessionData;

public class DtmSettingsFragment extends BaseFragment implements UsssManager.CompletionListener {

    private Button activateButton;
    SessionData service;

    private void updateButton() {
        // Enabled only while autoRenew is off; when it is on the button shows the activated label,
        // otherwise the locale and language fields around "руб.".
        activateButton.setEnabled(!service.autoRenew);
        activateButton.setText(service.autoRenew ? getString(R.string.activated) : service.locale + "руб." + service.language);
    }

    protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dtm_settings_layout, container, false);
        final Fragment target = getParentFragment();
        // The title is set only when the parent is a BaseTabFragment; any other parent keeps its
        // own title.
        if (target instanceof BaseTabFragment) {
            BaseTabFragment parentFragment = (BaseTabFragment) target;
            parentFragment.getActionBar().setTitle(R.string.dtm_service_settings);
        }
        // service must be assigned here, before onStart calls updateButton.
        service = SessionData.getInstance();
        ((TextView) view.findViewById(R.id.text_dtm_desc)).setText(String.format(getString(R.string.dtm_service_description), service.locale));
        LinearLayout boxDtmService = view.findViewById(R.id.layout_dtm_service);
        activateButton = boxDtmService.findViewById(R.id.btn_box_dtm_service);
        activateButton.setOnClickListener(new ActivateClickListener(this));
        return view;
    }

    public void onPause() {
        super.onPause();
        // Removes this fragment as the completion listener while paused; onResume registers it
        // again.
        UsssManager.setListener(null);
    }

    public void onResume() {
        super.onResume();
        UsssManager.setListener(this);
    }

    public void onStart() {
        super.onStart();
        // Refreshes the button every time the fragment starts, picking up autoRenew changes made
        // while it was stopped.
        updateButton();
    }

    @Override
    public final void onComplete() {
        updateButton();
        Toast.makeText(getActivity(), R.string.dtm_activate_complete, Toast.LENGTH_SHORT).show();
    }
}
