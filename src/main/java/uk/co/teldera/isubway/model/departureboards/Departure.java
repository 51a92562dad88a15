/*
 * A mutable departure row that can be parcelled. The board reads it through getters named for the
 * board's columns. Fields start null or false until set, and the creator at index 5 rebuilds it.
 */
package uk.co.teldera.isubway.model.departureboards;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.ParcelCreator;

/**
 * One departure on a platform board: where it goes (title), when (time), further detail, and
 * whether the time is live.
 */
public final class Departure implements Parcelable {
    public static final Creator<Departure> CREATOR = new ParcelCreator(5);

    public String title;
    public String time;
    public String detail;
    public boolean isLive;

    // The names the departure board rows read: where it goes, the minutes until it leaves (the
    // time) and its detail.
    public String getDestination() {
        return title;
    }

    public String getMinutes() {
        return time;
    }

    public String getDestinationInfo() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The order ParcelCreator reads: title, time, detail, then the live flag.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null, and the value reads back as null.
        out.writeString(title);
        out.writeString(time);
        out.writeString(detail);
        // The live flag travels last, after the three strings.
        out.writeBoolean(isLive);
    }
}
