/*
 * Runnable queued on the banner view that sets the loaded bitmap and invalidates the view so it
 * redraws.
 */
package ru.brivarix.ott.fragments.channel;

import android.graphics.Bitmap;

final class BannerSetRunnable implements Runnable {

    private BannerCallback outer;
    private Bitmap bitmap;

    BannerSetRunnable(BannerCallback fragment, Bitmap bitmap) {
        this.outer = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        outer.fragment.bannerView.setImageBitmap(bitmap);
        outer.fragment.bannerView.invalidate();
    }
}
