/*
 * Shows the details of one Megogo video, which VideoDetailsPresenter delivers through the
 * DetailsView callbacks, and starts the player for it. onCreate binds the views and sends episode
 * clicks and Play to play. On first creation it asks the presenter for the details, and for the
 * configuration when GenreFormatter has none. showDetails keeps the info, fills the views and
 * lists, and sets up the seasons spinner. A season chosen there goes to the presenter, and its
 * episodes come back to showEpisodes. The info line is built in showDetails and built again in
 * showConfig once info is set, so the genres appear whichever answer comes first.
 */
package ru.brivarix.ott.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.MegogoEpisodeAdapter;
import ru.brivarix.ott.adapters.ScreenshotAdapter;
import ru.brivarix.ott.adapters.VideoAdapter;
import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenter;
import ru.brivarix.ott.model.megogo.MegogoEpisode;
import ru.brivarix.ott.model.megogo.MegogoSeason;
import ru.brivarix.ott.model.megogo.MegogoStream;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.model.megogo.MegogoVideoInfo;
import ru.brivarix.ott.presenter.megogo2.DetailsView;
import ru.brivarix.ott.utils.GenreFormatter;
import rx.functions.Action1;

/**
 * Details of one Megogo video (extra video_id_extra, an Integer): poster, info, description,
 * people, the episodes of the chosen season, screenshots and similar videos; Play opens the player.
 */
public class MegogoDetailsInfoActivity extends MvpAppCompatActivity implements DetailsView {

    /**
     * Set by MegogoDetailsPresenterBinder, which assigns this field by its name "presenter" from
     * outside the class. It must keep that name and must not be private. It is read from onCreate
     * onward.
     */
    VideoDetailsPresenter presenter;

    /**
     * The video shown, from extra video_id_extra, or 0 when the extra is missing; Play starts the
     * player with it.
     */
    private int videoId;
    /**
     * The details last delivered; it stays null until showDetails runs, and showConfig checks it
     * before building the info line.
     */
    private MegogoVideoInfo info;
    private TextView errorText;
    private ImageView posterImage;
    private TextView titleText, infoText, rateText, descriptionText, actorsText, directorsText;
    private Spinner seasonsSpinner;
    private RecyclerView episodesList, screenshotsList, recommendedList;
    /**
     * Backing list of the episodes strip; showEpisodes refills it rather than replacing it.
     */
    private final List<MegogoEpisode> episodes = new ArrayList<MegogoEpisode>();
    private MegogoEpisodeAdapter episodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.megogo_details_activity);
        videoId = getIntent().getIntExtra("video_id_extra", 0);
        errorText = (TextView) findViewById(R.id.text_error);
        posterImage = (ImageView) findViewById(R.id.image_poster);
        titleText = (TextView) findViewById(R.id.text_title);
        infoText = (TextView) findViewById(R.id.text_info);
        rateText = (TextView) findViewById(R.id.text_rate);
        descriptionText = (TextView) findViewById(R.id.text_description);
        actorsText = (TextView) findViewById(R.id.text_actors);
        directorsText = (TextView) findViewById(R.id.text_directors);
        seasonsSpinner = (Spinner) findViewById(R.id.spinner_seasons);
        episodesList = (RecyclerView) findViewById(R.id.list_episodes);
        screenshotsList = (RecyclerView) findViewById(R.id.list_screenshots);
        recommendedList = (RecyclerView) findViewById(R.id.list_recommended);
        // All three lists scroll sideways.
        episodesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        screenshotsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodeAdapter = new MegogoEpisodeAdapter(this, episodes, R.layout.megogo_episode_list_item);
        episodesList.setAdapter(episodeAdapter);
        // An episode click plays that episode's own id, not the video's.
        episodeAdapter.episodeClicks().subscribe(new Action1<MegogoEpisode>() {
            @Override
            public void call(MegogoEpisode episode) {
                play(episode.id);
            }
        });
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(videoId);
            }
        });
        // Requests are made only on first creation; a recreated screen asks for nothing here.
        if (savedInstanceState == null) {
            // The genre names come from the configuration, loaded once per process.
            if (GenreFormatter.getConfig() == null)
                presenter.requestSeasons();
            presenter.requestDetailsInfo(videoId);
        }
    }

    /**
     * Opens the player on id, sent boxed as an Integer under video_id_extra, which the player
     * reads with getIntExtra.
     */
    private void play(int id) {
        Intent intent = new Intent(this, MegogoPlayerActivity.class);
        intent.putExtra("video_id_extra", Integer.valueOf(id));
        startActivity(intent);
    }

    /**
     * The configuration arrived: the genre names can now be shown.
     */
    @Override
    public void showConfig() {
        // The details may not have arrived yet; in that case showDetails builds the line itself
        // when they do.
        if (info != null)
            showInfoLine();
    }

    @Override
    public void showDetails(final MegogoVideoInfo info) {
        // Kept for showConfig, which rebuilds the info line if the genre names arrive later.
        this.info = info;
        // Hides an error left by an earlier failed request.
        errorText.setVisibility(View.GONE);
        titleText.setText(info.title);
        showInfoLine();
        rateText.setText(info.getRateString(this));
        descriptionText.setText(info.description);
        actorsText.setText(getString(R.string.vod_actors, info.getActors()));
        directorsText.setText(getString(R.string.vod_directors, info.getDirectors()));
        if (info.image != null)
            Picasso.with(this).load(info.image.big).placeholder(R.drawable.moves_plaseholder).into(posterImage);
        if (info.screenshots != null) {
            ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(this, info.screenshots);
            screenshotsList.setAdapter(screenshotAdapter);
            // A screenshot click opens that screenshot's big image in a dialog; position indexes
            // the same list the adapter was built from.
            screenshotAdapter.screenshotClicks().subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer position) {
                    showScreenshot(info.screenshots.get(position).big);
                }
            });
        }
        if (info.recommendedVideos != null) {
            VideoAdapter recommendedAdapter = new VideoAdapter(this, info.recommendedVideos, R.layout.megogo_same_video_list_item);
            recommendedList.setAdapter(recommendedAdapter);
            recommendedAdapter.videoClicks().subscribe(new Action1<MegogoVideo>() {
                @Override
                public void call(MegogoVideo video) {
                    // Similar videos open another details screen of this same class, through
                    // getClass(), so the tablet screen leads to the tablet screen again.
                    Intent intent = new Intent(MegogoDetailsInfoActivity.this, MegogoDetailsInfoActivity.this.getClass());
                    intent.putExtra("video_id_extra", Integer.valueOf(video.id));
                    startActivity(intent);
                }
            });
        }
        // The spinner stays hidden for videos with no seasons.
        if (info.seasons != null && !info.seasons.isEmpty())
            showSeasons(info.seasons);
    }

    /**
     * Joins year, country and genres with ", ", skipping empty parts so that no separator doubles.
     * For example, year "2015", an empty country and genres "Drama" give "2015, Drama". info must
     * be set before this is called.
     */
    private void showInfoLine() {
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{info.year, info.country, GenreFormatter.getGenresString(info.genres)}) {
            if (!TextUtils.isEmpty(part))
                line.append(line.length() == 0 ? "" : ", ").append(part);
        }
        infoText.setText(line.toString());
    }

    /**
     * One season at a time: choosing a season loads its episodes.
     */
    private void showSeasons(final ArrayList<MegogoSeason> seasons) {
        List<String> titles = new ArrayList<String>();
        for (MegogoSeason season : seasons)
            titles.add(season.title);
        ArrayAdapter<String> seasonsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titles);
        seasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seasonsSpinner.setAdapter(seasonsAdapter);
        seasonsSpinner.setVisibility(View.VISIBLE);
        seasonsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The presenter takes a list of seasons, and only the chosen one is passed, so
                // each pick loads one season's episodes. A spinner also reports its first
                // selection after setAdapter, so the first season loads without a tap.
                ArrayList<MegogoSeason> selected = new ArrayList<MegogoSeason>();
                selected.add(seasons.get(position));
                presenter.loadSeasonVideos(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows url in a plain dialog; the image view keeps the picture's proportions.
     */
    private void showScreenshot(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        Picasso.with(this).load(url).placeholder(R.drawable.moves_plaseholder).into(imageView);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(imageView);
        dialog.show();
    }

    /**
     * The episodes of the chosen season replace those shown.
     */
    @Override
    public void showEpisodes(List<MegogoEpisode> seasonEpisodes) {
        // The list handed to the adapter is refilled in place rather than replaced, and then the
        // adapter is told to redraw.
        episodes.clear();
        episodes.addAll(seasonEpisodes);
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * This screen asks for no stream: the player screen does.
     */
    @Override
    public void showStream(MegogoStream stream) {
    }

    @Override
    public void showInternalServerError() {
        // Both errors share one text view, so a later message replaces an earlier one; showDetails
        // hides it again.
        errorText.setText(R.string.vod_server_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetConnection() {
        errorText.setText(R.string.network_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
