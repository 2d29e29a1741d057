/*
 * Plays a Megogo video full screen through ExoPlayerManager, which drives the main player view,
 * the preview view and the preview time bar. A URL given in video_url_extra is played at once.
 * Otherwise, on first creation, StreamPresenter is asked for the stream of video_id_extra, and its
 * answer arrives in showStream, which plays stream.src. The activity's start, resume, pause and
 * stop are passed on to the manager, and the end of the video closes the screen. Errors from the
 * presenter show in errorText.
 */
package ru.brivarix.ott.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import ru.brivarix.ott.R;
import ru.brivarix.ott.megogo.presenter.StreamPresenter;
import ru.brivarix.ott.model.megogo.MegogoStream;
import ru.brivarix.ott.presenter.megogo2.StreamView;
import ru.brivarix.ott.widget.ExoPlayerManager;
import ru.brivarix.ott.widget.VideoEndedListener;

/**
 * Full-screen player with the preview seek bar. It plays the stream of a Megogo video (extra
 * video_id_extra, an Integer, whose stream URL StreamPresenter asks for) or a URL it is given
 * (extra video_url_extra, used by the VR videos).
 */
public class MegogoPlayerActivity extends MvpAppCompatActivity implements StreamView {

    /**
     * Set by MegogoPlayerPresenterBinder through this field's name, so it keeps that name and
     * stays package-visible.
     */
    StreamPresenter presenter;

    private ExoPlayerManager playerManager;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.megogo_player_activity);
        errorText = (TextView) findViewById(R.id.text_error);
        playerManager = new ExoPlayerManager((SimpleExoPlayerView) findViewById(R.id.player_view),
                (SimpleExoPlayerView) findViewById(R.id.preview_view),
                (PreviewTimeBarLayout) findViewById(R.id.preview_time_bar_layout));
        // When the video plays to its end, the screen closes and the user is back on the screen
        // that started it.
        playerManager.setVideoEndedListener(new VideoEndedListener() {
            @Override
            public void onVideoEnded() {
                finish();
            }
        });
        // A given URL wins over a video id and is played on every creation, recreation included;
        // the stream is requested only on first creation.
        String url = getIntent().getStringExtra("video_url_extra");
        if (url != null)
            play(url);
        else if (savedInstanceState == null)
            presenter.requestStreamInfo(getIntent().getIntExtra("video_id_extra", 0));
    }

    private void play(String url) {
        // The source must be set before the players are initialised from it.
        playerManager.setSource(Uri.parse(url));
        playerManager.initPlayers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerManager.onResume();
    }

    @Override
    protected void onPause() {
        // The manager is paused and stopped before the activity's own calls, and started and
        // resumed after them.
        playerManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        playerManager.onStop();
        super.onStop();
    }

    @Override
    public void showStream(MegogoStream stream) {
        // Clears an error left by an earlier failed request before playing.
        errorText.setVisibility(View.GONE);
        play(stream.src);
    }

    @Override
    public void showInternalServerError() {
        errorText.setText(R.string.vod_server_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternetConnection() {
        errorText.setText(R.string.network_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
