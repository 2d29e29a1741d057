/*
 * Presenter for the video details screen that drives four independent requests: video info,
 * stream, configuration and the episodes of a list of seasons. Each request is subscribed with a
 * success and an error callback and registered through addSubscription, and every error callback
 * leads to handleError. The four sources are package-private fields that
 * VideoDetailsPresenterMembersInjector sets during the constructor's injection, before any request
 * method can run.
 */
package ru.brivarix.ott.megogo.presenter;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.model.megogo.MegogoSeason;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.presenter.megogo.ConfigSource;
import ru.brivarix.ott.presenter.megogo.EpisodesSource;
import ru.brivarix.ott.presenter.megogo.StreamSource;
import ru.brivarix.ott.presenter.megogo.VideoInfoSource;
import ru.brivarix.ott.presenter.megogo2.DetailsView;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public class VideoDetailsPresenter extends BasePresenter<DetailsView> {
    VideoInfoSource videoInfoRepository;

    StreamSource streamRepository;

    EpisodesSource videosRepository;

    ConfigSource configRepository;

    public VideoDetailsPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }

    public final void requestDetailsInfo(int videoId) {
        Log.println(Log.ASSERT, "++++++++requestDetailsInfo", "  " + videoId);
        addSubscription(videoInfoRepository.getVideoInfo(videoId).subscribe(VideoInfoLoadedCallback.create(this), VideoInfoErrorCallback.create(this)));
    }

    public final void loadSeasonVideos(ArrayList<MegogoSeason> seasons) {
        // Each season is emitted on its own, passed through the transformer from
        // AsyncTask.BackgroundScheduler.get(), then mapped to its episodes request; an empty list
        // emits nothing so showEpisodes is never called, and the first failing season ends the
        // stream with handleError.
        addSubscription(Observable.from(seasons).compose(AsyncTask.BackgroundScheduler.get()).flatMap(SeasonToVideosMapper.create(this)).subscribe(SeasonVideosLoadedCallback.create(this), SeasonVideosErrorCallback.create(this)));
    }

    public final void requestStreamInfo(int videoId) {
        addSubscription(streamRepository.getStream(videoId).subscribe(StreamInfoLoadedCallback.create(this), StreamInfoErrorCallback.create(this)));
    }

    public final void requestSeasons() {
        addSubscription(configRepository.getConfiguration().subscribe(VideoDetailsLoadedCallback.create(this), SeasonsRequestErrorCallback.create(this)));
    }

    // Shows a connection error for a network failure and a server error for any other
    final void handleError(Throwable throwable) {
        if (throwable instanceof IOException)
            getViewState().showNoInternetConnection();
        else
            getViewState().showInternalServerError();
    }
}
