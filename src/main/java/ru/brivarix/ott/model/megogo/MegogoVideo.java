/*
 * Holds one serializable catalogue entry for a film or a series, plus a helper that turns its two
 * ratings into a single display line. getRateString builds that line from string resources: the
 * Kinopoisk part comes first, then the IMDb part, and each rating is cut to three characters.
 */
package ru.brivarix.ott.model.megogo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.brivarix.ott.R;

public class MegogoVideo implements Serializable {
    public int id;
    public String title;
    public String year;
    public String country;
    public String restriction;
    public int[] genres;
    @SerializedName("is_series")
    public boolean isSeries;
    public int duration;
    @SerializedName("rating_imdb")
    public String ratingImdb;
    @SerializedName("rating_kinopoisk")
    public String ratingKinopoisk;
    public MegogoImage image;
    public int[] categories;

    /**
     * A null or empty rating is left out, and the two parts are joined with three spaces. Example:
     * ratingKinopoisk "7.456" and ratingImdb "8" give the kinopoisk label, a space and "7.4", then
     * three spaces, then the imdb label, a space and "8". When both ratings are missing the result
     * is an empty string.
     */
    public String getRateString(Context context) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(ratingKinopoisk)) {
            builder.append(context.getString(R.string.kinopoisk)).
                    append(" ").
                    append(ratingKinopoisk.length() > 3 ? ratingKinopoisk.substring(0, 3) : ratingKinopoisk);
        }
        if (!TextUtils.isEmpty(ratingImdb)) {
            // The separator is added only when the Kinopoisk part has already been written, so an
            // IMDb-only line has no leading spaces.
            if (builder.length() > 0) {
                builder.append("   ");
            }
            builder.append(context.getString(R.string.imdb))
                    .append(" ")
                    .append(ratingImdb.length() > 3 ? ratingImdb.substring(0, 3) : ratingImdb);
        }
        return builder.toString();
    }
}
