/*
 * Shows episodes in a RecyclerView, each row with a title and a Picasso thumbnail, using a row
 * layout chosen by the caller. The adapter keeps a reference to the list it is given and reads it
 * on every bind. Each row gets an EpisodeClickListener in onCreateViewHolder, which pushes clicked
 * episodes into clickSubject, seen by subscribers of episodeClicks.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.model.megogo.MegogoEpisode;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class MegogoEpisodeAdapter extends RecyclerView.Adapter<MegogoEpisodeAdapter.EpisodeViewHolder> {

    List<MegogoEpisode> episodes = new ArrayList<MegogoEpisode>();
    /**
     * A PublishSubject, so a subscriber receives only clicks made after it subscribes.
     */
    final PublishSubject<MegogoEpisode> clickSubject = PublishSubject.create();
    private Context context;
    private int layoutRes;

    public MegogoEpisodeAdapter(Context context, List<MegogoEpisode> episodes, int layoutRes) {

        this.episodes = episodes;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public Observable<MegogoEpisode> episodeClicks() {
        // Subscribers get an Observable view and cannot push events into the subject themselves.
        return clickSubject.asObservable();
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder viewHolder, int i) {
        MegogoEpisode episode = episodes.get(i);
        viewHolder.title.setText(episode.title);
        // Picasso shows the placeholder until the image arrives, and loading into a recycled view
        // replaces that view's earlier request.
        Picasso.with(context).load(episode.image).placeholder(R.drawable.moves_plaseholder).into(viewHolder.thumb);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView =
                LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        EpisodeViewHolder vh = new EpisodeViewHolder(itemView);
        // One listener per holder; it reads the position at click time, so it stays correct after
        // the holder is rebound.
        itemView.setOnClickListener(EpisodeClickListener.create(MegogoEpisodeAdapter.this, vh));
        return vh;

    }

    final class EpisodeViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;

        EpisodeViewHolder(View v) {
            super(v);

            thumb = (ImageView) v.findViewById(R.id.image_thumb);
            title = (TextView) v.findViewById(R.id.text_title);

        }

    }
}
