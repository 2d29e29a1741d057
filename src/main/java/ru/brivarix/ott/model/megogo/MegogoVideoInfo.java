/*
 * Holds the full details of one video, adding to the catalogue entry its description, people,
 * recommendations, screenshots, subtitle and audio lists, and seasons. getActors and getDirectors
 * each make one pass over the same people list and differ only in the type they keep. Neither
 * changes the data.
 */
package ru.brivarix.ott.model.megogo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MegogoVideoInfo extends MegogoVideo {
    public String description;
    public String quality;
    @SerializedName("age_limit")
    public String ageLimit;
    public List<MegogoPersonInfo> people;
    @SerializedName("recommended_videos")
    public List<MegogoVideo> recommendedVideos;
    public ArrayList<MegogoScreenshot> screenshots;
    public List<String> subtitles;
    @SerializedName("audio_list")
    public List<String> audioList;
    @SerializedName("season_list")
    public ArrayList<MegogoSeason> seasons;

    /**
     * Joins the names of entries whose type is ROLE with ", " and no trailing separator. A null or
     * empty list, or a list with no actors, gives "". Example: actor A, director B, actor C gives
     * "A, C". Entries with a null type are skipped, because the constant is on the left of equals.
     */
    public String getActors() {
        String result = "";

        if (people != null && people.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (MegogoPersonInfo person : people) {
                if (MegogoPerson.ACTOR_TYPE.equals(person.type)) {
                    if (builder.length() == 0) {
                        builder.append(person.name);
                    } else {
                        builder.append(", ").append(person.name);
                    }
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Works like getActors but keeps only the DIRECTOR entries. Example: actor A, director B,
     * director C gives "B, C".
     */
    public String getDirectors() {
        String result = "";

        if (people != null && people.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (MegogoPersonInfo person : people) {
                if (MegogoPerson.DIRECTOR_TYPE.equals(person.type)) {
                    if (builder.length() == 0) {
                        builder.append(person.name);
                    } else {
                        builder.append(", ").append(person.name);
                    }
                }
            }
            result = builder.toString();
        }
        return result;
    }
}
