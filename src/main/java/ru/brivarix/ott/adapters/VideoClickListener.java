package ru.brivarix.ott.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Emits the video under the holder's current position; during a layout change it is NO_POSITION
 * and the click is dropped.
 */
final class VideoClickListener implements View.OnClickListener {

    private final VideoAdapter adapter;
    private final VideoAdapter.VideoViewHolder holder;

    private VideoClickListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }


    public static View.OnClickListener create(VideoAdapter adapter, VideoAdapter.VideoViewHolder holder) {
        return new VideoClickListener(adapter, holder);
    }


    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            adapter.clickSubject.onNext(adapter.videos.get(position));

    }
}
