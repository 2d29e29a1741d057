// Stand-in for ExoPlayer 2's AdaptiveMediaSourceEventListener: the stand-in sources load nothing, so
// they have no load events to report.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
