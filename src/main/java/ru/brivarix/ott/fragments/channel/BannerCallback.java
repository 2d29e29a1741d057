/*
 * Load callback for the channel banner: a loaded bitmap is passed to BannerSetRunnable through the
 * banner view's post queue, and a failed load is retried with the default banner URL.
 */
package ru.brivarix.ott.fragments.channel;

import android.graphics.Bitmap;
import android.net.Uri;

import com.b.imagecache.ImageLoader;

final class BannerCallback implements ImageLoader.ImageLoadCallback {
    final ChannelInfoFragment fragment;

    BannerCallback(ChannelInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaded(Bitmap payload) {
        fragment.bannerView.post(new BannerSetRunnable(this, payload));
    }

    @Override
    public final void onLoadFailed(ImageLoader.ImageRequest imagerequest) {
        // fall back to the default banner unless that one failed too
        if (!imagerequest.getUri().toString().equals(fragment.defaultBanner + fragment.bannerSize + ".png")) {
            // The retry reuses the fragment's bannerCallback, so a failing default banner comes
            // back here and stops at the URL check.
            fragment.imageLoader.load(new ImageLoader.ImageRequest(Uri
                    .parse(fragment.defaultBanner + fragment.bannerSize + ".png"),
                    fragment.bannerView, fragment.bannerCallback));
        }
    }
}
