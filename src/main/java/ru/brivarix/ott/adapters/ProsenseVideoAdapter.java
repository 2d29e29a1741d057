/*
 * Lists videos in a RecyclerView that grows only by appending through addVideos. Each row shows
 * the title in upper case, a live badge when the type is "stream", and a low-resolution poster
 * loaded with Picasso. Row clicks go through a ProsenseClickListener into clickSubject, which
 * subscribers see through videoClicks.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.model.prosense.ProsenseVideoInfo;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class ProsenseVideoAdapter extends RecyclerView.Adapter<ProsenseVideoAdapter.ProsenseViewHolder> {

    List<ProsenseVideoInfo> videos = new ArrayList<ProsenseVideoInfo>();
    /**
     * Taken around the append in addVideos.
     */
    private final Object lock = new Object();

    final PublishSubject<ProsenseVideoInfo> clickSubject = PublishSubject.create();
    private Context context;

    public ProsenseVideoAdapter(Context context) {

        this.context = context;

    }

    public Observable<ProsenseVideoInfo> videoClicks() {
        return clickSubject.asObservable();
    }

    public void addVideos(List<ProsenseVideoInfo> videos) {
        synchronized (lock) {
            // Appends rather than replaces: a page of 20 followed by another gives 40 rows, and
            // passing the same page twice lists it twice.
            this.videos.addAll(videos);
        }
        // RecyclerView adapter notifications must come on the main thread, so addVideos is called
        // there.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(ProsenseViewHolder viewHolder, int i) {
        final ProsenseVideoInfo video = videos.get(i);
        // Upper-casing uses the default locale; title must not be null.
        viewHolder.title.setText(video.title.toUpperCase());
        // Exact, case-sensitive match; type must not be null.
        if (video.type.equals("stream")) {
            viewHolder.liveBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveBadge.setVisibility(View.GONE);
        }
        // With no low-res poster, a recycled row's pending load is cancelled and the placeholder
        // shown.
        if (!TextUtils.isEmpty(video.poster_lowres)) {
            Picasso.with(context).load(video.poster_lowres).placeholder(R.drawable.moves_plaseholder).into(viewHolder.thumb);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.thumb);
            viewHolder.thumb.setImageResource(R.drawable.moves_plaseholder);
        }

    }

    @Override
    public ProsenseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.prosense_videolist_item, viewGroup, false);
        ProsenseViewHolder vh = new ProsenseViewHolder(itemView);
        // One listener per holder; it resolves the clicked video by position at click time.
        itemView.setOnClickListener(ProsenseClickListener.create(ProsenseVideoAdapter.this, vh));
        return vh;

    }

    final class ProsenseViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;
        /**
         * Badge shown only for "stream" items and set on every bind, since rows are recycled.
         */
        TextView liveBadge;

        ProsenseViewHolder(View v) {
            super(v);

            thumb = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.text_title);
            liveBadge = (TextView) v.findViewById(R.id.text_live);

        }


    }

}
