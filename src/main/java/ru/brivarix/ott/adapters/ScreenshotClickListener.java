/*
 * Sends the clicked row's adapter position into a ScreenshotAdapter's clickSubject.
 */
package ru.brivarix.ott.adapters;

import android.view.View;

final class ScreenshotClickListener implements View.OnClickListener {

    private final ScreenshotAdapter adapter;
    private final ScreenshotAdapter.ScreenshotViewHolder holder;

    private ScreenshotClickListener(ScreenshotAdapter adapter, ScreenshotAdapter.ScreenshotViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }


    public static View.OnClickListener create(ScreenshotAdapter adapter, ScreenshotAdapter.ScreenshotViewHolder holder) {
        return new ScreenshotClickListener(adapter, holder);
    }


    @Override
    public void onClick(View v) {
        // The position is read at click time, so it reflects the row's current binding.
        adapter.clickSubject.onNext(holder.getAdapterPosition());
    }
}
