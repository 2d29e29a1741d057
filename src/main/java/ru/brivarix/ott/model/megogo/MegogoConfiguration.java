/*
 * Holds the deserialized configuration payload: the category list and the genre list, which Gson
 * maps from the keys "categories" and "genres".
 */
package ru.brivarix.ott.model.megogo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MegogoConfiguration {
    @SerializedName("categories")
    public List<MegogoCategory> categories;
    @SerializedName("genres")
    public List<MegogoGenre> genres;
}
