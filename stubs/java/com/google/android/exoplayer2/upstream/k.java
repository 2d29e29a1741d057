// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: holds the user agent and listener;
// nothing is requested.
package com.google.android.exoplayer2.upstream;

public final class k implements d.a_2 {

    private final String userAgent;
    private final g listener;

    public k(String userAgent, g listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
