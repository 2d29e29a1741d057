/*
 * Applies a checkbox click to the genre items. Choosing the all entry clears every specific genre.
 * Toggling a specific genre clears the all entry and turns it back on if nothing is left selected.
 * The list is redrawn 100 ms later through GenreRefresher, not at once.
 */
package ru.brivarix.ott.adapters;

import android.view.View;

final class GenreCheckListener implements View.OnClickListener {

    private final GenreAdapter.GenreViewHolder holder;

    private GenreCheckListener(GenreAdapter.GenreViewHolder holder) {

        this.holder = holder;

    }

    public static View.OnClickListener create(GenreAdapter.GenreViewHolder holder) {
        return new GenreCheckListener(holder);
    }

    @Override
    public void onClick(View v) {

        GenreAdapter.GenreItem tag = (GenreAdapter.GenreItem) v.getTag();

        // Clicking the all entry when it is already selected keeps it selected.
        if (tag.id == Integer.MAX_VALUE) { // All genres is checked

            // Update model
            for (int i = 1; i < holder.adapter.items.size(); i++) {
                holder.adapter.items.get(i).selected = false;
            }
            holder.adapter.items.get(0).selected = true;

        } else {

            // Update model
            holder.adapter.items.get(0).selected = false; //All genres unchecked
            tag.selected = !tag.selected; // Toggle specific genre

            // Starts at 1, meaning none selected, and the loop, which includes row 0 just set
            // false, sets it to 0 on the first selected item; if A was the only choice and is
            // toggled off, it stays 1 and all is selected again.
            int iscount = 1;
            for (GenreAdapter.GenreItem item : holder.adapter.items) {
                if (item.selected) {
                    iscount = 0;
                    break;
                }
            }
            if (iscount == 1) {
                holder.adapter.items.get(0).selected = true; // none selected? Select all
            }
        }

        // The redraw rebinds every checkbox from the items, which also resets a box whose own
        // toggle no longer matches the model.
        holder.adapter.handler.postDelayed(GenreRefresher.create(holder.adapter), 100);

    }
}
