/*
 * Holds one episode of a series and is parcelable, so it can travel between Android components
 * inside a MegogoSeason's episode list. The parcel constructor reads the fields in the same order
 * writeToParcel writes them: id, title, image, the nested images, then duration.
 */
package ru.brivarix.ott.model.megogo;

import android.os.Parcel;
import android.os.Parcelable;

public class MegogoEpisode implements Parcelable {

    public int id;
    public String title;
    public String image;
    public MegogoEpisodeImage images;
    public int duration;

    /**
     * Only CREATOR calls this. A parcel carries values by position only, so a read that no longer
     * matches the write order shifts every later field.
     */
    protected MegogoEpisode(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
        images = in.readParcelable(MegogoEpisodeImage.class.getClassLoader());
        duration = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
        // writeParcelable also writes the nested object's class name, which is what lets
        // readParcelable rebuild it with that class's loader.
        dest.writeParcelable(images, flags);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<MegogoEpisode> CREATOR = new Parcelable.Creator<MegogoEpisode>() {
        @Override
        public MegogoEpisode createFromParcel(Parcel in) {
            return new MegogoEpisode(in);
        }

        @Override
        public MegogoEpisode[] newArray(int size) {
            return new MegogoEpisode[size];
        }
    };
}
