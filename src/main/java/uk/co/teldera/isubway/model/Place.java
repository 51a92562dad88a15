/*
 * A named place with an address and coordinates. Its identifier is a hash of name and address, so
 * two Places of the same type with equal name and address count as the same in isSameAs. The
 * parcel constructor reads fields in the order writeToParcel writes them.
 */
package uk.co.teldera.isubway.model;

import app.config.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements SearchableLocation
{
	public static final Parcelable.Creator<Place> CREATOR = new ParcelCreator(2);

	private double latitude;
	private double longitude;
	private String name;
	private String address;
	private String locationTag;
	private String extra;

	/**
	 * Tag and extra are not parcelled, so a restored Place has neither.
	 */
	public Place(Parcel in)
	{
		latitude = in.readDouble();
		longitude = in.readDouble();
		name = in.readString();
		address = in.readString();
	}

	public Place()
	{
	}

	public final String getLocationTag()
	{
		return locationTag;
	}

	public final String getPlaceName()
	{
		return name;
	}

	public final void setLocationTag(String locationTag)
	{
		this.locationTag = locationTag;
	}

	public final void setLatitude(double d)
	{
		latitude = d;
	}

	public final String getName()
	{
		return name;
	}

	public final int describeContents()
	{
		return 0;
	}

	public final void setLongitude(double d)
	{
		longitude = d;
	}

	public final int getIdentifier()
	{
		return hashCode();
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final boolean isSameAs(SearchableLocation searchableLocation)
	{
		return getType() == searchableLocation.getType() && hashCode() == searchableLocation.getIdentifier();
	}

	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	public final String getLocation()
	{
		return latitude + "," + longitude;
	}

	/**
	 * CurrentLocation overrides this, which also changes how isSameAs matches it.
	 */
	public SearchableLocation.Type getType()
	{
		return SearchableLocation.Type.LOCAL_SEARCH_POI;
	}

	public final String getSubtitle()
	{
		return address;
	}

	public int hashCode()
	{
		// The name must be set first, since it is dereferenced unguarded. For example, name "A"
		// (hash 65) gives 715, and address "B" (hash 66) adds 726, for 1441.
		int result = name.hashCode() * 11;
		if (address != null)
		{
			result += address.hashCode() * 11;
		}
		return result;
	}

	public final void writeToParcel(Parcel out, int i)
	{
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(name);
		out.writeString(address);
	}
}
