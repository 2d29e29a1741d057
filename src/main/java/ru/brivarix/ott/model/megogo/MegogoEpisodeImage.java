/*
 * Holds episode thumbnail links at five fixed sizes and is parcelable, so it can be nested inside
 * MegogoEpisode. The parcel constructor and writeToParcel both walk the five strings from the
 * largest size to the smallest. The two sequences must stay in the same order, because the parcel
 * stores the strings by position with no names.
 */
package ru.brivarix.ott.model.megogo;

import android.os.Parcel;
import android.os.Parcelable;

public class MegogoEpisodeImage implements Parcelable {

    public String image_800x450;
    public String image_640x360;
    public String image_162x100;
    public String image_126x71;
    public String image_115x120;

    /**
     * A null string written by writeToParcel comes back as null here. A missing size therefore
     * stays missing after the round trip.
     */
    protected MegogoEpisodeImage(Parcel in) {
        image_800x450 = in.readString();
        image_640x360 = in.readString();
        image_162x100 = in.readString();
        image_126x71 = in.readString();
        image_115x120 = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_800x450);
        dest.writeString(image_640x360);
        dest.writeString(image_162x100);
        dest.writeString(image_126x71);
        dest.writeString(image_115x120);
    }

    public static final Parcelable.Creator<MegogoEpisodeImage> CREATOR = new Parcelable.Creator<MegogoEpisodeImage>() {
        @Override
        public MegogoEpisodeImage createFromParcel(Parcel in) {
            return new MegogoEpisodeImage(in);
        }

        @Override
        public MegogoEpisodeImage[] newArray(int size) {
            return new MegogoEpisodeImage[size];
        }
    };
}
