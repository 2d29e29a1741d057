/*
 * Runnable that puts a loaded bitmap into the fragment's bannerView and invalidates it; the
 * fragment's image callback posts it through bannerView.post, so the update runs on the view's UI
 * thread.
 */
package ru.brivarix.ott.fragments.channel;

import android.graphics.Bitmap;

final class ProsenseBannerRunnable implements Runnable {
	private final ProsensePacketInfoFragment fragment;
	private final Bitmap bitmap;

	private ProsenseBannerRunnable(final ProsensePacketInfoFragment fragment, final Bitmap bitmap) {
		this.fragment = fragment;
		this.bitmap = bitmap;
	}

	public static Runnable create(final ProsensePacketInfoFragment fragment, final Bitmap bitmap) {
		return new ProsenseBannerRunnable(fragment, bitmap);
	}

	@Override
	public final void run() {
		fragment.bannerView.setImageBitmap(bitmap);
		fragment.bannerView.invalidate();
	}
}
