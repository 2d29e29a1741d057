/*
 * Shows small screenshots in a RecyclerView and reports a click as the position of the tapped
 * screenshot rather than the screenshot itself. Each row gets a ScreenshotClickListener in
 * onCreateViewHolder that pushes its holder's current adapter position into clickSubject.
 * Subscribers see it through screenshotClicks. The screenshot list is the caller's own, held by
 * reference.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.model.megogo.MegogoScreenshot;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {

    private List<MegogoScreenshot> screenshots = new ArrayList<MegogoScreenshot>();

    /**
     * Carries positions; ScreenshotClickListener passes getAdapterPosition on as it is, so
     * subscribers can receive RecyclerView.NO_POSITION (-1) for a click during a layout change.
     */
    final PublishSubject<Integer> clickSubject = PublishSubject.create();
    private Context context;

    public ScreenshotAdapter(Context context, List<MegogoScreenshot> screenshots) {

        this.screenshots = screenshots;
        this.context = context;
    }

    public Observable<Integer> screenshotClicks() {
        return clickSubject.asObservable();
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    @Override
    public void onBindViewHolder(ScreenshotViewHolder screenshotViewHolder, final int i) {
        final MegogoScreenshot screenshot = screenshots.get(i);
        // Only the small image is loaded here; the placeholder shows until it arrives.
        Picasso.with(context).load(screenshot.small).placeholder(R.drawable.moves_plaseholder).into(screenshotViewHolder.picture);
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(context).inflate(R.layout.megogo_video_puctures_list_item, parent, false);
        ScreenshotViewHolder vh = new ScreenshotViewHolder(itemView);
        itemView.setOnClickListener(ScreenshotClickListener.create(ScreenshotAdapter.this, vh));
        return vh;
    }

    final class ScreenshotViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;

        ScreenshotViewHolder(View v) {
            super(v);

            picture = (ImageView) v.findViewById(R.id.image_picture);

        }


    }
}
