// Stand-in for ExoPlayer 2's AdaptiveTrackSelection; only its Factory is used.
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.upstream.g;

public final class a_2 implements TrackSelection {

    private a_2() {
    }

    /** AdaptiveTrackSelection.Factory(bandwidthMeter): would adapt to the measured bandwidth. */
    public static final class a_3 implements TrackSelection.Factory {

        private final g bandwidthMeter;

        public a_3(g bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
