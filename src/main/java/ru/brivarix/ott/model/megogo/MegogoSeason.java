/*
 * Holds one season of a series together with its episodes, and is parcelable with them.
 * writeToParcel writes the id, the title, then the episodes as a typed list. The parcel
 * constructor reads them back in that same order and rebuilds each episode through
 * MegogoEpisode.CREATOR.
 */
package ru.brivarix.ott.model.megogo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MegogoSeason implements Parcelable {

    public int id;
    public String title;
    @SerializedName("episode_list")
    public List<MegogoEpisode> episodeList;

    public MegogoSeason() {
    }

    protected MegogoSeason(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // If writeTypedList was given a null list, this read returns null rather than an empty
        // list.
        episodeList = in.createTypedArrayList(MegogoEpisode.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeTypedList(episodeList);
    }

    public static final Parcelable.Creator<MegogoSeason> CREATOR = new Parcelable.Creator<MegogoSeason>() {
        @Override
        public MegogoSeason createFromParcel(Parcel in) {
            return new MegogoSeason(in);
        }

        @Override
        public MegogoSeason[] newArray(int size) {
            return new MegogoSeason[size];
        }
    };
}
