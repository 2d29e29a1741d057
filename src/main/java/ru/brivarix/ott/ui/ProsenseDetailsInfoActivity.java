/*
 * Shows the details of one Prosense VR video. On a fresh start onCreate asks the presenter to load
 * the info for the intent's video id, and the results come back through the VideoInfoView methods:
 * showVideoInfo keeps the video and fills the views, or an error method shows a message. The play
 * button opens MegogoPlayerActivity with the video's url once details have arrived, and the intro
 * button opens ProsenseIntroActivityTablet.
 */
package ru.brivarix.ott.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatActivity;
import com.squareup.picasso.Picasso;

import ru.brivarix.ott.R;
import ru.brivarix.ott.model.prosense.ProsenseVideoInfo;
import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;
import ru.brivarix.ott.video.presenter.VideoInfoPresenter;
import ru.brivarix.ott.video.view.VideoInfoView;

/**
 * Details of one Prosense VR video (extra video_id_extra, a String): poster, title and text; one
 * button plays it, the other shows how to watch VR videos.
 */
public class ProsenseDetailsInfoActivity extends MvpAppCompatActivity implements VideoInfoView {

    /**
     * Receives loadVideoInfo on a first creation and reports back through this activity's
     * VideoInfoView methods.
     */
    VideoInfoPresenter presenter;

    private ProsenseVideoInfo video;
    private TextView errorText, titleText, infoText;
    private ImageView posterImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prosense_details_activity);
        errorText = (TextView) findViewById(R.id.text_error);
        titleText = (TextView) findViewById(R.id.text_title);
        infoText = (TextView) findViewById(R.id.text_info);
        posterImage = (ImageView) findViewById(R.id.image_poster);
        findViewById(R.id.btn_play).setOnClickListener(DetailsFirstClickListener.create(this));
        findViewById(R.id.btn_intro).setOnClickListener(DetailsSecondClickListener.create(this));
        // The request is sent only on a first creation, so after a restore it is not sent again.
        if (savedInstanceState == null)
            presenter.loadVideoInfo(getIntent().getStringExtra("video_id_extra"));
    }

    /**
     * Plays the video once its details are known.
     */
    void play() {
        // The video stays null until showVideoInfo runs, so a tap before the details arrive, or
        // after a failed load, does nothing.
        if (video == null)
            return;
        Intent intent = new Intent(this, MegogoPlayerActivity.class);
        intent.putExtra("video_url_extra", video.url);
        startActivity(intent);
    }

    void showIntro() {
        startActivity(new Intent(this, ProsenseIntroActivityTablet.class));
    }

    @Override
    public void showVideoInfo(ProsenseVideoInfoResponse videoInfo) {
        // The video is kept for play(). The error text is hidden in case an earlier failure showed
        // it.
        video = videoInfo.data.video;
        errorText.setVisibility(View.GONE);
        titleText.setText(video.title);
        infoText.setText(video.info);
        // The poster is requested only when a url is present; the placeholder shows while Picasso
        // fetches it.
        if (!TextUtils.isEmpty(video.poster))
            Picasso.with(this).load(video.poster).placeholder(R.drawable.moves_plaseholder).into(posterImage);
    }

    @Override
    public void showInternalError() {
        // Title, text and poster keep whatever they showed before; only the message appears.
        errorText.setText(R.string.vod_server_error);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoInternet() {
        errorText.setText(R.string.network_error);
        errorText.setVisibility(View.VISIBLE);
    }
}
