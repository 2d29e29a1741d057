// Stand-in for ExoPlayer 2's ExtractorMediaSource (progressive media): nothing is extracted.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.upstream.d;

public final class e extends g {

    /** ExtractorMediaSource.EventListener: the stand-in has no load errors to report. */
    public interface EventListener {
    }

    public e(Uri uri, d.a_2 dataSourceFactory, c_2 extractorsFactory, Handler eventHandler, EventListener eventListener) {
        super(uri);
    }
}
