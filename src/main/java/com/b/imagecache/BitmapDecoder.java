/*
 * Decodes image bytes or a stream into an RGB_565 bitmap shrunk by a sample factor. A stream is
 * first read fully into a byte array, and the bytes are decoded twice: once for bounds only, then
 * for pixels using the factor from calculateInSampleSize. The width slot is a wanted shortest side
 * and the height slot a pixel budget; -1 turns either limit off. Null input, read errors and
 * running out of memory give null.
 */
package com.b.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {
    private static String TAG = "ImageUtil";

    public static Bitmap decodeStream(InputStream in, final ImageLoader.Size size) {
        return decodeStreamSized(in, size.getWidth(), size.getHeight());
    }

    /**
     * Height -1 means no pixel budget. smallSide goes into the width slot, which the sampler reads
     * as the shortest side wanted.
     */
    public static Bitmap decodeBytes(byte[] bytes, int smallSide) {
        return decodeBytesSized(bytes, smallSide, -1);
    }

    /**
     * BitmapFactory also returns null for bytes it cannot decode.
     */
    private static Bitmap decodeBytesSized(byte[] bytes, int width, int height) {
        Bitmap image = null;
        if (bytes != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only pass fills outWidth and outHeight without allocating pixels, and
                // the sampler needs them before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }
            catch (OutOfMemoryError e) {}
        }
        return image;
  }
    /**
     * With the width slot set, the result is the larger of the side-based and budget-based factors
     * before rounding. Example: a 4000x3000 image with reqWidth 500 and no budget gives min(8, 6)
     * = 6, which rounds up to 8.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final double height = options.outHeight;
        final double width = options.outWidth;

        int inSampleSize = 1;
        int minSampleSize = 1;
        int asp_sampleSize = 1;

        if (reqHeight != -1){
          double pixels = (width * height);
          // Factor that brings the pixel count within the budget: 12,000,000 pixels with a budget
          // of 1,000,000 gives ceil(sqrt(12)) = 4.
          inSampleSize = (int) Math.ceil(Math.sqrt(pixels/reqHeight));
        }
        if (reqWidth != -1){
          // An image smaller than reqWidth gives 0 here, which then loses to an inSampleSize of at
          // least 1.
          double step = Math.min(Math.floor(width / reqWidth), Math.floor(height / reqWidth));
          minSampleSize = (int) step;
        }
        else{
          // 128 makes the comparison below choose inSampleSize, or 1 when there is no budget
          // either, whenever that factor is at most 128.
          minSampleSize = 128;
        }
        
        if (minSampleSize >= inSampleSize){
          if (reqHeight == -1 && reqWidth == -1){
            asp_sampleSize = 1;
          }
          else if(reqWidth != -1){
            asp_sampleSize = minSampleSize;
          }
          else{
            asp_sampleSize = inSampleSize;
          }
        }
        else{
          asp_sampleSize = inSampleSize;
        }

        // Small factors are rounded up to a power of two, larger ones to a multiple of 8
        if ( asp_sampleSize <= 8){
          int powerOfTwo = 1;
          while (powerOfTwo < asp_sampleSize){
            powerOfTwo = powerOfTwo << 1;
          }
          asp_sampleSize = powerOfTwo;
        }
        else{
          // Example: 10 gives (17 / 8) << 3 = 16.
          asp_sampleSize = ((asp_sampleSize + 7) / 8) << 3;  
        }
        
        return asp_sampleSize;
    }
  
    private static Bitmap decodeStreamSized(InputStream is, int w, int h) {
        Bitmap image = null;
        if (is != null) {
            try {
                byte[] bytes = null;
                // Other streams are copied in 1024-byte chunks until end of stream; a
                // ByteArrayInputStream is read in one call sized by available().
                if (!(is instanceof ByteArrayInputStream)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf, 0, buf.length)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    bytes = baos.toByteArray();
                } else {
                    int size = is.available();
                    bytes = new byte[size];
                    is.read(bytes, 0, size);
                }
                image = decodeBytesSized(bytes, w, h);
            } catch (IOException e) {}
        }
        return image;
    }
}
