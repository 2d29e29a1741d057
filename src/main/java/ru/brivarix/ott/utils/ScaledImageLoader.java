/*
 * Decodes resources and external storage files scaled down toward a square target size, so large
 * images are not loaded at full resolution. Each decode reads only the image bounds first, picks a
 * sample size from them, then decodes for real.
 */
package ru.brivarix.ott.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ScaledImageLoader extends ImageUtils {
  protected int requestedWidth;
  protected int requestedHeight;

  public ScaledImageLoader(Context context, int size)
  {
    super(context);
    this.requestedWidth = size;
    this.requestedHeight = size;
  }

  /**
   * Example for a 1000x800 image and a 200x200 request: width is larger, so the start is
   * round(800/200) = 4. Then 800000/16 = 50000 pixels, which is within the 80000 cap, so no
   * increase, and stepping back gives 3. An image that fits the request gets 1.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    if ((height > requestedHeight) || (width > requestedWidth)) {
        // The start is based on the shorter side, so the longer side stays closer to its requested
        // size.
        if (width > height) {
            inSampleSize = Math.round((float)height / (float)requestedHeight);
        } else {
            inSampleSize = Math.round((float)width / (float)requestedWidth);
        }

        // Grow the sample size until the decoded image has at most twice the requested pixel count
        float totalPixels = width * height;
        float totalReqPixelsCap = requestedWidth * requestedHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
         ++inSampleSize;
        }
    }

    // Step back by one to keep a little more detail
    if (inSampleSize > 1) {
        inSampleSize = inSampleSize - 1;
    }

    return inSampleSize;
  }

  @Override
  protected Bitmap decodeResource(Object resource)
  {
    // The resource object must read as a decimal int, or parseInt throws NumberFormatException.
    int resId = Integer.parseInt(String.valueOf(resource));
    Resources res = this.resources;
    int reqWidth = this.requestedWidth;
    int reqHeight = this.requestedHeight;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This first pass fills only outWidth and outHeight in options, which calculateInSampleSize
    // needs.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    options.inSampleSize = ScaledImageLoader.calculateInSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }

  @Override
  protected final Bitmap decodeFile(Object path)
  {
    String destPath = String.valueOf(path);
    int width = requestedWidth;
    int height = requestedHeight;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(destPath, options);
    options.inSampleSize = calculateInSampleSize(options, width, height);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(destPath, options);
  }
}
