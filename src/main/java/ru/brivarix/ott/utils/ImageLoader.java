package ru.brivarix.ott.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images named by an http(s) URL (a Uri or its text) into ImageViews, showing the
 * placeholder until the image arrives, and keeps them in an ImageCache. Anything else is decoded
 * as ScaledImageLoader does.
 */
public class ImageLoader extends ScaledImageLoader {
  /**
   * Applied to connecting and to reading separately, so a stalled server holds a loader thread up
   * to 15 s in each.
   */
  private static final int TIMEOUT_MS = 15000;

  /**
   * Images larger than the screen's shorter side are decoded down toward it.
   */
  public ImageLoader(Context context) {
    super(context, shorterScreenSide(context));
    initCache(null);
  }

  private static int shorterScreenSide(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return Math.min(metrics.widthPixels, metrics.heightPixels);
  }

  @Override
  protected Bitmap decodeResource(Object resource) {
    // String.valueOf turns a Uri into its text and null into "null", which is not http(s) and goes
    // to the superclass.
    String url = String.valueOf(resource);
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      return super.decodeResource(resource);
    }
    byte[] data = download(url);
    if (data == null) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass reads only the image size to pick inSampleSize; the whole body stays in
    // memory for both passes.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
  }

  /**
   * @return the response body, or null when the request fails or the server answers other than 200.
   */
  private static byte[] download(String url) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      // Any status but 200, redirects not followed included, yields null.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      }
    } catch (IOException e) {
      return null;
    } finally {
      // Disconnects on every path, including a non-200 answer.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
