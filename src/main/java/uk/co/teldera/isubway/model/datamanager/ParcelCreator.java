/*
 * Parcelable creator whose type code picks the class it rebuilds: 0 gives RouteNode, and any other
 * value gives Line through its Parcel constructor.
 */
package uk.co.teldera.isubway.model.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {

    public final int type;

    public ParcelCreator(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (type) {
            case 0:
                // Reads in the order RouteNode.writeToParcel writes: node index, cost, nested
                // predecessor, link index. Both indexes pass through a short cast, so only values
                // within the short range come back unchanged.
                RouteNode ret = new RouteNode((short)source.readInt());
                ret.cost = source.readInt();
                ret.prevRouteNode = (RouteNode)source.readParcelable(RouteNode.class.getClassLoader());
                ret.prevLinkIndex = (short)source.readInt();
                return ret;

            default:
                return new Line(source);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new RouteNode[size];

            default:
                return new Line[size];
        }
    }

}
