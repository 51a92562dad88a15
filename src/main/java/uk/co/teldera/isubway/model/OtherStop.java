/*
 * A mutable stop or place with coordinates, name, tag, code and mode type, typed LOCAL_SEARCH_POI
 * until markAsStation switches it to STATION. Its identifier is its object hash, so isSameAs
 * matches it only against a location of the same type that reports that same number.
 */
package uk.co.teldera.isubway.model;

import app.config.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherStop implements SearchableLocation
{
	public static final Parcelable.Creator<Place> CREATOR = new ParcelCreator(1);

	private double latitude;
	private double longitude;
	private String name;
	private SearchableLocation.Type type = SearchableLocation.Type.LOCAL_SEARCH_POI;
	private String locationTag;
	private String code;
	private String extra;
	private String modeType;

	public final String getLocationTag()
	{
		return locationTag;
	}

	/**
	 * Changing the type also changes which locations isSameAs accepts.
	 */
	public final void markAsStation()
	{
		type = SearchableLocation.Type.STATION;
	}

	public final void setLocationTag(String locationTag)
	{
		this.locationTag = locationTag;
	}

	public final void setCode(String code)
	{
		this.code = code;
	}

	public final String getName()
	{
		return name;
	}

	public final int describeContents()
	{
		return 0;
	}

	public final void setLatitude(double d)
	{
		latitude = d;
	}

	public final int getIdentifier()
	{
		return hashCode();
	}

	public final void setLongitude(double d)
	{
		longitude = d;
	}

	public final boolean isSameAs(SearchableLocation searchableLocation)
	{
		return type == searchableLocation.getType() && hashCode() == searchableLocation.getIdentifier();
	}

	public final void setModeType(String only)
	{
		modeType = only;
	}

	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	public final String getLocation()
	{
		// Doubles print with Java's default formatting, e.g. 52.52 and 13.4 give "52.52,13.4".
		return latitude + "," + longitude;
	}

	public final SearchableLocation.Type getType()
	{
		return type;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getSubtitle()
	{
		return "";
	}

	public final void writeToParcel(Parcel out, int i)
	{
		// Only the coordinates and name are parcelled; type, tag, code, mode type and extra are
		// not.
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(name);
	}
}
