package ru.brivarix.ott.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Emits the video under the holder's current position; during a layout change it is NO_POSITION
 * and the click is dropped.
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
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            adapter.clickSubject.onNext(adapter.videos.get(position));
    }
}
