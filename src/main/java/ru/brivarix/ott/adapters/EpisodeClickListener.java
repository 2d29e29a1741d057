/*
 * Handles a click on an episode row created by MegogoEpisodeAdapter: it reads the holder's current
 * position and pushes the episode at that index of the adapter's list into clickSubject, which
 * subscribers reach through episodeClicks.
 */
package ru.brivarix.ott.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {

    private final MegogoEpisodeAdapter adapter;
    private final MegogoEpisodeAdapter.EpisodeViewHolder holder;

    private EpisodeClickListener(MegogoEpisodeAdapter adapter, MegogoEpisodeAdapter.EpisodeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }


    public static View.OnClickListener create(MegogoEpisodeAdapter adapter, MegogoEpisodeAdapter.EpisodeViewHolder holder) {
        return new EpisodeClickListener(adapter, holder);
    }


    @Override
    public void onClick(View v) {
        // getAdapterPosition is read at click time; during a layout change it is NO_POSITION, and
        // the click is dropped.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            adapter.clickSubject.onNext(adapter.episodes.get(position));
    }

}
