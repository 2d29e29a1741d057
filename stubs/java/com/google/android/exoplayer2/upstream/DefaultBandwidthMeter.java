// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: the stand-in transfers nothing, so there is
// nothing to measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
