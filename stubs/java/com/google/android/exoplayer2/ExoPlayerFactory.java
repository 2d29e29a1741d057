// Stand-in for ExoPlayer 2's ExoPlayerFactory.newSimpleInstance(RenderersFactory, TrackSelector,
// LoadControl), which makes a stand-in player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Makes a player. The stand-in renders and decodes nothing, so the factory, the track selector
     * and the load control only need to be given.
     */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
