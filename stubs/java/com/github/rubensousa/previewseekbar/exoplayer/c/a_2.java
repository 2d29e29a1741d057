// Stand-in for PreviewSeekBar's WorstVideoTrackSelection.Factory (the preview player's lowest-quality
// track choice): the stand-in player has no tracks to choose from.
package com.github.rubensousa.previewseekbar.exoplayer.c;

import com.google.android.exoplayer2.b.TrackSelection;

public final class a_2 implements TrackSelection.Factory {
}
