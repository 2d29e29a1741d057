package ru.brivarix.ott.fragments.channel;

import android.graphics.Bitmap;

/**
 * Sets the downloaded banner on the fragment's bannerView; posted to that view so it runs on the
 * UI thread.
 */
final class ProsenseBannerRunnable implements Runnable {
	private final ProsensePacketInfoFragment callback;
	private final Bitmap bitmap;

	private ProsenseBannerRunnable(final ProsensePacketInfoFragment callback, final Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	public static Runnable create(final ProsensePacketInfoFragment callback, final Bitmap bitmap) {
		return new ProsenseBannerRunnable(callback, bitmap);
	}

	@Override
	public final void run() {
		final ProsensePacketInfoFragment callback = this.callback;
		final Bitmap bitmap = this.bitmap;
		callback.bannerView.setImageBitmap(bitmap);
		callback.bannerView.invalidate();
	}
}
