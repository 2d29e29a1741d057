// Stand-in for ExoPlayer 2's DashMediaSource: neither the manifest nor the chunks are loaded.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.g;
import com.google.android.exoplayer2.upstream.d;

public final class c extends g {

    public c(Uri manifestUri, d.a_2 manifestDataSourceFactory, a_2.a_3 chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri);
    }
}
