/*
 * A point of interest with an id, address parts, a type string, coordinates and a website,
 * restored from a parcel in exactly the order writeToParcel writes its ten fields. Its identifier
 * is the id, but isSameAs ignores the id and compares location strings instead.
 */
package uk.co.teldera.isubway.model;

import app.config.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public class PointOfInterest implements SearchableLocation
{
	public static final Parcelable.Creator<PointOfInterest> CREATOR = new ParcelCreator(3);

	private int id;
	private String name;
	private String buildingName;
	private String street;
	private String town;
	private String postcode;
	private String poiType;
	private double latitude;
	private double longitude;
	private String website;
	private String locationTag;
	private String extra;

	public PointOfInterest(int id, String name, String buildingName, String street, String town, String postcode, String poiType, double latitude, double longitude, String website)
	{
		this.id = id;
		this.name = name;
		this.buildingName = buildingName;
		this.street = street;
		this.town = town;
		this.postcode = postcode;
		this.poiType = poiType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.website = website;
	}

	/**
	 * Reads must stay in the same order and types as writeToParcel; tag and extra are not
	 * parcelled, so they come back null.
	 */
	public PointOfInterest(Parcel in)
	{
		id = in.readInt();
		name = in.readString();
		buildingName = in.readString();
		street = in.readString();
		town = in.readString();
		postcode = in.readString();
		poiType = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		website = in.readString();
	}

	public final String getLocationTag()
	{
		return locationTag;
	}

	public final int getId()
	{
		return id;
	}

	public final void setLocationTag(String locationTag)
	{
		this.locationTag = locationTag;
	}

	public final String getStreet()
	{
		return street;
	}

	public final String getName()
	{
		return name;
	}

	public final int describeContents()
	{
		return 0;
	}

	/**
	 * The stored id, not a hash.
	 */
	public final int getIdentifier()
	{
		return id;
	}

	public final boolean isSameAs(SearchableLocation searchableLocation)
	{
		// Matches any location of type POI with an identical "lat,long" string, e.g. a
		// StationSearchResult of type POI whose locationString is "52.52,13.405"; text formatted
		// differently, such as "52.520,13.405", does not match.
		return SearchableLocation.Type.POI == searchableLocation.getType() && this.getLocation().equals(searchableLocation.getLocation());
	}

	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	public final String getLocation()
	{
		return latitude + "," + longitude;
	}

	public final SearchableLocation.Type getType()
	{
		return SearchableLocation.Type.POI;
	}

	/**
	 * Unlike Place, a POI has no subtitle, so callers get null rather than the address parts.
	 */
	public final String getSubtitle()
	{
		return null;
	}

	public final void writeToParcel(Parcel out, int i)
	{
		out.writeInt(id);
		out.writeString(name);
		out.writeString(buildingName);
		out.writeString(street);
		out.writeString(town);
		out.writeString(postcode);
		out.writeString(poiType);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(website);
	}
}
