/*
 * Runs two ExoPlayer instances over the same media URI: a main player shown in playerView, and a
 * muted preview player whose frames appear in previewView while the time bar is dragged. setSource
 * must come first, before any lifecycle hook can create players. Above API 23, onStart and onStop
 * create and release the players; at or below it, onResume and onPause do. Each release saves the
 * main player's window and position, so the next creation seeks back there. The manager listens to
 * the main player to hide the preview when playback runs and to report the end of the video.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import ru.brivarix.ott.R;

/**
 * Used for managing several ExoPlayer2 instances: main player and preview thumbnails player
 * Handles ExoPlayer2 lifecycle with Activity lifecycle
 */
public class ExoPlayerManager implements ExoPlayer.EventListener {

    public interface SubscriptionListener {
        /**
         * Authorize button of the subscription dialog was clicked
         */
        void onAuthorize();

        /**
         * Buy button of the subscription dialog was clicked
         */
        void onBuy();
    }

    /**
     * Set only by setSource. The start and resume hooks create players only when it is true.
     */
    private boolean hasSource;
    private SimpleExoPlayerView playerView, previewView;
    private PreviewTimeBarLayout previewTimeBar;
    private SimpleExoPlayer player, previewPlayer;
    private MediaSourceProvider mediaFactory;
    /**
     * Starts at 0, so the first creation seeks to window 0 at position 0. c() sets it to -1, after
     * which creation skips the seek.
     */
    private int resumeWindow;
    private long resumePosition;
    private VideoEndedListener videoEndedListener;
    private PlaybackControlView.VisibilityListener controlListener;

    public ExoPlayerManager(SimpleExoPlayerView exoPlayerView, SimpleExoPlayerView exoPreviewView, PreviewTimeBarLayout previewTimeBar) {
        this.playerView = exoPlayerView;
        this.previewView = exoPreviewView;
        this.previewTimeBar = previewTimeBar;
        mediaFactory = new MediaSourceProvider(exoPlayerView.getContext());
    }

    /**
     * Show preview thumbnail from preview Exoplayer2 instance
     * @param position current position
     * @param duration full duration
     */
    public void seekPreview(long position, long duration) {
        // Example: position 1234 of duration 10000 gives 0.1234. With a main-player duration of at
        // least 60 s, precision is 2 and it rounds to 0.12; with a shorter one it rounds to 0.1.
        // The preview then seeks to that fraction of its own duration, for example 1200 of 10000.
        float progressFloat = (float) position / duration;
        int precision = (player.getDuration() >= 60 * 1000) ? 2 : 1;
        progressFloat = (float) (Math.round(progressFloat * Math.pow(10, precision))
                / Math.pow(10, precision));
        // Pauses the main player while previewing; hideVideo resumes it.
        player.setPlayWhenReady(false);
        previewPlayer.seekTo((long) (progressFloat * previewPlayer.getDuration()));
        previewPlayer.setPlayWhenReady(false);
        // Only a SurfaceView-backed preview is toggled; other surface types are left as they are.
        if (previewView.getVideoSurfaceView() instanceof SurfaceView)
            previewView.getVideoSurfaceView().setVisibility(View.VISIBLE);
    }

    /**
     * Sets source for all ExoPlayer2 instances
     * @param uri URI of video content
     */
    public void setSource(Uri uri) {
        // Players that are already running keep their old source until the next creation.
        mediaFactory.setUri(uri);
        hasSource = true;
    }

    /**
     * Sets listener for ExoPlayer2 controls
     * @param listener listener for controls
     */
    public void setControlListener(PlaybackControlView.VisibilityListener listener) {
        // Applied only when the main player is created, so it must be set before initPlayers or
        // the lifecycle hook that creates it.
        this.controlListener = listener;
    }

    public void setVideoEndedListener(VideoEndedListener listener) {
        // Logs at ASSERT priority whether or not the listener is null.
        if (listener == null)
            Log.println(Log.ASSERT, "MegogoPlayerActivity", "OnVideoEndedListener null");
        else
            Log.println(Log.ASSERT, "MegogoPlayerActivity", "OnVideoEndedListener value");
        this.videoEndedListener = listener;
    }

    private void releasePlayers() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "releasePlayers");
        if (player != null) {
            // Saves the main player's place before release so createFullPlayer can seek back to
            // it. Negative positions are clamped to 0.
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = Math.max(0, player.getCurrentPosition());
            player.release();
            // Nulling both references lets the null checks here and in createPlayers skip players
            // that are already gone.
            player = null;
        }
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    private void createPlayers() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "createPlayers");
        // Releases without saving the position or clearing the references, because both players
        // are reassigned right after.
        if (player != null)
            player.release();
        if (previewPlayer != null)
            previewPlayer.release();

        createFullPlayer();

        createPreviewPlayer();
    }

    private void createFullPlayer() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "createFullPlayer");

        // full player
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter());
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl();
        player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(playerView.getContext()), trackSelector, loadControl);
        player.setPlayWhenReady(true);
        // True when a resume point is stored (not -1). In that case the player seeks there and
        // prepare gets resetPosition false, so the seek is kept. When the value is -1, prepare
        // resets to the start.
        boolean needNewSource = this.resumeWindow != -1;
        if (needNewSource) {
            player.seekTo(resumeWindow, resumePosition);
        }
        // Built with isPreview false, so this source's transfers are reported to
        // MediaSourceProvider's bandwidth meter.
        player.prepare(mediaFactory.createMediaSource(false), !needNewSource, false);

        // Registers this manager for state callbacks, so onPlayerStateChanged and c() run for the main
        // player only.
        player.addListener(this);
        if (controlListener != null) {
            playerView.setControllerVisibilityListener(controlListener);
        }
        playerView.setPlayer(player);
    }

    private void createPreviewPlayer() {
        // preview player
        com.github.rubensousa.previewseekbar.exoplayer.WorstVideoTrackSelection.Factory videoTrackSelectionFactory = new com.github.rubensousa.previewseekbar.exoplayer.WorstVideoTrackSelection.Factory();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
        com.github.rubensousa.previewseekbar.exoplayer.PreviewLoadControl loadControl = new com.github.rubensousa.previewseekbar.exoplayer.PreviewLoadControl();
        previewPlayer = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(playerView.getContext()), trackSelector, loadControl);
        // Never plays on its own: it stays paused and muted, and only seekPreview moves it.
        previewPlayer.setPlayWhenReady(false);
        previewPlayer.setVolume(0.0f);
        // Uses the default prepare, and its media source is built without a bandwidth meter.
        previewPlayer.prepare(mediaFactory.createMediaSource(true));
        previewView.setPlayer(previewPlayer);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.println(Log.ASSERT, "ExoPlayerManager", "onPlayerStateChanged playbackState " + playbackState);
        // Ready with playWhenReady is treated as playing and hides the preview.
        if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
            previewTimeBar.hidePreview();
        } else if (playbackState == ExoPlayer.STATE_ENDED && videoEndedListener != null) {
            videoEndedListener.onVideoEnded();
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {
        // clear the stored resume position
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    @Override
    public void d() {

    }

    /**
     * Returns the builder without showing it, so the caller must call show(). Cancel only
     * dismisses; OK calls onAuthorize and the middle button calls onBuy, each after dismissal. The
     * listener is dereferenced on click, so it must not be null.
     */
    public static CustomDialogBuilder createSubscriptionDialog(Context context, SubscriptionListener listener) {
        CustomDialogBuilder db = new CustomDialogBuilder(context, true, true);
        db.setTitle(context.getString(R.string.create_subscription))
                .setMessage(R.string.authorize_or_buy_subscription)
                .setCancelButton(R.string.billing_close)
                .setOkButton(R.string.authorize_as_beeline_subscriber)
                .setMiddleButton(R.string.buy_subscription)
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAuthorize();
                    }
                })
                .setMiddleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBuy();
                    }
                });
        return db;
    }

    /**
     * Creates the main and preview players
     */
    public void initPlayers() {
        // Creates both players right away, whatever hasSource or the API level is, and releases
        // any existing ones first. It needs setSource beforehand, since the media sources are
        // built from that URI.
        createPlayers();
    }

    /**
     * Hook to Activity's onStart() for ExoPlayer2
     */
    public void onStart() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "onStart ");
        // Above API 23 the players live from start to stop, so they stay alive while the activity
        // is paused but still started.
        if (hasSource && Util.SDK_INT > 23) {
            createPlayers();
        }
    }

    /**
     * Hook to Activity's onResume() for ExoPlayer2
     */
    public void onResume() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "onResume ");
        // At or below API 23 they live only from resume to pause.
        if (hasSource && Util.SDK_INT <= 23) {
            createPlayers();
        }
    }

    /**
     * Hook to Activity's onPause() for ExoPlayer2
     */
    public void onPause() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "onPause ");
        if (Util.SDK_INT <= 23) {
            releasePlayers();
        }
    }

    /**
     * Hook to Activity's onStop() for ExoPlayer2
     */
    public void onStop() {
        Log.println(Log.ASSERT, "ExoPlayerManager", "onStop ");
        if (Util.SDK_INT > 23) {
            releasePlayers();
        }
    }

    /**
     * Resumes main playback and hides the preview surface
     */
    public void hideVideo() {
        // Undoes seekPreview by resuming the main player and hiding the preview surface. It needs
        // the main player to exist.
        player.setPlayWhenReady(true);
        if (previewView.getVideoSurfaceView() instanceof SurfaceView)
            previewView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
    }
}
