/*
 * Lists videos in a RecyclerView, showing each one's title, its genres joined into one string, its
 * year and its big poster loaded with Picasso. With the one-argument constructor the list starts
 * empty and changes through addVideos and clearVideos. With the three-argument constructor the
 * adapter wraps the caller's list, and those methods change that same list. Row clicks go through
 * VideoClickListener into clickSubject, seen through videoClicks.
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
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.utils.GenreFormatter;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    List<MegogoVideo> videos = new ArrayList<MegogoVideo>();
    /**
     * Taken around the list changes in addVideos and clearVideos.
     */
    private final Object lock = new Object();
    /**
     * Row layout; the one-argument constructor keeps this default.
     */
    private int layoutRes = R.layout.megogo_videolist_item;

    final PublishSubject<MegogoVideo> clickSubject = PublishSubject.create();
    private Context context;

    public VideoAdapter(Context context) {

        this.context = context;

    }

    public VideoAdapter(Context context, List<MegogoVideo> videos, int layoutRes) {
        // Held by reference, so addVideos and clearVideos change the caller's list, which must
        // support addAll and clear.
        this.videos = videos;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public Observable<MegogoVideo> videoClicks() {
        return clickSubject.asObservable();
    }

    public void addVideos(List<MegogoVideo> videos) {
        synchronized (lock) {
            this.videos.addAll(videos);
        }
        // Notifies after the lock is released; RecyclerView notifications must come on the main
        // thread.
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws it as empty; addVideos can then fill it again from scratch.
     */
    public synchronized void clearVideos() {
        synchronized (lock) {
            videos.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int i) {
        final MegogoVideo video = videos.get(i);
        String genresString = GenreFormatter.getGenresString(video.genres);
        viewHolder.title.setText(video.title);
        // Hides the genre line when the formatted string is empty; the else branch makes it
        // visible again, since a recycled row may have been hidden.
        if (TextUtils.isEmpty(genresString)) {
            viewHolder.genres.setVisibility(View.GONE);
        } else {
            viewHolder.genres.setVisibility(View.VISIBLE);
            viewHolder.genres.setText(genresString);
        }
        viewHolder.year.setText(video.year);
        // Both video.image and its big field must be set; the placeholder shows until the poster
        // arrives.
        Picasso.with(context).load(video.image.big).placeholder(R.drawable.moves_plaseholder).into(viewHolder.thumb);

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView =
                LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        VideoViewHolder vh = new VideoViewHolder(itemView);
        // One listener per holder; it resolves the clicked video by position at click time.
        itemView.setOnClickListener(VideoClickListener.create(VideoAdapter.this, vh));
        return vh;

    }

    final class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;
        TextView genres;
        TextView year;

        VideoViewHolder(View v) {
            super(v);

            thumb = (ImageView) v.findViewById(R.id.image_thumb);
            title = (TextView) v.findViewById(R.id.text_title);
            genres = (TextView) v.findViewById(R.id.text_genres);
            year = (TextView) v.findViewById(R.id.text_year);

        }


    }

}
