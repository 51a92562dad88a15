/*
 * Pairs a platform name with its list of departures, parcelled through the shared creator at index
 * 6.
 */
package uk.co.teldera.isubway.model.departureboards;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.config.ParcelCreator;

/**
 * One platform of a station and its departures.
 */
public final class Platform implements Parcelable {
    public static final Creator<Platform> CREATOR = new ParcelCreator(6);

    /**
     * final with no setter, so departures are added to this list in place.
     */
    public final ArrayList<Departure> departures = new ArrayList<>();
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    // The order ParcelCreator reads: the departures, then the name.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedList writes each departure through its own writeToParcel, so they must be read
        // back with Departure's creator.
        out.writeTypedList(departures);
        out.writeString(name);
    }
}
