// Stand-in for ExoPlayer 2's DefaultDashChunkSource; only its Factory is used.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.d;

public final class a_2 {

    private a_2() {
    }

    /** DefaultDashChunkSource.Factory(dataSourceFactory) */
    public static final class a_3 {

        private final d.a_2 dataSourceFactory;

        public a_3(d.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
