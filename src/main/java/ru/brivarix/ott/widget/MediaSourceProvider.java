package ru.brivarix.ott.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.c.o;
import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.k;

/**
 * Factory class for creating MediaSource for default and preview players
 * It doesn't do any work with offline content and DRM
 */
public final class MediaSourceProvider {
    private Handler handler;
    private Uri uri;
    private Context context;
    private com.google.android.exoplayer2.upstream.g bandwidthMeter;
    private int contentType;

    public MediaSourceProvider(Context context) {
        this.handler = new Handler();
        this.context = context;
        bandwidthMeter = new com.google.android.exoplayer2.upstream.g();
    }

    /**
     * The type comes from the last path segment in setUri(), so setUri() must be called first; an
     * unknown type throws IllegalStateException.
     */
    public com.google.android.exoplayer2.source.g createMediaSource(boolean isPreview) {
        com.google.android.exoplayer2.source.g mediaSource;
        switch (contentType) {
            // Types 0 and 1 load a manifest separately from the chunks; type 2 is HLS and type 3 a
            // plain extractor source.
            case 0: {
                com.google.android.exoplayer2.upstream.d.a_2 manifestDataSourceFactory = new i(context, null,
                        buildHttpDataSourceFactory(isPreview));
                com.google.android.exoplayer2.source.dash.a_2.a_3 dashChunkSourceFactory = new com.google.android.exoplayer2.source.dash.a_2.a_3(
                        buildDataSourceFactory(isPreview));
                mediaSource = new com.google.android.exoplayer2.source.dash.c(uri, manifestDataSourceFactory,
                        dashChunkSourceFactory, handler, null);
                break;
            }
            case 1: {
                com.google.android.exoplayer2.upstream.d.a_2 manifestDataSourceFactory = new i(context, null,
                        buildHttpDataSourceFactory(isPreview));
                com.google.android.exoplayer2.source.smoothstreaming.a_2.a_3
                        ssChunkSourceFactory = new com.google.android.exoplayer2.source.smoothstreaming
                        .a_2.a_3(buildDataSourceFactory(isPreview));
                mediaSource = new com.google.android.exoplayer2.source.smoothstreaming.c(uri, manifestDataSourceFactory,
                        ssChunkSourceFactory, handler, null);
                break;
            }
            case 2: {
                mediaSource = new com.google.android.exoplayer2.source.hls.f(uri,
                        buildDataSourceFactory(isPreview), handler, null);
                break;
            }
            case 3: {
                mediaSource = new com.google.android.exoplayer2.source.e(uri,
                        buildDataSourceFactory(isPreview), new c_2(), handler, null);
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported type: " + contentType);
            }
        }
        return mediaSource;
    }

    /**
     * Sets URI of media
     *
     * @param uri URI
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        // Throws on a URI without a path only if the library rejects null; the type is recomputed
        // on every call.
        this.contentType = o.i(uri.getLastPathSegment());
    }

    private com.google.android.exoplayer2.upstream.d.a_2 buildDataSourceFactory(boolean isPreview) {
        // Preview sources get no bandwidth meter, so preview loading does not affect the main
        // player's bandwidth estimate.
        return new i(context, isPreview ? null : bandwidthMeter,
                buildHttpDataSourceFactory(isPreview));
    }

    private com.google.android.exoplayer2.upstream.d.a_2 buildHttpDataSourceFactory(boolean isPreview) {
        return new k(
                o.a(context, "ExoPlayerDemo"), isPreview ? null : bandwidthMeter);
    }
}
