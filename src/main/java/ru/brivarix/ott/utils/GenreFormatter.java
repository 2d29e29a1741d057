/*
 * Holds the Megogo configuration and the genre filter settings in static fields, so every caller
 * sees the same state, and turns genre ids into names by looking them up in that configuration.
 * setConfig must run before getGenresByCategory, which reads config without a null check.
 * getGenresString returns an empty string instead when the configuration is missing.
 */
package ru.brivarix.ott.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoCategory;
import ru.brivarix.ott.model.megogo.MegogoConfiguration;
import ru.brivarix.ott.model.megogo.MegogoGenre;

public final class GenreFormatter
{
  private static MegogoConfiguration config;

  private static List<Integer> genreIds;
  /**
   * Starts as true until setGenreIds changes it, and setGenreIds always replaces the flag and the
   * id list together.
   */
  private static boolean genresEnabled = true;

  public static String getGenresString(int[] ids)
  {
    StringBuilder genreStringBuilder = new StringBuilder();
    String result = "";
    // A null or empty id array skips the lookup and returns "", as do a missing config and a
    // missing genre list below.
    if ((ids != null) && (ids.length != 0)) {
      if (config == null)
        { Log.println(Log.ASSERT, "----------------", "getGenresString config == null"); return result; }
      else
        Log.println(Log.ASSERT, "----------------", "getGenresString config != null");

      if (config.categories == null)
        Log.println(Log.ASSERT, "----------------", "getGenresString config.categories == null");
      else {
        Log.println(Log.ASSERT, "----------------", "getGenresString config.categories != null");
      }
      if (config.genres == null)
        { Log.println(Log.ASSERT, "----------------", "getGenresString config.genres == null"); return result; }
      else {
        Log.println(Log.ASSERT, "----------------", "getGenresString config.genres != null");
      }

      List<MegogoGenre> genres = config.genres;
      // Output follows the order of config.genres, not the order of ids: with genres [1 Drama, 2
      // Comedy] and ids [2, 1] the result is "Drama, Comedy". An id repeated in ids adds its title
      // again, and ids with no matching genre are skipped.
      for (MegogoGenre genre : genres) {
        for (int i = 0; i < ids.length; i++) {
          if (genre.id == ids[i]) {
            if (genreStringBuilder.length() == 0)
              genreStringBuilder.append(genre.title);
            else {
              genreStringBuilder.append(", ").append(genre.title);
            }
          }
        }
      }

      result = genreStringBuilder.toString();
    }

    return result;
  }

  /**
   * Returns null when no category has the given id, and otherwise a list in the order of that
   * category's genre ids, leaving out ids that config.genres does not contain.
   */
  public static List<MegogoGenre> getGenresByCategory(int categoryId)
  {
    List<MegogoGenre> genres = null;
    for (MegogoCategory category : config.categories) {
      if (category.id == categoryId) {
        genres = new ArrayList<MegogoGenre>(category.genres.length);
        for (int i = 0; i < category.genres.length; i++) {
          for (MegogoGenre genre : config.genres) {
            if (category.genres[i] == genre.id) {
              genres.add(genre);
              // Only the first genre with a matching id is taken.
              break;
            }
          }
        }
        // Only the first category with the id is used.
        break;
      }
    }
    return genres;
  }

  public static MegogoConfiguration getConfig() {
    return config;
  }

  public static void setConfig(MegogoConfiguration newConfig) {
    config = newConfig;
  }

  public static void setGenreIds(boolean newGenresEnabled, List<Integer> newGenreIds) {
    genreIds = newGenreIds;
    genresEnabled = newGenresEnabled;
  }

  public static boolean isGenresEnabled()
  {
    return genresEnabled;
  }

  public static List<Integer> getGenreIds() {
    return genreIds;
  }
}
