/*
 * Swaps the tablet info page when a row is tapped, putting fragmentFor's instance into the child
 * container; positions above 4 show the about page.
 */
package ru.brivarix.ott.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.brivarix.ott.R;

final class InfoMenuTabletItemClickListener implements AdapterView.OnItemClickListener {
    private InfoMenuTabletFragment menuFragment;

    InfoMenuTabletItemClickListener(InfoMenuTabletFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.menuFragment.getChildFragmentManager().beginTransaction().replace(R.id.info_item_fragment, this.menuFragment.fragmentFor(position)).commit();
    }
}
