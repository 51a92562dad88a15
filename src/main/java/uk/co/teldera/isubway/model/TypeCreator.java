/*
 * Rebuilds a SearchableLocation.Type from the ordinal int stored in a Parcel, and makes typed
 * arrays for it.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class TypeCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return SearchableLocation.Type.values()[parcel.readInt()];
    }

    public final Object[] newArray(int i)
    {
        return new SearchableLocation.Type[i];
    }
}
