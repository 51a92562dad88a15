/*
 * The common contract of the location kinds: a tag, a name, an integer identifier, a "lat,long"
 * location string, and a Type that each kind fixes or stores.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public interface SearchableLocation extends Parcelable, Serializable
{
	String getLocationTag();

	void setLocationTag(String tag);

	String getName();

	int getIdentifier();

	/** A station's id is its identifier. */
	default int getStationId()
	{
		return getIdentifier();
	}

	boolean isSameAs(SearchableLocation other);

	void setExtra(String extra);

	String getLocation();

	Type getType();

	String getSubtitle();

	enum Type implements Parcelable
	{

		STATION, 
		POI, 
		LOCAL_SEARCH_POI, 
		LIVE_LOCATION, 
		CURRENT_LOCATION, 
		OTHER_STOP, 
		SECTION_HEADING;

		public static final Creator<Type> CREATOR = new TypeCreator();

		public final int describeContents()
		{
			return 0;
		}

		/**
		 * The ordinal is written, so reordering or inserting constants changes what earlier
		 * parcels decode to.
		 */
		public final void writeToParcel(Parcel out, int i)
		{
			out.writeInt(ordinal());
		}
	}
}
