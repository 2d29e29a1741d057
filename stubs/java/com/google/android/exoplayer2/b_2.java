// Stand-in for ExoPlayer 2's DefaultLoadControl and, under the same name, ExoPlayerFactory's
// newSimpleInstance(RenderersFactory, TrackSelector, LoadControl), which makes a stand-in player.
package com.google.android.exoplayer2;

public final class b_2 implements LoadControl {

    /**
     * Makes a player. The stand-in renders and decodes nothing, so the factory, the track selector
     * and the load control only need to be given.
     */
    public static m a(c_2 renderersFactory, com.google.android.exoplayer2.b.c trackSelector, LoadControl loadControl) {
        return new m();
    }
}
