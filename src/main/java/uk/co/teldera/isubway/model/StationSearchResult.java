/*
 * A search result identified by a short id and a Type, with name, subtitle, tag and location
 * string set afterwards. isSameAs matches any location of the same type whose identifier equals
 * the id.
 */
package uk.co.teldera.isubway.model;

import app.config.ParcelCreator;

import android.os.Parcel;

public class StationSearchResult implements SearchableLocation
{
	public static final Creator<StationSearchResult> CREATOR = new ParcelCreator(4);

	private short id;
	private String name;
	private SearchableLocation.Type locationType;
	/**
	 * Starts as "" so getLocation never returns null unless it is set to null.
	 */
	private String locationString = "";
	private String subtitleText;
	private String locationTag;
	private String extraString;
	public float extra = 0.0F;

	public StationSearchResult(String name, short id, SearchableLocation.Type locationType)
	{
		this.name = name;
		this.id = id;
		this.locationType = locationType;
	}

	public final String getLocationTag()
	{
		return locationTag;
	}

	public final short getId()
	{
		return id;
	}

	public final void setLocationTag(String locationTag)
	{
		this.locationTag = locationTag;
	}

	public final void setLocationString(String locationString)
	{
		this.locationString = locationString;
	}

	public final String getName()
	{
		return name;
	}

	public final int describeContents()
	{
		return 0;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final int getIdentifier()
	{
		return id;
	}

	public final void setSubtitleText(String subtitle)
	{
		subtitleText = subtitle;
	}

	public final boolean isSameAs(SearchableLocation searchableLocation)
	{
		// For example, a STATION with id 12 matches any STATION-typed location whose getIdentifier
		// returns 12, including one from a different class.
		return locationType == searchableLocation.getType() && id == searchableLocation.getIdentifier();
	}

	public final void setExtra(String extra)
	{
		this.extraString = extra;
	}

	public final String getLocation()
	{
		return locationString;
	}

	public final SearchableLocation.Type getType()
	{
		return locationType;
	}

	public final String getSubtitle()
	{
		return subtitleText;
	}

	public final String toString()
	{
		return "Name: " + name + ", Id: " + id;
	}

	public final void writeToParcel(Parcel out, int i)
	{
		// The short id is written as an int and cast back on reading; the type goes by name and is
		// restored with valueOf. Subtitle, tag and both extras are not parcelled.
		out.writeInt(id);
		out.writeString(name);
		out.writeString(locationType.name());
		out.writeString(locationString);
	}

	/**
	 * Reads in the same order as writeToParcel, so changing one requires changing the other.
	 */
	public StationSearchResult(Parcel in)
	{
		id = (short) in.readInt();
		name = in.readString();
		locationType = SearchableLocation.Type.valueOf(in.readString());
		locationString = in.readString();
	}
}
