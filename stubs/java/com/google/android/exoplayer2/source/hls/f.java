// Stand-in for ExoPlayer 2's HlsMediaSource: neither the playlist nor the segments are loaded.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.g;
import com.google.android.exoplayer2.upstream.d;

public final class f extends g {

    public f(Uri manifestUri, d.a_2 dataSourceFactory, Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri);
    }
}
