// Stand-in for ExoPlayer 2's TrackSelection: the stand-in player has no tracks to choose from, so a
// track selection factory is only handed to the track selector.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
