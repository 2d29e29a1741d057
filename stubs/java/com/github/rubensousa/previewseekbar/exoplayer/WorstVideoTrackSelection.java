// Stand-in for PreviewSeekBar's WorstVideoTrackSelection.Factory (the preview player's lowest-quality
// track choice): the stand-in player has no tracks to choose from.
package com.github.rubensousa.previewseekbar.exoplayer;

import com.google.android.exoplayer2.trackselection.TrackSelection;

public final class WorstVideoTrackSelection {

    private WorstVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
