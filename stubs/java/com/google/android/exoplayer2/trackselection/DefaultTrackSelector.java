// Stand-in for ExoPlayer 2's DefaultTrackSelector: holds the factory of the track selection; the
// stand-in player has no tracks to select.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
