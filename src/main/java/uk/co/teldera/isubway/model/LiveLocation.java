/*
 * A location given by a label and latitude and longitude strings, with no tag; its identifier is
 * its object hash, and isSameAs never matches it.
 */
package uk.co.teldera.isubway.model;

import app.config.ParcelCreator;

import android.os.Parcel;

public class LiveLocation implements SearchableLocation
{
	public static final Creator<LiveLocation> CREATOR = new ParcelCreator(0);

	public String label;
	public String geoLat;
	public String geoLong;
	public String extra;

	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	public LiveLocation()
	{
		label = "";
		geoLat = "";
		geoLong = "";
		extra = "";
	}

	// Leaves all fields unset
	public LiveLocation(int i)
	{
	}

	public final String getLocationTag()
	{
		return null;
	}

	/**
	 * Tags are discarded, since getLocationTag always returns null.
	 */
	public final void setLocationTag(String locationTag)
	{
	}

	public final String getName()
	{
		return label;
	}

	public final int describeContents()
	{
		return 0;
	}

	public final int getIdentifier()
	{
		return hashCode();
	}

	public final boolean isSameAs(SearchableLocation searchableLocation)
	{
		return false;
	}

	public final String getLocation()
	{
		// With the no-argument constructor's empty strings this gives ","; e.g. "51.5" and "-0.13"
		// give "51.5,-0.13".
		return geoLat + "," + geoLong;
	}

	public final SearchableLocation.Type getType()
	{
		return SearchableLocation.Type.LIVE_LOCATION;
	}

	public final String getSubtitle()
	{
		return "";
	}

	public final void writeToParcel(Parcel out, int i)
	{
		// Only the label and coordinates are parcelled; extra is not.
		out.writeString(label);
		out.writeString(geoLat);
		out.writeString(geoLong);
	}
}
