// Stand-in for ExoPlayer 2's SimpleExoPlayerView: a FrameLayout holding the video surface (a
// SurfaceView, left blank since nothing is decoded) and the player it shows. It draws no playback
// controls, so the controller visibility listener is kept but never called.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.m;

public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private PlaybackControlView.c controllerVisibilityListener;
    private m player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** getVideoSurfaceView */
    public View a() {
        return surfaceView;
    }

    /** setControllerVisibilityListener */
    public void a(PlaybackControlView.c listener) {
        controllerVisibilityListener = listener;
    }

    /** setPlayer */
    public void a(m player) {
        this.player = player;
    }
}
