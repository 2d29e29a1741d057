/*
 * Builds an ExoPlayer MediaSource for the stored URI. It chooses DASH, SmoothStreaming, HLS or a
 * plain extractor source from the type ExoPlayer infers from the URI's last path segment. setUri
 * must come before createMediaSource, and each call builds a new source. The isPreview flag
 * decides whether data transfers are reported to the shared bandwidth meter.
 */
package ru.brivarix.ott.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Factory class for creating MediaSource for default and preview players
 * It doesn't do any work with offline content and DRM
 */
public final class MediaSourceProvider {
    /**
     * Created on the constructing thread's looper and passed as the event handler of every source,
     * so the constructor must run on a thread that has a looper.
     */
    private Handler handler;
    private Uri uri;
    private Context context;
    private com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter;
    /**
     * Holds an ExoPlayer content-type constant and stays 0 until setUri sets it.
     */
    private int contentType;

    public MediaSourceProvider(Context context) {
        this.handler = new Handler();
        this.context = context;
        bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
    }

    public com.google.android.exoplayer2.source.MediaSource createMediaSource(boolean isPreview) {
        com.google.android.exoplayer2.source.MediaSource mediaSource;
        // The case values are ExoPlayer's TYPE_DASH, TYPE_SS, TYPE_HLS and TYPE_OTHER; any other
        // value throws.
        switch (contentType) {
            case 0: {
                // The manifest factory gets no transfer listener, so for the main player only
                // media chunk loads are measured.
                com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory = new DefaultDataSourceFactory(context, null,
                        buildHttpDataSourceFactory(isPreview));
                com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory dashChunkSourceFactory = new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(
                        buildDataSourceFactory(isPreview));
                mediaSource = new com.google.android.exoplayer2.source.dash.DashMediaSource(uri, manifestDataSourceFactory,
                        dashChunkSourceFactory, handler, null);
                break;
            }
            case 1: {
                com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory = new DefaultDataSourceFactory(context, null,
                        buildHttpDataSourceFactory(isPreview));
                com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory
                        ssChunkSourceFactory = new com.google.android.exoplayer2.source.smoothstreaming
                        .DefaultSsChunkSource.Factory(buildDataSourceFactory(isPreview));
                mediaSource = new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource(uri, manifestDataSourceFactory,
                        ssChunkSourceFactory, handler, null);
                break;
            }
            case 2: {
                mediaSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri,
                        buildDataSourceFactory(isPreview), handler, null);
                break;
            }
            // For progressive files; DefaultExtractorsFactory supplies the container parsers.
            case 3: {
                mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(uri,
                        buildDataSourceFactory(isPreview), new DefaultExtractorsFactory(), handler, null);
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
        // Example: a URI ending in stream.m3u8 infers HLS (2), while one ending in movie.mp4
        // infers the other type (3).
        this.contentType = Util.inferContentType(uri.getLastPathSegment());
    }

    private com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory(boolean isPreview) {
        // Preview sources get a null meter, so only main-player transfers are reported to
        // bandwidthMeter.
        return new DefaultDataSourceFactory(context, isPreview ? null : bandwidthMeter,
                buildHttpDataSourceFactory(isPreview));
    }

    private com.google.android.exoplayer2.upstream.DataSource.Factory buildHttpDataSourceFactory(boolean isPreview) {
        // ExoPlayer builds the user agent from the given label, the app's version name and device
        // details.
        return new DefaultHttpDataSourceFactory(
                Util.getUserAgent(context, "ExoPlayerDemo"), isPreview ? null : bandwidthMeter);
    }
}
