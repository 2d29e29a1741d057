package ru.brivarix.ott.fragments.channel;

import android.graphics.Bitmap;

/**
 * Sets the downloaded banner on the fragment's bannerView; posted to that view so it runs on the
 * UI thread.
 */
final class BannerBitmapRunnable2 implements Runnable {
	private final PacketInfoFragment2 callback;
	private final Bitmap bitmap;

	private BannerBitmapRunnable2(final PacketInfoFragment2 callback, final Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	public static Runnable create(final PacketInfoFragment2 callback, final Bitmap bitmap) {
		return new BannerBitmapRunnable2(callback, bitmap);
	}

	@Override
	public final void run() {
		final PacketInfoFragment2 callback = this.callback;
		final Bitmap bitmap = this.bitmap;
		callback.bannerView.setImageBitmap(bitmap);
		callback.bannerView.invalidate();
	}
}
