/*
 * A saved journey from origin to destination with a display name, flags for pinned, hidden and an
 * in-flight online request, and an optional offline journey. Two favourites count as the same
 * route when their endpoints match by isSameAs, whatever their names or flags.
 */
package uk.co.teldera.isubway.model.favourites;

import app.config.ParcelCreator;

import app.route2.RoutePlannerState;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.teldera.isubway.model.SearchableLocation;

public class FavouriteRoute implements Parcelable {
    public SearchableLocation origin;
    public SearchableLocation destination;
    public String name;
    public boolean pinned = false;
    public boolean hidden = false;
    public RoutePlannerState offlineJourney;
    /** Set while an online journey is being requested for this route. */
    public boolean requesting = false;

    public FavouriteRoute() {}

    public FavouriteRoute(SearchableLocation o, SearchableLocation d, String name){
        this.origin = o;
        this.destination = d;
        this.name = name;
    }

    /**
     * Needs non-null endpoints on the other route; a null other yields false.
     */
    public final boolean matches(FavouriteRoute other) {
        return other != null
                && other.origin.isSameAs(this.origin)
                && other.destination.isSameAs(this.destination);
    }

    /** matches, under the name the favourites screens use. */
    public final boolean isSameRoute(FavouriteRoute other) {
        return matches(other);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only origin, destination and name are written; pinned, hidden, requesting and
        // offlineJourney are not carried across the parcel.
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(destination, flags);
        dest.writeString(name);
    }

    public static final Creator<FavouriteRoute> CREATOR =
            new ParcelCreator(7);
}
