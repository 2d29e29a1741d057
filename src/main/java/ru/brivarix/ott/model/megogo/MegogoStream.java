/*
 * Holds one playable stream: its source link, its title and the id of its video, which is read
 * from the video_id key.
 */
package ru.brivarix.ott.model.megogo;

import com.google.gson.annotations.SerializedName;

public class MegogoStream {
    public String src;
    public String title;
    @SerializedName("video_id")
    public int videoId;
}
