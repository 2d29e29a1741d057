package ru.brivarix.ott.adapters;

import android.view.View;

/**
 * Emits the video under the holder's current position; that position can be NO_POSITION during a
 * layout change.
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
        adapter.clickSubject.onNext(adapter.videos.get(holder.getAdapterPosition()));

    }
}
