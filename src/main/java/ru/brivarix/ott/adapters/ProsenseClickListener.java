package ru.brivarix.ott.adapters;

import android.view.View;

/**
 * Emits the video under the holder's current position; that position can be NO_POSITION during a
 * layout change.
 */
final class ProsenseClickListener implements View.OnClickListener {

    private final ProsenseVideoAdapter adapter;
    private final ProsenseVideoAdapter.ProsenseViewHolder holder;

    private ProsenseClickListener(ProsenseVideoAdapter adapter, ProsenseVideoAdapter.ProsenseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }


    public static View.OnClickListener create(ProsenseVideoAdapter adapter, ProsenseVideoAdapter.ProsenseViewHolder holder) {
        return new ProsenseClickListener(adapter, holder);
    }


    @Override
    public void onClick(View v) {
        adapter.clickSubject.onNext(adapter.videos.get(holder.getAdapterPosition()));
    }
}
