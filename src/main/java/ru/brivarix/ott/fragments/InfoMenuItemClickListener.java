/*
 * Opens InfoMenuItem for a tapped row of InfoMenuFragment, passing the row position as the
 * "selectView" extra and starting the activity from the fragment.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ru.brivarix.ott.ui.InfoMenuItem;

final class InfoMenuItemClickListener implements AdapterView.OnItemClickListener {
    private InfoMenuFragment infoFragment;

    InfoMenuItemClickListener(InfoMenuFragment infoFragment) {
        this.infoFragment = infoFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        intent = new Intent(this.infoFragment.mainActivity, InfoMenuItem.class);
        // Each position from 0 to 4 is passed on unchanged, e.g. the third row (position 2) gives
        // selectView 2; any other position starts InfoMenuItem without the extra.
        switch (position) {
            case 0:
                intent.putExtra("selectView", 0);
                break;
            case 1:
                intent.putExtra("selectView", 1);
                break;
            case 2:
                intent.putExtra("selectView", 2);
                break;
            case 3:
                intent.putExtra("selectView", 3);
                break;
            case 4:
                intent.putExtra("selectView", 4);
                break;
        }
        this.infoFragment.startActivity(intent);
    }
}
