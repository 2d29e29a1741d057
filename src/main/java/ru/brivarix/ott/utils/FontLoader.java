/*
 * Caches each Typeface created from an app asset path in one shared table, so every later request
 * for the same path returns the same object. Creation runs under the table's lock, so concurrent
 * callers build a given font at most once.
 */
package ru.brivarix.ott.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class FontLoader
{
  private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

  public static Typeface getTypeface(Context context, String path)
  {
    Typeface typeface = null;
    synchronized (cache) {
      if (!cache.containsKey(path)) {
        try {
          Typeface created = Typeface.createFromAsset(context.getAssets(), path);
          cache.put(path, created);
        }
        catch (Exception e) {
          // The message is built but never logged
          new StringBuilder("Could not get typeface '").append(path).append("' because ").append(e.getMessage());
          // On failure nothing is cached and null is returned, so a later call for the same path
          // tries the asset again.
          return typeface;
        }
      }
      typeface = cache.get(path);
    }
    return typeface;
  }
}
